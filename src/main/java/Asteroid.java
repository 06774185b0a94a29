/*
 * Moves an asteroid sprite on a straight seeded path, scores it by size, and saves or restores its
 * state as text. The constructor turns a random direction and speed into a step ratio. tick moves
 * in whole pixels, and the move override keeps distance totals that the next step reads to stay on
 * the line.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Asteroid extends Sprite {
	static final int MAX_SPEED = 10;
	double speed;
	double vx;
	double vy;
	double ratio;
	int signx;
	int signy;
	int tick;
	int x_start;
	int y_start;
	int x_dist=0;
	int y_dist=0;
	private int size;
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_MEDIUM = 1;
	public static final int SIZE_LARGE = 2; 

	/**
	 * Makes a 1x1 sprite whose fields parseString can fill in.
	 */
	public Asteroid() {
		super(Image.createImage(1, 1),1,1);
	}
	public Asteroid(Image image,int x, int y, int size,long seed) {
		super(image, image.getWidth(), image.getHeight());
		setPosition(x, y);
		x_start = x;
		y_start = y;
		
		// setup a real speed
		Random r = new Random(seed);
		signx = r.nextInt(2);
		signx = (signx==0 ? 1 : -1);
		signy = r.nextInt(2);
		signy = (signy==0 ? 1 : -1);
		int index = r.nextInt(Const.cos.length);
		// nextInt(8)+1 gives a speed from 1 to 8, so MAX_SPEED minus speed stays between 2 and 9
		// and tick never divides by zero.
		speed = r.nextInt(MAX_SPEED-2)+1;
		vx = signx * speed * Const.cos[index];
		vy = signy * speed * Const.sin[index];
		ratio = 1.0;
		// ratio is the larger velocity part over the smaller, so vx 6 and vy 3 give 2; an
		// axis-aligned path gets 99 instead of dividing by zero.
		if(vy!=0 && Math.abs(vx)>Math.abs(vy)) {
			ratio = Math.abs(vx/vy);
		}
		else if(vx!=0 && Math.abs(vx)<Math.abs(vy)) {
			ratio = Math.abs(vy/vx);
		}
		else if(Math.abs(vx)==Math.abs(vy)) {
			ratio = 1.0;
		}
		else if((vx==0 && vy!=0) || (vy==0 && vx!=0)) {
			ratio = 99.0;
		}
		tick=0;
		
		this.size=size;
	}
	/**
	 * Only the position goes back to the start; tick, x_dist and y_dist keep their values.
	 */
	public void reset() {
		setPosition(x_start,y_start);
	}
	public void tick() {
		tick++;
		// Faster asteroids move on more ticks: speed 8 moves every 2nd tick, speed 1 every 9th.
		if(speed>0 && tick%(MAX_SPEED-(int)speed)==0) {
			int signX = (vx<0?-1:1);
			int signY = (vy<0?-1:1);
			final int increment = 2;
			if(Math.abs(vx)>Math.abs(vy)) {
				move(increment*signX,0);
				// x_dist already includes the main step, so the cross step brings y_dist up to
				// x_dist/ratio, rounded: with ratio 2, x_dist 2 gives a step of 1, and x_dist 4
				// gives another 1.
				if((int)ratio!=0) move(0,(int)(x_dist/ratio-y_dist+0.5)*signY);
			}
			else if(Math.abs(vx)<Math.abs(vy)) {
				move(0,increment*signY);
				if((int)ratio!=0) move((int)(y_dist/ratio-x_dist+0.5)*signX,0);
			}
			else {
				move(increment*signX,increment*signY);
			}
		}
	}
	public boolean isLarge() {
		return (size==SIZE_LARGE);
	}
	public boolean isMedium() {
		return (size==SIZE_MEDIUM);
	}
	public boolean isSmall() {
		return (size==SIZE_SMALL);
	}
	/**
	 * Smaller asteroids are worth more; a size outside the three constants scores 0.
	 */
	public int getScore() {
		int score = 0;
		switch(size) {
		case SIZE_SMALL:
			score = 100;
			break;
		case SIZE_MEDIUM:
			score = 50;
			break;
		case SIZE_LARGE:
			score = 20;
			break;
		}
		return score;
	}
	public void move(int deltaX, int deltaY) {
		x_dist += Math.abs(deltaX);
		y_dist += Math.abs(deltaY);
		super.move(deltaX, deltaY);
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName());
		sb.append('@');
		sb.append(speed);
		sb.append('&');
		sb.append(vx);
		sb.append('&');
		sb.append(vy);
		sb.append('&');
		sb.append(ratio);
		sb.append('&');
		sb.append(signx);
		sb.append('&');
		sb.append(signy);
		sb.append('&');
		sb.append(tick);
		sb.append('&');
		sb.append(x_start);
		sb.append('&');
		sb.append(y_start);
		sb.append('&');
		sb.append(x_dist);
		sb.append('&');
		sb.append(y_dist);
		sb.append('&');
		sb.append(size);
		sb.append('&');
		sb.append(getX());
		sb.append('&');
		sb.append(getY());
		return sb.toString();
	}
	/**
	 * Reads the '&'-separated pieces after the first '@' by position, so its indexes must follow
	 * toString's order.
	 */
	public void parseString(String s) {
		Vector v = new Vector(0,1);
		int prev_pos = s.indexOf("@", 0) + 1;
		int pos = 0;
		while((pos=s.indexOf("&", prev_pos))!=-1) {
			v.addElement(s.substring(prev_pos, pos));
			prev_pos = pos + 1;
		}
		pos = s.length();
		v.addElement(s.substring(prev_pos, pos));
		speed =  (Double.valueOf((String)v.elementAt(0))).doubleValue();
		vx =  (Double.valueOf((String)v.elementAt(1))).doubleValue();
		vy =  (Double.valueOf((String)v.elementAt(2))).doubleValue();
		ratio =  (Double.valueOf((String)v.elementAt(3))).doubleValue();
		signx =  Integer.valueOf((String)v.elementAt(4));
		signy =  Integer.valueOf((String)v.elementAt(5));
		tick =  Integer.valueOf((String)v.elementAt(6));
		x_start =  Integer.valueOf((String)v.elementAt(7));
		y_start =  Integer.valueOf((String)v.elementAt(8));
		x_dist =  Integer.valueOf((String)v.elementAt(9));
		y_dist =  Integer.valueOf((String)v.elementAt(10));
		size =  Integer.valueOf((String)v.elementAt(11));
		setPosition(Integer.valueOf((String)v.elementAt(12)),Integer.valueOf((String)v.elementAt(13)));
	}
}
