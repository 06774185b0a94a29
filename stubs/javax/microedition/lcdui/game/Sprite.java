/*
 * Stand-in for the phone's Sprite (MIDP 2.0), with only the members this game calls. It is
 * compiled ahead of MicroEmulator's own Sprite, which throws in a pixel-level collision of any
 * frame after the first and keeps the old collision area after setImage. Written from the MIDP 2.0
 * API's documented behaviour; the collision area is always the whole current frame.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
	private Image image;
	private int columns;
	private int frameCount;
	private int frame;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
	}

	/** Frames are cut left to right, then top to bottom; fewer frames than before give frame 0. */
	public void setImage(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		columns = image.getWidth() / frameWidth;
		int count = columns * (image.getHeight() / frameHeight);
		if (count < frameCount) {
			frame = 0;
		}
		frameCount = count;
		setSize(frameWidth, frameHeight);
	}

	public final int getFrame() {
		return frame;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void nextFrame() {
		frame = (frame + 1) % frameCount;
	}

	public void prevFrame() {
		frame = (frame + frameCount - 1) % frameCount;
	}

	public int getFrameSequenceLength() {
		return frameCount;
	}

	/** With pixelLevel, only where both frames have a pixel that is not fully transparent. */
	public final boolean collidesWith(Sprite s, boolean pixelLevel) {
		if (!isVisible() || !s.isVisible()) {
			return false;
		}
		int left = Math.max(getX(), s.getX());
		int top = Math.max(getY(), s.getY());
		int width = Math.min(getX() + getWidth(), s.getX() + s.getWidth()) - left;
		int height = Math.min(getY() + getHeight(), s.getY() + s.getHeight()) - top;
		if (width <= 0 || height <= 0) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = pixels(left, top, width, height);
		int[] its = s.pixels(left, top, width, height);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (its[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	/** The current frame's pixels that lie in this area of the screen. */
	private int[] pixels(int left, int top, int width, int height) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, frameX() + left - getX(), frameY() + top - getY(), width, height);
		return rgb;
	}

	private int frameX() {
		return frame % columns * getWidth();
	}

	private int frameY() {
		return frame / columns * getHeight();
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			// transform 0 is Sprite.TRANS_NONE
			g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), 0, getX(), getY(),
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
