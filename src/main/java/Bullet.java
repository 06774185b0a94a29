/*
 * Moves a bullet sprite in a straight line, either in one of the ship's fixed directions or toward
 * a target point, and saves or restores it as text. Both constructors turn the velocity into a
 * ratio of the main axis to the cross axis. move(int) steps the main axis, then moves the cross
 * axis by whatever keeps the running totals on that ratio.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Bullet extends Sprite {
	static double MAX_SPEED = 10.0;
	static int PARENT_SHIP = 0;
	static int PARENT_UFO = 1;
	double ratio=0.0;
	double vx=0.0;
	double vy=0.0;
	int tick=0;
	int x_dist=0;
	int y_dist=0;
	int parent;

	public Bullet(Image image, int x, int y, int dir) {
		// Frames are square, as wide as the image is high.
		super(image, image.getHeight(),image.getHeight());
		parent = PARENT_SHIP;
		setPosition(x,y);
		int index = dir;
		// Each dir index is 5 degrees. Later quadrants reuse table indexes 0 to 18 by subtracting
		// 18 per quadrant and swapping or negating sin and cos, so dir 20 (100 degrees) reads
		// index 2.
		int deg = index*5;
		double xspeed=0.0,yspeed=0.0;
		if(deg<=90) {
			xspeed = Const.sin[index];
			yspeed = - Const.cos[index];
		}
		else if(deg<=180) {
			xspeed = Const.cos[index-90/5];
			yspeed = Const.sin[index-90/5];
		}
		else if(deg<=270) {
			xspeed = - Const.sin[index-(90/5)*2];
			yspeed = Const.cos[index-(90/5)*2];
		}
		else if(deg<=360) {
			xspeed = - Const.cos[index-(90/5)*3];
			yspeed = - Const.sin[index-(90/5)*3];
		}
		vx = MAX_SPEED  * xspeed;
		vy = MAX_SPEED  * yspeed;
		ratio = 1.0;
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
		// Starts the bullet 15 pixels out along its main axis, with its cross step, before the
		// first tick.
		move(15);
	}
	public Bullet(Image image, int x, int y, int tx, int ty) {
		super(image, image.getHeight(),image.getHeight());
		parent = PARENT_UFO;
		setPosition(x,y);
		// The raw pixel offset to the target is the velocity, and only its direction matters: from
		// (0,0) to (30,10), ratio is 3.
		vx = tx-x;
		vy = ty-y;
		ratio = 1.0;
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
	}
	public void tick() {
		tick++;
		// Unlike Asteroid, every tick moves, always 3 pixels on the main axis.
		int increment = 3;
		move(increment);
	}
	public void move(int increment) {
		int signX = (vx<0?-1:1);
		int signY = (vy<0?-1:1);
		if(Math.abs(vx)>Math.abs(vy)) {
			move(increment*signX,0);
			// x_dist already holds this step, so the cross step rounds y_dist up to x_dist/ratio;
			// with ratio 3 and zero totals, the first 3-pixel step adds 1 in y.
			if((int)ratio!=0) 
				move(0,(int)(x_dist/ratio-y_dist+0.5)*signY);
		}
		else if(Math.abs(vx)<Math.abs(vy)) {
			move(0,increment*signY);
			if((int)ratio!=0) 
				move((int)(y_dist/ratio-x_dist+0.5)*signX,0);
		}
		else {
			move(increment*signX,increment*signY);
		}
	}
	public void move(int deltaX, int deltaY) {
		x_dist += Math.abs(deltaX);
		y_dist += Math.abs(deltaY);
		super.move(deltaX, deltaY);
	}
	/**
	 * parent is written last, so a parsed bullet is a ship or UFO bullet again.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName());
		sb.append('@');
		sb.append(ratio);
		sb.append('&');
		sb.append(vx);
		sb.append('&');
		sb.append(vy);
		sb.append('&');
		sb.append(tick);
		sb.append('&');
		sb.append(x_dist);
		sb.append('&');
		sb.append(y_dist);
		sb.append('&');
		sb.append(getX());
		sb.append('&');
		sb.append(getY());
		sb.append('&');
		sb.append(parent);
		return sb.toString();
	}
	/**
	 * Field indexes follow toString's order; the text before the first '@' is skipped.
	 */
	public void parseString(String s) { 
		Vector v = new Vector(0,1);   
		int prev_pos = s.indexOf("@", 0) + 1; 
		int pos = 0; 
		while((pos=s.indexOf("&", prev_pos))!=-1) 
		{ 
			v.addElement(s.substring(prev_pos, pos)); 
			prev_pos = pos + 1; 
		} 
		pos = s.length(); 
		v.addElement(s.substring(prev_pos, pos)); 
		ratio =  (Double.valueOf((String)v.elementAt(0))).doubleValue();
		vx =  (Double.valueOf((String)v.elementAt(1))).doubleValue();
		vy =  (Double.valueOf((String)v.elementAt(2))).doubleValue();
		tick =  Integer.valueOf((String)v.elementAt(3));
		x_dist =  Integer.valueOf((String)v.elementAt(4));
		y_dist =  Integer.valueOf((String)v.elementAt(5));
		setPosition(Integer.valueOf((String)v.elementAt(6)),Integer.valueOf((String)v.elementAt(7)));
		parent =  Integer.valueOf((String)v.elementAt(8));
	}
	public boolean isShipBullet() {
		return (parent==PARENT_SHIP);
	}
}
