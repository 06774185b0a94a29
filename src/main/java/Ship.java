/*
 * A player ship sprite that turns in 5-degree frames, gains velocity in its facing direction
 * through increaseSpeed, and steps across the screen in tick. increaseSpeed sets vx, vy, speed and
 * an integer axis ratio, and clears the travelled distances. tick then moves 2 pixels along the
 * dominant axis and adds a rounded share on the other axis, based on distances that the overridden
 * move accumulates. explode swaps in an explosion strip that tick plays until the ship is
 * destroyed, and reset restores the start position and image.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Ship extends Sprite 
{
   /**
    * tick moves the ship once every MAX_SPEED - (int)speed ticks, so a faster ship moves more
    * often.
    */
   static int MAX_SPEED = 10;
   static double ACC = 0.2;
   static final int SHIP_STATE_OK = 0;
   static final int SHIP_STATE_EXPLODE = 1;
   static final int SHIP_STATE_DESTROYED = 2;
   
   int state;
   int tick;
   int x_start;
   int y_start;
   
   /**
    * Integer ratio of the larger velocity component to the smaller one: 1 when they are equal, 99
    * when one is zero, and 0 until the first increaseSpeed.
    */
   private double ratio = 0.0;
   private double vx = 0.0;
   private double vy = 0.0;
   
   private double speed = 0.0;
   
   /**
    * Pixels moved on each axis since the last increaseSpeed, added to by move.
    */
   private int x_dist = 0;
   private int y_dist = 0;

   /**
    * square maps each string from 0.0 to 9.9 in steps of 0.1 to the square of its value, so 1.5
    * maps to 2.25.
    */
   Hashtable sqrt = new Hashtable();
   Hashtable square = new Hashtable();
   Image frame;

   public Ship(Image img, int x, int y)
   {
      // Frames are square, with the image height as the side, so the image is a horizontal strip
      // of frames.
      super(img, img.getHeight(), img.getHeight());
      this.frame = img;
      this.setPosition(x, y);
      x_start = x;
      y_start = y;
      tick = 0;
      state = SHIP_STATE_OK;

      for (int i = 0; i < 10; i++)
      {
         for (int j = 0; j < 10; j++)
         {
            String n1 = i + "." + j;
            double d1 = Double.parseDouble(n1);
            square.put(n1, new Double(d1 * d1));
         }

      }
   }
   
   public void reset()
   {
      this.setPosition(x_start, y_start);
      // Puts back the ship image, because explode replaced it with the explosion strip.
      this.setImage(frame, frame.getHeight(), frame.getHeight());

      this.setFrame(0);
      vx = 0.0;
      vy = 0.0;
      speed = 0.0;
      state = SHIP_STATE_OK;
   }
   
   public void explode(Image img)
   {
      state = SHIP_STATE_EXPLODE;
      // Shifts up and left by half the size difference so the larger explosion stays centred on
      // the ship; a 16-pixel ship and a 32-pixel explosion shift by 8.
      this.setPosition(getX() - (img.getHeight() - getHeight()) / 2, getY() - (img.getHeight() - getHeight()) / 2);
      this.setImage(img, img.getHeight(), img.getHeight());
      this.setFrame(0);
   }
   
    public void tick()
    {

        tick++;
        
        if (state == SHIP_STATE_EXPLODE)
        {

            // Explosion frames advance every second tick; after the last frame the ship becomes
            // destroyed and tick stops changing it.
            if (tick % 2 == 0)
            {
                if (this.getFrame() < this.getFrameSequenceLength() - 1)
                {
                    nextFrame();
                }
                else
                {
                    state = SHIP_STATE_DESTROYED;
                }
            }
        }
        else if (state == SHIP_STATE_OK)   
        {

            // Steps only on ticks divisible by MAX_SPEED - (int)speed, so speed 3.4 gives a step
            // every 7th tick. The cap in increaseSpeed keeps the divisor between 1 and 10.
            if (speed > 0.0 && tick % (MAX_SPEED-(int)speed) == 0)
            {

                int x_sign = 1;
                int y_sign = 1;

                if(vx < 0) x_sign = -1;
                if(vy < 0) y_sign = -1;

                int m =  2;

                if (Math.abs(vx) > Math.abs(vy))
                {
                    move(m * x_sign, 0);
                    if( ((int)ratio) != 0)
                    {
                        // Tops up the minor axis to x_dist / ratio, rounded. With ratio 2, the
                        // first 2-pixel x step gives (2 / 2 - 0 + 0.5), which truncates to 1, so y
                        // moves 1 pixel for every 2 in x.
                        move(0, (int)(x_dist / ratio - y_dist + 0.5) * y_sign);
                    }
                }
                else if (Math.abs(vx) < Math.abs(vy))
                {
                    move(0, m * y_sign);
                    if( ((int)ratio) != 0) move((int)(y_dist / ratio - x_dist + 0.5) * x_sign, 0);
                }
                else
                {
                    move(m * x_sign, m * y_sign);
                }
            }
        }
    }
   
    public void increaseSpeed()
    {
        double y_dir = 0.0;
        double x_dir = 0.0;

        int angle_index = this.getFrame();

        // each frame is a 5 degree step
        int angle = angle_index * 5;

        // The four branches fold the angle into a table index of 0 to 18 by subtracting 18, 36 or
        // 54 frames, and they swap or negate the two table entries for each quarter turn.
        if (angle <= 90)
        {
            x_dir = Const.sin[angle_index];
            y_dir = -Const.cos[angle_index];
        }
        else if (angle <= 180)
        {
            x_dir = Const.cos[angle_index-18];
            y_dir = Const.sin[angle_index - 18];
        }
        else if (angle <= 270)
        {
            x_dir = -Const.sin[angle_index - 36];
            y_dir = Const.cos[angle_index - 36];
        }
        else if(angle <= 360)
        {
            x_dir = -Const.cos[angle_index - 54];
            y_dir = -Const.sin[angle_index - 54];
        }

        double new_vx = vx + ACC * x_dir;
        double new_vy = vy + ACC * y_dir;

        double magnitude = Math.sqrt(new_vx * new_vx + new_vy * new_vy);

        // A result at or above MAX_SPEED is rescaled to MAX_SPEED - 1 in the same direction, so a
        // magnitude of 10.1 becomes 9.
        if (magnitude >= MAX_SPEED)
        {
            double unit_vx = new_vx / magnitude;
            double unit_vy = new_vy / magnitude;

            new_vx = (MAX_SPEED - 1) * unit_vx;
            new_vy = (MAX_SPEED - 1) * unit_vy;
        }

        vx = new_vx;
        vy = new_vy;
        y_dist = 0;
        x_dist = 0;

        speed = Math.sqrt(new_vx * new_vx + new_vy * new_vy);

        // ratio is truncated to a whole number before it is stored, so vx = 2.5 and vy = 1 give 2.
        if( (vy != 0.0) && (Math.abs(vx) > Math.abs(vy)) ) {
            ratio = (int)Math.abs(vx / vy);
        } else if( ( vx != 0.0 ) && ( Math.abs(vx) < Math.abs(vy) ))
        {ratio = (int)Math.abs(vy / vx);
        } else if(Math.abs(vx) == Math.abs(vy))
            ratio = 1;
        else if((vx == 0 && vy !=0) || (vy == 0 && vx !=0))
            ratio = 99;

    }
   
   public int getX0()
   {
      return x_start;
   }

   public int getY0()
   {
      return y_start;
   }   
   
   public boolean isOk()
   {
      return state == SHIP_STATE_OK;
   }

   public boolean isDestroyed()
   {
      return state == SHIP_STATE_DESTROYED;
   }

   /**
    * Adds the absolute distance on each axis before moving, for tick's correction to read; every
    * step tick takes goes through here.
    */
   public void move(int dx, int dy)
   {
   	x_dist = x_dist + Math.abs(dx);
	   y_dist = y_dist + Math.abs(dy);

      super.move(dx, dy);
   } 
   
   /**
    * Writes the class name, '@', then 13 fields separated by '&', in the order parseString reads
    * them back.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      
      sb.append(this.getClass().getName()); 
      sb.append('@');
      sb.append(state);
      sb.append("&");
      sb.append(tick);
      sb.append("&");
      sb.append(x_start);
      sb.append("&");
      sb.append(y_start);
      sb.append("&");
      sb.append(ratio);
      sb.append("&");
      sb.append(vx);
      sb.append("&");
      sb.append(vy);
      sb.append("&");
      sb.append(speed);
      sb.append("&");
      sb.append(x_dist);
      sb.append("&");
      sb.append(y_dist);
      sb.append("&");
      sb.append(this.getX());
      sb.append("&");
      sb.append(this.getY());
      sb.append("&");
      sb.append(this.getFrame());
      
      return sb.toString();
   }

   /**
    * Splits the text after the first '@' on every '&' and assigns fields by position. The image is
    * not stored, so the restored frame must exist in the current image.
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
      
      this.state = Integer.valueOf((String)vec.elementAt(0)).intValue();
      this.tick = Integer.valueOf((String)vec.elementAt(1)).intValue();
      this.x_start = Integer.valueOf((String)vec.elementAt(2)).intValue();
      this.y_start = Integer.valueOf((String)vec.elementAt(3)).intValue();
      this.ratio = Double.valueOf((String)vec.elementAt(4)).doubleValue();
      this.vx = Double.valueOf((String)vec.elementAt(5)).doubleValue();
      this.vy = Double.valueOf((String)vec.elementAt(6)).doubleValue();
      this.speed = Double.valueOf((String)vec.elementAt(7)).doubleValue();
      this.x_dist = Integer.valueOf((String)vec.elementAt(8)).intValue();
      this.y_dist = Integer.valueOf((String)vec.elementAt(9)).intValue();
      
      int xpos = Integer.valueOf((String)vec.elementAt(10)).intValue();
      int ypos = Integer.valueOf((String)vec.elementAt(11)).intValue();
      int frame = Integer.valueOf((String)vec.elementAt(12)).intValue();

      this.setPosition(xpos, ypos);
      this.setFrame(frame);
   }
}
