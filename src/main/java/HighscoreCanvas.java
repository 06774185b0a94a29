/*
 * Shows the top-score list and a name entry screen on one shared canvas, and draws every character
 * as a bitmap glyph cut from horizontal image strips. paintHighscore and paintEnterName set the
 * mode and the soft commands. keyPressed moves a cursor over a 9 by 3 letter grid and appends the
 * chosen letter to name. The OK command stores the current game's score under that name through
 * GameStore and switches back to the list. getCharImage slices one glyph from a strip, and
 * getStringImage joins glyphs into one image for paint. The constructor reads LayoutUtil, so
 * LayoutUtil.setDisplay must run before getInstance is first called.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighscoreCanvas
   extends Canvas
   implements CommandListener
{
   /**
    * Created by the first getInstance call and reused after that, so mode, cursor position and
    * name carry over from one screen to the next.
    */
   private static HighscoreCanvas instance = null;
   /**
    * The two values of state, which paint tests to choose which screen it draws.
    */
   static int SHOW_HIGHSCORE = 0;
   static int ENTER_NAME = 1;
   
   int state = SHOW_HIGHSCORE;
   int width = 0;

   Command backCmd = new Command("Back", Command.BACK, 1);
   Command resetCmd   = new Command("Reset", Command.CANCEL, 1);
   Command deleteCmd   = new Command("Delete", Command.CANCEL, 1);
   Command okCmd   = new Command("OK", Command.OK, 1);
   /**
    * Letter grid in reading order with NO_OF_COLS letters per row, so a cell's index is row * 9 +
    * col and the 27 entries fill exactly NO_OF_ROWS rows; the letters are also in cap strip order,
    * matching capWidth.
    */
   char[] capArr =
   {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','_'};   
   
   char[] numArr =
   {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

   Image space;
   Image cap_red;
   Image cap_white;
   Image num_red;
   Image num_white;
   Image underscore_red;
   Image underscore_white;

   /**
    * CHAR_WIDTH is the width of one grid cell, and paint centres any narrower glyph inside it.
    */
   final static int CHAR_WIDTH = 15;
   final static int CHAR_HEIGHT = 14;
   final static int NO_OF_COLS = 9;
   final static int NO_OF_ROWS = 3;
   
   int x_margin;
   int y_margin;

   /**
    * Cursor cell in the letter grid; up, down, left and right keep row in 0..2 and col in 0..8.
    */
   int col = 0;
   int row = 0;

   int[] rgbdata_num_red;
   int[] rgbdata_num_white;
   int[] rgbdata_cap_red;
   int[] rgbdata_cap_white;

   /**
    * Pixel width of each glyph in the num strips, in numArr order. A glyph's left edge is the sum
    * of the widths before it, so '2' starts at 12 + 10 = 22 and is 11 wide.
    */
   static int[] numberWidth =
   {12, 10, 11, 10, 12, 12, 9, 9, 8, 9};
   /**
    * Same scheme for the cap strips in capArr order: 'C' starts at 12 + 10 = 22 and is 10 wide.
    */
   static int[] capWidth =
   {12, 10, 10, 12, 10, 9, 11, 11, 3, 9, 11, 9, 13, 11, 12, 10, 11, 11, 10, 12, 11, 13, 15, 12, 12, 12, 8};

   String name = "";
   /**
    * Entry index that getStringImage draws with white glyphs instead of red ones; the default of
    * -1 matches no list row index.
    */
   int highlightIndex = -1;

   private HighscoreCanvas()
   {
      this.setCommandListener(this);
      
      String imageName = "";
      
      // A missing image aborts construction with a RuntimeException naming the path, so
      // getInstance fails instead of returning a canvas with null glyph strips.
      try 
      {
         imageName = "/characters/space.png";
         space = Image.createImage(imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: " + imageName + " " + e);
      }

      try 
      {
         imageName = "characters/cap_red.png";
         cap_red = Image.createImage("/" + imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: /" + imageName + " " + e);
      }

      try 
      {
         imageName = "characters/cap_white.png";
         cap_white = Image.createImage("/" + imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: /" + imageName + " " + e);
      }

      try 
      {
         imageName = "characters/num_red.png";
         num_red = Image.createImage("/" + imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: /" + imageName + " " + e);
      }

      try
      {
         imageName = "characters/num_white.png";
         num_white = Image.createImage("/" + imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: /" + imageName + " " + e);
      }

      try
      {
         imageName = "characters/underscore_white.png";
         underscore_white = Image.createImage("/" + imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: /" + imageName + " " + e);
      }

      try
      {
         imageName = "characters/underscore_red.png";
         underscore_red = Image.createImage("/" + imageName);
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load Image: /" + imageName + " " + e);
      }

      x_margin = (LayoutUtil.getInstance().width() - 180) / 2;
      // The letter grid starts 10 pixels below the layout's vertical margin.
      y_margin = LayoutUtil.getInstance().yMargin() + 10;

   }

   public static HighscoreCanvas getInstance()
   {
      if (instance == null)
      {
         instance = new HighscoreCanvas();
      }
      return instance;
   }

   public void hideNotify()
   {
   }

   /**
    * Removing all four commands before adding keeps each command on screen at most once, whatever
    * the previous mode. Both modes start with an empty name.
    */
   public void paintHighscore(int _highlightIndex)
   {
      state = SHOW_HIGHSCORE;
      setTitle("TOP 5 SCORERS");
      removeCommand(okCmd);
      removeCommand(resetCmd);
      removeCommand(deleteCmd);
      removeCommand(backCmd);
      addCommand(resetCmd);
      addCommand(backCmd);
      name = "";
      highlightIndex = _highlightIndex;
   }

   /**
    * Works like paintHighscore but offers OK and Delete. Neither method repaints. row and col are
    * not reset, so the cursor starts where the previous entry left it.
    */
   public void paintEnterName(int _highlightIndex)
   {
      highlightIndex = _highlightIndex;
      name = "";

      setTitle("Enter Name");
      state = ENTER_NAME;

      removeCommand(okCmd);
      removeCommand(resetCmd);
      removeCommand(backCmd);
      removeCommand(deleteCmd);
      addCommand(okCmd);
      addCommand(deleteCmd);
   }

   public void paint(Graphics g)
   {
      g.setColor(Const.BG_COLOR);
      g.fillRect(0, 0, LayoutUtil.getInstance().width(), LayoutUtil.getInstance().height());

      if (state == SHOW_HIGHSCORE)
      {
      g.setColor(237, 28, 36);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // The block height is estimated as ten glyph rows plus 40 pixels and centred vertically; a
      // display shorter than that gives a negative start y.
      int stringHeight = (10 * num_red.getHeight()) + 40;
      int y = (LayoutUtil.getInstance().height() - stringHeight) / 2;
         HighscoreItem item;

         for (int i = 0; i < Const.NO_HIGHSCORE; i++)
         {
            int x = LayoutUtil.getInstance().xMargin() + 5;

            item = GameStore.getHighscore(i);
      // The rank number starts 5 pixels inside the game area's left margin and shares its row with
      // the centred name.
      g.drawImage(getStringImage((i+1) + "", i), x, y, Graphics.TOP | Graphics.LEFT);
            
      System.out.println(item.name + "");
      Image ntemp = getStringImage(item.name, i);
      // An empty name makes getStringImage return null, so nothing is drawn and y does not
      // advance, and the score then lands on the rank's row.
      if (ntemp != null)
      {
         g.drawImage(ntemp, (LayoutUtil.getInstance().width() - ntemp.getWidth()) / 2,  y, Graphics.TOP | Graphics.LEFT);
         y += ntemp.getHeight();
      }
            
            Image stemp = getStringImage(item.score + "", i);
      int xstemp = (LayoutUtil.getInstance().width() - stemp.getWidth()) / 2;
            // Zero scores are hidden, but y still advances by the score height plus 10, so every
            // entry keeps the same spacing.
            if(item.score > 0)
             {
      g.drawImage(stemp, xstemp, y, Graphics.TOP | Graphics.LEFT);
             }
            y += stemp.getHeight() + 10;
         }
      }
      else if (state == ENTER_NAME)
      {
         int x = (LayoutUtil.getInstance().width() - CHAR_WIDTH * NO_OF_COLS) / 2;
         int y = y_margin;
         for (int i = 0; i < capArr.length; i++)
         {
            // Every 9th letter starts a new row. y advances before the first row too, so the first
            // row is drawn one glyph height below y_margin.
            if ((i % NO_OF_COLS) == 0)
            {
               y += cap_red.getHeight();
               x = (LayoutUtil.getInstance().width() - CHAR_WIDTH * NO_OF_COLS) / 2;
            }

            Image img;
            // The cursor cell gets the white glyph. The x offset centres each glyph in its
            // 15-pixel cell, so 'I', which is 3 wide, is shifted by (15 - 3) / 2 = 6.
            if (i == row * NO_OF_COLS + col)
            {
               img  = getCharImage(capArr[i], true);
       g.drawImage(img, x + (CHAR_WIDTH - img.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
               img  = getCharImage(capArr[i], false);
       g.drawImage(img, x + (CHAR_WIDTH - img.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
            }
            x += CHAR_WIDTH;
         }

         if(name.length() > 0)
         {
            // Passing highlightIndex as the ticket makes the typed name always use white glyphs.
            // This is skipped while name is empty, where getStringImage would return null.
            Image nimg = getStringImage(name, highlightIndex);
            int x1 = (LayoutUtil.getInstance().width() - nimg.getWidth()) / 2;
            int y1 = LayoutUtil.getInstance().yMargin() + (LayoutUtil.getInstance().height() - nimg.getHeight()) / 2;
            g.setColor(0xffffff);
            g.drawImage(nimg, x1, y1, Graphics.LEFT | Graphics.TOP);
         }
      }
   }

   /**
    * Commands are told apart by their labels, not by object identity.
    */
   public void commandAction(Command c, Displayable s)
   {
      if (c.getLabel().equals(backCmd.getLabel()))
      {
	   // Wakes one thread waiting on this canvas's monitor; this branch changes nothing on the
	   // canvas itself.
	   synchronized (this)
	   {                 
	    try
	    {
	       this.notify();
	    }
		 catch (IllegalMonitorStateException e)
		 {
			  System.out.println(e.toString());
		 }      
   	}
      }      	
      else if (c.getLabel().equals(resetCmd.getLabel()))
      {
         GameStore.deleteHighscore();
         this.repaint();
      }
      else if (c.getLabel().equals(deleteCmd.getLabel()))
      {
	      if (name.length() > 0)
         {
            // Drops the last character; on an empty name this branch only repaints.
            name = name.substring(0, name.length()-1);
         }
         this.repaint();
      }
      else if (c.getLabel().equals(okCmd.getLabel()))
      {
	      // Stores the current level and score under the typed name, then shows the list with the
	      // same highlightIndex, so that index is still drawn in white.
	      GameStore.setHighScore(TheGame.getInstance().getLevel(), TheGame.getInstance().getScore(), getName());
         paintHighscore(highlightIndex);
         this.repaint();
      }
   }

   /**
    * up and left wrap from the first row or column to the last; down and right wrap the other way
    * with a modulo.
    */
   public void up()
   {
      row--;
      if (row < 0)
      {
         row = 2;
      }
   }

   public void left()
   {
      col--;
      if (col < 0)
      {
         col = 8;
      }
   }

   public void down()
   {
      row = (row + 1) % NO_OF_ROWS;
   }

   public void right()
   {
      col = (col + 1) % NO_OF_COLS;
   }

   public void fire()
   {
      // Uses the same indexing as paint's cursor test: row 1, col 2 gives 1 * 9 + 2 = 11, which
      // appends 'L'.
      int i = row * NO_OF_COLS + col;
      this.name = this.name + capArr[i];
   }

   /**
    * Digits come from the num strips and capital letters from the cap strips, using the white
    * strip when selected and the red one otherwise. The offset is found by summing the widths of
    * the glyphs before the match, and that glyph's width sets the slice size. '_' returns the
    * whole underscore image. Any other character, or a letter or digit missing from the tables,
    * leaves width 0 and returns null.
    */
   public Image getCharImage(char ch, boolean selected)
   {
      Image newImage = null;
      int width = 0;
      int x = 0;
      if (Character.isDigit(ch))
      {
         for (int i = 0; i < numArr.length; i++)
         {
            if(numArr[i] == ch)
            {
               width = numberWidth[i];
               break;
            }
            x = x + numberWidth[i];
         }

         if(width != 0)
         {

            if (selected)
            {

               int[] rgb = new int[width * num_white.getHeight()];
               // Copies a band width pixels wide and the full strip height, starting at offset x;
               // createRGBImage with alpha set to true keeps the strip's transparency.
               num_white.getRGB(rgb, 0, width, x, 0, width, num_white.getHeight());

               newImage = Image.createRGBImage(rgb, width, num_white.getHeight(), true);
            }
            else
            {
               int[] rgb = new int[width * num_red.getHeight()];
               num_red.getRGB(rgb, 0, width, x, 0, width, num_red.getHeight());

               newImage = Image.createRGBImage(rgb, width, num_red.getHeight(), true);
            }
         }
      }
      else if (Character.isUpperCase(ch))
      {
         for (int i = 0; i < capArr.length; i++)
         {
            if(capArr[i] == ch)
            {
               width = capWidth[i];
               break;
            }
            x = x + capWidth[i];
         }

         if (width != 0)
         {
            if (selected)
            {

               int[] rgb = new int[width * cap_white.getHeight()];
               cap_white.getRGB(rgb, 0, width, x, 0, width, cap_white.getHeight());
               newImage = Image.createRGBImage(rgb, width, cap_white.getHeight(), true);
            }
            else
            {
               int[] rgb = new int[width * cap_red.getHeight()];
               cap_red.getRGB(rgb, 0, width, x, 0, width, cap_red.getHeight());
               newImage = Image.createRGBImage(rgb, width, cap_red.getHeight(), true);
            }
         }
      }
      else if (ch == '_')
      {
         if (selected)
         {
            newImage = underscore_white;
      }
         else
         {
            newImage = underscore_red;
         }

      }

      return newImage;
   }

   /**
    * Glyphs are white when playerTicket equals highlightIndex. '_' is drawn with the space image,
    * not the underscore glyph. The result takes the height of the last character, and an empty
    * word gives width 0 and returns null.
    */
   public Image getStringImage(String word, int playerTicket)
   {
      Image wordImages[];
      int stringWidth = 0;
      int stringHeight = 0;
      
      boolean selected = false;
      if(playerTicket == highlightIndex) selected = true;
      wordImages = new Image[word.length()];
      for (int i = 0; i < word.length(); i++)
      {

         char ch = word.charAt(i);
         if(ch == '_') wordImages[i] = space;
         else wordImages[i] = this.getCharImage(ch, selected);
         stringWidth = stringWidth + (wordImages[i].getWidth()) ;
         stringHeight = wordImages[i].getHeight();
      }

      if( stringWidth == 0 || stringHeight == 0) return null;

      // The second pass draws the glyphs left to right into a new mutable image of the summed
      // width.
      Image temp = Image.createImage(stringWidth,stringHeight);
      Graphics g  = temp.getGraphics();

      int xpos = 0;
      for (int i = 0; i < word.length(); i++)
      {
         g.drawImage(wordImages[i], xpos,0, Graphics.TOP | Graphics.LEFT);
         xpos = xpos + (wordImages[i].getWidth());
      }

      return temp;
    }
    
    public void keyPressed(int keyCode)
    {
        // Game actions are tried first, and the numeric keys are checked only when a key maps to
        // no action. Every key, handled or not, ends in a repaint.
        switch (getGameAction(keyCode))
        {
            case 0:
                // no game action: navigate with the numeric keypad
                switch (keyCode)
                {
                    case KEY_NUM2:
                        up();
                        break;
                    case KEY_NUM4:
                        left();
                        break;
                    case KEY_NUM6:
                        right();
                        break;
                    case KEY_NUM8:
                        down();
                        break;
                    default:
                        break;
                }
                break;

            case UP:
                up();
                break;
            case LEFT:
                left();
                break;
            case RIGHT:
                right();
                break;
            case DOWN:
                down();
                break;
            case FIRE:
                fire();
                break;
            default:
                break;
        }

        this.repaint();
    }

	public String getName()
	{
      return name;
	}
}
