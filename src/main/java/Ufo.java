/*
 * A sprite that drifts right by one pixel every 10 ticks, changes frame every 50 ticks and is
 * worth a fixed 200 points; toString and parseString save and restore its tick and position as
 * text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Ufo extends Sprite
{
   int tick;

   public Ufo(Image img, int x, int y)
   {
      super(img, img.getHeight(), img.getHeight());
      this.setPosition(x, y);
      tick = 0;
   }   
   
   public void tick()
   {
      tick++;
      
      // At tick 50 the ship both moves and changes frame, because 50 is a multiple of 10.
      if (tick % 10 == 0)
      {
         move(1, 0);
      }

      if (tick % 50 == 0)
      {
         nextFrame();
      }         
   }
   
   public int getTick()
   {
      return tick;
   }
   
   public int getScore()
   {
      return 200;
   }   

   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      
      sb.append(this.getClass().getName()); 
      sb.append('@');
      sb.append(tick);
      sb.append("&");
      sb.append(this.getX());
      sb.append("&");
      sb.append(this.getY());
      
      return sb.toString();
   }
   
   /**
    * Expects the toString layout: the text after '@' is split on '&' into tick, x and y. The image
    * and frame are not restored.
    */
   public void parseString(String objStr)
   {
      Vector vec = new Vector(0,1);
      
      int index = objStr.indexOf("@", 0);
      int startIndex = index + 1;
      int endIndex = 0;
      
      while ((endIndex = objStr.indexOf("&", startIndex)) != -1)
      {
         vec.addElement(objStr.substring(startIndex, endIndex));
         startIndex = endIndex + 1;
      }
      vec.addElement(objStr.substring(startIndex, objStr.length()));
      
      this.tick = Integer.valueOf((String)vec.elementAt(0)).intValue();
      
      int xpos = Integer.valueOf((String)vec.elementAt(1)).intValue();
      int ypos = Integer.valueOf((String)vec.elementAt(2)).intValue();

      this.setPosition(xpos, ypos);
   }
   
}
