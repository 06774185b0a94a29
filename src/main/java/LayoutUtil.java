/*
 * Holds the screen size and the game-area size and margins derived from it in one shared instance
 * that the other screens read. setDisplay must run before any reader, because every field stays 0
 * until then.
 */
import javax.microedition.lcdui.Font;

public class LayoutUtil
{
    private static LayoutUtil instance = null;
    
    int width;
    int height;
    int gameSize;
    int x_margin;
    int y_margin;
    int display;
    
    Font fsmall_plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font fsmall_ul = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    Font fmedium_plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font fmedium_ul = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    Font fmedium_bold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    
    private LayoutUtil()
    {
    }
    
    public static LayoutUtil getInstance()
    {
        if (instance == null)
        {
            instance = new LayoutUtil();
        }
        return instance;
    }
    
    /**
     * Picks the largest game size that fits the shorter side, then centres the square game area. A
     * screen 20 pixels wider than that area gets an x margin of 10, and a screen smaller than it
     * gets negative margins.
     */
    public void setDisplay(int width, int height)
    {      
        System.out.println("setDisplay() : width = " + width + " height = " + height);
        this.width = width;
        this.height = height;
        
        int smaller = (width < height) ? width : height;

        // The game area is 240 when the shorter side holds it, else 176 when that fits, else the
        // size for other displays.
        if (smaller >= Const.GAME_SIZE_240)
        {
            display = Const.DISPLAY_240;
            gameSize = Const.GAME_SIZE_240;
        }
        else if (smaller >= Const.GAME_SIZE_176)
        {
            display = Const.DISPLAY_176;
            gameSize = Const.GAME_SIZE_176;
        }
        else
        {
            display = Const.DISPLAY_OTHER;
            gameSize = Const.GAME_SIZE_OTHER;
        }
        
       x_margin = (width - gameSize) / 2;
        y_margin = (height - gameSize) / 2;
    }
    
    public int width()
    {
        return width;
    }
    
    public int height()
    {
        return height;
    }
    
    public int xMargin()
    {
        return x_margin;
    }
    
    public int yMargin()
    {
        return y_margin;
    }
    
    /**
     * Width and height both return gameSize, since the game area is square.
     */
    public int getGameWidth()
    {
        return gameSize;
    }
    
    public int getGameHeight()
    {
        return gameSize;
    }
    
    /**
     * Only DISPLAY_240 yields 240.png. DISPLAY_176 and any other value yield 176.png, because the
     * default branch overwrites the initial value.
     */
    public String getFileExtension()
    {
        String fileExtension = "other.png";
        
        switch(display)
        {
            case Const.DISPLAY_176:
                fileExtension = "176.png";
                break;
            case Const.DISPLAY_240:
                fileExtension = "240.png";
                break;
            default:
                fileExtension = "176.png";
        }
        
        return fileExtension;
    }
}
