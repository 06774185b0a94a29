/*
 * Runs an asteroid-shooting game on a MIDP GameCanvas. One instance, reached through getInstance,
 * owns the ship, four Vectors (player bullets, UFO bullets, asteroids and UFOs) and an off-screen
 * image that every frame is drawn into. restartGame or resumeGame starts one background thread.
 * Its run loop moves objects, resolves collisions, keeps score and copies the image to the screen,
 * while commandAction and destroyGame flip the shared flags the loop reads. The loop ends on back
 * or game over and reports the event through notifyMidlet and getEvent, and toString and
 * parseString turn the whole game state into a '#'- and '+'-delimited string and back.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class TheGame extends GameCanvas implements Runnable, CommandListener {

	/**
	 * Holds the single instance; the constructor is private, so getInstance is the way to obtain
	 * it.
	 */
	private static TheGame instance = null;
	/**
	 * Flags shared between the command thread and the game loop; run reads gameDestroyed,
	 * backPressed, gameOver and gamePaused at the top of each frame.
	 */
	boolean gameDestroyed, gamePaused, gameOver, backPressed, paintBg,
			restartPressed;
	private static final int NO_OF_LIVES = 3;
	/**
	 * Previous frame's key pattern, indexed up, down, left, right, fire as written by
	 * setKeyStates; checkUserInput reads slots 1 and 4 so down and fire act only when the key was
	 * not already held.
	 */
	private int[] keyStates = new int[5];
	private int state = Const.STATE_IDLE;
	/**
	 * Frame counter raised once per unpaused frame; asteroid movement and UFO spawning are keyed
	 * to it, and it is saved and restored with the game.
	 */
	private int tick = 0;
	/**
	 * level starts at 0 while getLevel reports level + 1, so the first wave shows as Level 1.
	 */
	private int level = 0, score = 0, lives = NO_OF_LIVES;
	private Thread thread = null;

	private int notifyEvent;
	private Image lifeImg;
	/**
	 * Off-screen buffer every frame is drawn into; updateGameScreen copies its game-area region to
	 * the canvas.
	 */
	private Image bgImg;
	private Image bulletImg;
	private Image ufoBulletImg;
	private Image asteroidLargeImg;
	private Image asteroidMediumImg;
	private Image asteroidSmallImg;
	private Image asteroidHitLargeImg;
	private Image asteroidHitSmallImg;
	private Image explodeImg;
	private Image ufoImg;
	/**
	 * Graphics of bgImg, kept for the object's life so all draw calls target the buffer.
	 */
	private Graphics imgGraphics;

	Random rm = new Random();

	Ship ship;

	Command pauseCmd = new Command("Pause", Command.ITEM, 2);
	Command resumeCmd = new Command("Resume", Command.ITEM, 2);
	Command restartCmd = new Command("Restart", Command.ITEM, 2);
	Command backCmd = new Command("Back", Command.BACK, 1);

	Vector bulletVector;
	Vector ufoBulletVector;
	Vector asteroidVector;
	Vector ufoVector;

	private TheGame() {
		// true suppresses key events, so input comes only from getKeyStates polling in
		// checkUserInput.
		super(true);

		// The layout must be set before anything below reads width, height or margins, including
		// the ship's start position.
		LayoutUtil.getInstance().setDisplay(getWidth(), getHeight());

		setCommandListener(this);

		String shipFile = "ship.png";
		Image shipImage;
		// Each image load turns an IOException into a RuntimeException, so a missing resource
		// stops construction.
		try {
			shipImage = Image.createImage("/" + shipFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/" + shipFile
					+ " " + e);
		}

		String bulletFile = "bullet.png";
		try {
			bulletImg = Image.createImage("/" + bulletFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ bulletFile + " " + e);
		}

		String ufoBulletFile = "ufo_bullet.png";
		try {
			ufoBulletImg = Image.createImage("/" + ufoBulletFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ ufoBulletFile + " " + e);
		}

		String asteroidLargeFile = "asteroid_large.png";
		try {
			asteroidLargeImg = Image.createImage("/" + asteroidLargeFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ asteroidLargeFile + " " + e);
		}

		String asteroidMediumFile = "asteroid_medium.png";
		try {
			asteroidMediumImg = Image.createImage("/" + asteroidMediumFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ asteroidMediumFile + " " + e);
		}

		String asteroidSmallFile = "asteroid_small.png";
		try {
			asteroidSmallImg = Image.createImage("/" + asteroidSmallFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ asteroidSmallFile + " " + e);
		}

		String explodeFile = "explode.png";
		try {
			explodeImg = Image.createImage("/" + explodeFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ explodeFile + " " + e);
		}

		String lifeFile = "life.png";
		try {
			lifeImg = Image.createImage("/" + lifeFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/"
					+ lifeFile + " " + e);
		}

		String ufoFile = "ufo.png";
		try {
			ufoImg = Image.createImage("/" + ufoFile);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Unable to load Image: " + "/" + ufoFile
					+ " " + e);
		}

		bulletVector = new Vector();
		ufoBulletVector = new Vector();
		asteroidVector = new Vector();
		ufoVector = new Vector();

		// Pure black becomes transparent in the asteroid and UFO images; asteroids rebuilt by
		// parseString reuse these converted images.
		asteroidLargeImg = getImage(asteroidLargeImg, 0);
		asteroidMediumImg = getImage(asteroidMediumImg, 0);
		asteroidSmallImg = getImage(asteroidSmallImg, 0);

		ship = new Ship(
				shipImage,
				(LayoutUtil.getInstance().width() - shipImage.getHeight()) / 2,
				(LayoutUtil.getInstance().height() - shipImage.getHeight()) / 2);

		ufoImg = getImage(ufoImg, 0);

		// The buffer covers the full canvas, though only the game-area region is ever copied out.
		bgImg = Image.createImage(getWidth(), getHeight());
		imgGraphics = bgImg.getGraphics();

		imgGraphics.setColor(Const.BG_COLOR);
		imgGraphics.fillRect(0, 0, bgImg.getWidth(), bgImg.getHeight());
		imgGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		imgGraphics.setColor(0xffffff);
	}

	/**
	 * Creates the instance lazily on the first call.
	 */
	public static TheGame getInstance() {
		if (instance == null) {
			instance = new TheGame();
		}
		return instance;
	}

	/**
	 * One frame per Const.SLEEP ms until destroyed, back pressed or game over. Level advance and
	 * death handling run before the buffer is cleared, movement and collisions before painting,
	 * and the screen update comes last.
	 */
	public void run() {
		while (!gameDestroyed) {
			try {
				Thread.sleep(Const.SLEEP);
			} catch (InterruptedException iex) {
			}

			// end the game loop when the user presses back or the game is over
			if (backPressed) {
				notifyMidlet(Const.NOTIFY_EXIT_GAME);
				break;
			}

			if (gameOver) {
				notifyMidlet(Const.NOTIFY_GAME_OVER);
				break;
			}

			// While paused, the frozen buffer is shown again each frame without advancing tick or
			// any object.
			if (gamePaused) {
				updateGameScreen(getGraphics());
				continue;
			}
			// Snapshot of the score before this frame's hits, compared at the end to award extra
			// lives; it shadows the field, hence this.score below.
			int score = this.score;
			// An empty asteroid list means the wave is cleared: nextLevel raises level, adds its
			// bonus and spawns level + 1 large asteroids.
			if (asteroidVector.size() == 0) {
				nextLevel();
			}

			// shipDestroyed either ends the game when no lives remain or respawns the ship and
			// clears UFOs and bullets.
			if (ship.isDestroyed()) {
				shipDestroyed();
			}

			// Clearing the whole buffer erases last frame's sprites before redrawing.
			imgGraphics.setColor(Const.BG_COLOR);
			imgGraphics.fillRect(0, 0, bgImg.getWidth(), bgImg.getHeight());
			imgGraphics.setColor(0xffffff);

			tick++;

			if (tick % 1 == 0) {
				checkUserInput();
			}

			// The interval falls from 5000 ticks at level 0 by 500 per level down to 500; level 4,
			// for example, gives a UFO every 3000 ticks.
			if (tick % getUfoInterval() == 0) {
				generateUfo();
			}

			// Moves player bullets and drops any beyond the full screen bounds; after a removal, i
			// is decremented and size refreshed so the element shifted into slot i is not skipped.
			int size = bulletVector.size();
			for (int i = 0; i < size; i++) {
				Bullet bullet = (Bullet) bulletVector.elementAt(i);
				bullet.tick();
				if (bullet.getX() > LayoutUtil.getInstance().width()
						|| bullet.getX() < 0 || bullet.getY() < 0
						|| bullet.getY() > LayoutUtil.getInstance().height()) {
					bullet.setVisible(false);
					bulletVector.removeElementAt(i);
					size = bulletVector.size();
					i--;
				}
				bullet.paint(imgGraphics);
			}

			ship.tick();

			// Wraps the ship when its centre leaves the game area: past the left margin it is
			// shifted right by a full game width, past the right edge back by the game width less
			// half the ship width.
			if (ship.getX() + ship.getWidth() / 2 < LayoutUtil.getInstance().xMargin()) {
				ship.setPosition(ship.getX()
						+ LayoutUtil.getInstance().getGameWidth(), ship.getY());
			}

			else if (ship.getX() + ship.getWidth() / 2 > LayoutUtil.getInstance().xMargin()
					+ LayoutUtil.getInstance().getGameWidth()) {
				ship.setPosition(ship.getX()
						- LayoutUtil.getInstance().getGameWidth()
						+ ship.getWidth() / 2, ship.getY());
			}

			// Same vertical wrap, with half the ship height taken off the shift in both
			// directions.
			if (ship.getY() + ship.getHeight() / 2 < LayoutUtil.getInstance().yMargin()) {
				ship.setPosition(ship.getX(), ship.getY()
						+ LayoutUtil.getInstance().getGameHeight()
						- ship.getHeight() / 2);
			}

			else if (ship.getY() + ship.getHeight() / 2 > LayoutUtil.getInstance().yMargin()
					+ LayoutUtil.getInstance().getGameHeight()) {
				ship.setPosition(ship.getX(), ship.getY()
						- LayoutUtil.getInstance().getGameHeight()
						+ ship.getHeight() / 2);
			}

			// For each asteroid, UFO bullets touching it are absorbed first; on even ticks it then
			// moves, wraps and is tested against player bullets and the ship, and it is painted
			// every frame.
			int size1 = asteroidVector.size();
			for (int i = 0; i < size1; i++) {
				Asteroid asteroid = (Asteroid) asteroidVector.elementAt(i);
				int size2 = ufoBulletVector.size();
				// UFO bullets that touch an asteroid are destroyed every frame, whether or not the
				// asteroid moves.
				for (int j = 0; j < size2; j++) {
					Bullet bullet = (Bullet) ufoBulletVector.elementAt(j);
					if (bullet.collidesWith(asteroid, false)) {
						bullet.setVisible(false);
						ufoBulletVector.removeElementAt(j);
						j--;
						size2 = ufoBulletVector.size();
					}
				}

				// Asteroids move only on even ticks, at half the frame rate.
				if (tick % 2 == 0) {
					asteroid.tick();
					int x = asteroid.getX();
					int y = asteroid.getY();
					// Wrapping tests the top-left corner against margins offset by half the
					// asteroid's width, so it reappears on the opposite side half outside the
					// area.
					if (asteroid.getX() < LayoutUtil.getInstance().xMargin() - asteroid.getWidth() / 2) {
						x = LayoutUtil.getInstance().xMargin()
								+ LayoutUtil.getInstance().getGameWidth()
								- asteroid.getWidth() / 2;
					} else if (asteroid.getX() > LayoutUtil.getInstance().xMargin()
							+ LayoutUtil.getInstance().getGameWidth()
							- asteroid.getWidth() / 2) {
						x = LayoutUtil.getInstance().xMargin()
								- asteroid.getWidth() / 2;
					}

					if (asteroid.getY() < LayoutUtil.getInstance().yMargin() - asteroid.getHeight()
							/ 2) {
						y = LayoutUtil.getInstance().yMargin()
								+ LayoutUtil.getInstance().getGameHeight()
								- asteroid.getHeight() / 2;
					} else if (asteroid.getY() > LayoutUtil.getInstance().yMargin()
							+ LayoutUtil.getInstance().getGameHeight()
							- asteroid.getHeight() / 2) {
						y = LayoutUtil.getInstance().yMargin()
								- asteroid.getHeight() / 2;
					}
					asteroid.setPosition(x, y);

					int size3 = bulletVector.size();

					// A hit removes the asteroid and the bullet and adds the asteroid's score;
					// medium and large sizes also append two children of the next smaller size at
					// its position.
					for (int j = 0; j < size3; j++) {
						Bullet bullet = (Bullet) bulletVector.elementAt(j);
						if (asteroid.isSmall()
								&& asteroid.collidesWith(bullet, false)) {
							// A small asteroid just disappears; size1 is reread since only one
							// element was removed.
							asteroidVector.removeElementAt(i);
							bulletVector.removeElementAt(j);
							size1 = asteroidVector.size();
							size3 = bulletVector.size();
							i--;
							j--;
							asteroid.setVisible(false);
							this.score += asteroid.getScore();
						} else if (asteroid.isMedium()
								&& asteroid.collidesWith(bullet, false)) {
							asteroidVector.addElement(new Asteroid(
									asteroidSmallImg, asteroid.getX(),
									asteroid.getY(), Asteroid.SIZE_SMALL, rm.nextLong()));
							asteroidVector.addElement(new Asteroid(
									asteroidSmallImg, asteroid.getX(),
									asteroid.getY(), Asteroid.SIZE_SMALL, rm.nextLong()));
							asteroidVector.removeElementAt(i);
							bulletVector.removeElementAt(j);
							// Two children were appended and one removed, so the list grew by one;
							// cutting size1 by one keeps the loop short of the new children this
							// frame. With 5 asteroids, for example, the list then holds 6 and
							// size1 becomes 4, covering only the 4 survivors.
							size1 = size1 - 1;
							size3 = bulletVector.size();
							i--;
							j--;
							asteroid.setVisible(false);
							this.score += asteroid.getScore();
						} else if (asteroid.isLarge()
								&& asteroid.collidesWith(bullet, false)) {

							asteroidVector.addElement(new Asteroid(
									asteroidMediumImg, asteroid.getX(),
									asteroid.getY(), Asteroid.SIZE_MEDIUM, rm.nextLong()));

							asteroidVector.addElement(new Asteroid(
									asteroidMediumImg, asteroid.getX(),
									asteroid.getY(), Asteroid.SIZE_MEDIUM, rm.nextLong()));

							asteroidVector.removeElementAt(i);
							bulletVector.removeElementAt(j);
							// Same bookkeeping as the medium case, producing medium asteroids.
							size1 = size1 - 1;
							size3 = bulletVector.size();
							i--;
							j--;
							asteroid.setVisible(false);
							this.score += asteroid.getScore();
						}
					}

					// shipDestroyed is checked only at the top of the loop, so a hit here is
					// handled on a following frame.
					if (ship.isOk() && asteroid.collidesWith(ship, true)) {
						ship.explode(explodeImg);
					}
				}

				asteroid.paint(imgGraphics);
			}

			// For each UFO: move it and test it against player bullets, then drop it past the
			// right edge, explode the ship on contact, or fire every 100 of its own ticks.
			int size2 = ufoVector.size();
			for (int i = 0; i < size2; i++) {
				Ufo ufo = (Ufo) ufoVector.elementAt(i);
				ufo.tick();

				int size3 = bulletVector.size();
				// A bullet hit removes both and adds the UFO's score; setVisible(false) makes the
				// isVisible checks below skip it for the rest of this pass.
				for (int j = 0; j < size3; j++) {
					if (ufo.collidesWith((Bullet) bulletVector.elementAt(j),
							true)) {
						ufoVector.removeElementAt(i);
						bulletVector.removeElementAt(j);
						size2 = ufoVector.size();
						size3 = bulletVector.size();
						i--;
						j--;
						ufo.setVisible(false);
						this.score += ufo.getScore();
					}
				}

				// A UFO is removed once its x passes the right edge of the game area.
				if (ufo.isVisible()
						&& ufo.getX() > LayoutUtil.getInstance().xMargin()
								+ LayoutUtil.getInstance().getGameWidth()) {
					ufo.setVisible(false);
					ufoVector.removeElementAt(i);
					i--;
					size2 = ufoVector.size();
				} else if (ufo.isVisible() && ship.isOk()
						&& ufo.collidesWith(ship, true)) {
					ship.explode(explodeImg);
				} else if (ufo.isVisible() && ufo.getTick() % 100 == 0) {
					ufoBulletVector.addElement(new Bullet(ufoBulletImg, ufo
							.getX()
							+ ufo.getWidth() / 2, ufo.getY() + ufo.getHeight()
							/ 2, ship.getX() + ship.getWidth() / 2, ship.getY()
							+ ship.getHeight() / 2));
				}

				ufo.paint(imgGraphics);
			}

			// UFO bullets move, are culled outside the screen like player bullets, and on touching
			// a live ship are removed and explode it.
			int size3 = ufoBulletVector.size();
			for (int i = 0; i < size3; i++) {
				Bullet bullet = (Bullet) ufoBulletVector.elementAt(i);
				bullet.tick();
				if (bullet.getX() > LayoutUtil.getInstance().width()
						|| bullet.getX() < 0 || bullet.getY() < 0
						|| bullet.getY() > LayoutUtil.getInstance().height()) {
					bullet.setVisible(false);
					ufoBulletVector.removeElementAt(i);
					size3 = ufoBulletVector.size();
					i--;
				} else if (ship.isOk() && bullet.collidesWith(ship, true)) {
					bullet.setVisible(false);
					ufoBulletVector.removeElementAt(i);
					size3 = ufoBulletVector.size();
					i--;
					ship.explode(explodeImg);
				}
				bullet.paint(imgGraphics);
			}

			ship.paint(imgGraphics);

			// extra life for every 10000 points
			if ((this.score / 10000 > score / 10000)) {
				// For example, 9800 before the frame and 10150 after gives 10150 / 10000 = 1 >
				// 9800 / 10000 = 0, so one life is added; the snapshot precedes nextLevel, so a
				// level bonus that crosses a boundary counts too.
				lives++;
			}

			drawLives();
			drawString();

			// The buffer is copied to the screen only after all drawing, so partial frames are not
			// shown.
			updateGameScreen(getGraphics());
		}

	}

	/**
	 * Draws "Level n" at the top-left of the game area and the score right-aligned at its
	 * top-right, measured with the buffer's small font.
	 */
	public void drawString() {
		String str = "Level " + getLevel();
		imgGraphics.drawString(str, LayoutUtil.getInstance().xMargin(),
				LayoutUtil.getInstance().yMargin(),
				Graphics.LEFT | Graphics.TOP);

		str = score + "";
		imgGraphics.drawString(str, LayoutUtil.getInstance().xMargin()
				+ LayoutUtil.getInstance().getGameWidth()
				- imgGraphics.getFont().stringWidth(str),
				LayoutUtil.getInstance().yMargin(), Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws one icon per life from the bottom-right corner leftwards; icon i sits (i + 1) icon
	 * widths left of the right edge, e.g. with edge 220 and 10-pixel icons at 210, 200, 190.
	 */
	public void drawLives() {
		for (int i = 0; i < lives; i++) {
			imgGraphics.drawImage(lifeImg, LayoutUtil.getInstance().xMargin()
					+ LayoutUtil.getInstance().getGameWidth()
					- lifeImg.getWidth() * (i + 1), LayoutUtil.getInstance().yMargin()
					+ LayoutUtil.getInstance().getGameHeight()
					- lifeImg.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Removing both commands before adding one leaves exactly one toggle command, whichever was
	 * shown before.
	 */
	public void pause() {
		gamePaused = true;
		removeCommand(resumeCmd);
		removeCommand(pauseCmd);
		addCommand(resumeCmd);
	}

	public void resume() {
		gamePaused = false;
		removeCommand(resumeCmd);
		removeCommand(pauseCmd);
		addCommand(pauseCmd);
	}

	/**
	 * Commands are matched by label text, so any command with the same label triggers the same
	 * action.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals(pauseCmd.getLabel())) {
			pause();
		} else if (c.getLabel().equals(resumeCmd.getLabel())) {
			resume();
		} else if (c.getLabel().equals(backCmd.getLabel())) {
			backPressed = true;
			// A destroyed game has no loop left to read backPressed, so the MIDlet is told here.
			if (gameDestroyed) {
				notifyMidlet(Const.NOTIFY_EXIT_GAME);
			}
		} else if (c.getLabel().equals(restartCmd.getLabel())) {
			restartPressed = true;
			restartGame();
		}
	}

	/**
	 * Copies the game-area rectangle of the buffer to the same place on the canvas and flushes
	 * only that rectangle.
	 */
	public void updateGameScreen(Graphics g) {
		g.drawRegion(bgImg, LayoutUtil.getInstance().xMargin(), LayoutUtil.getInstance().yMargin(),
				LayoutUtil.getInstance().getGameWidth(),
				LayoutUtil.getInstance().getGameHeight(), 0,
				LayoutUtil.getInstance().xMargin(), LayoutUtil.getInstance().yMargin(),
				Graphics.TOP | Graphics.LEFT);

		flushGraphics(LayoutUtil.getInstance().xMargin(), LayoutUtil.getInstance().yMargin(),
				LayoutUtil.getInstance().getGameWidth(),
				LayoutUtil.getInstance().getGameHeight());
	}

	/**
	 * The switch matches a single key held alone, so any combination falls to default and clears
	 * the remembered state.
	 */
	public void checkUserInput() {
		int keyStates = getKeyStates();

		// The key state is read before this check, so presses latched by GameCanvas are cleared
		// even while input is ignored.
		if (gamePaused || !(state == Const.STATE_IDLE) || !ship.isOk()) {
			return;
		}

		switch (keyStates) {
		// Left, right and up act on every frame they are held; down and fire act only on the first
		// frame, using remembered slots 1 and 4.
		case GameCanvas.LEFT_PRESSED:
			left();
			setKeyStates(0, 0, 1, 0, 0);
			break;

		case GameCanvas.RIGHT_PRESSED:
			right();
			setKeyStates(0, 0, 0, 1, 0);
			break;

		case GameCanvas.UP_PRESSED:
			up();
			setKeyStates(1, 0, 0, 0, 0);
			break;

		case GameCanvas.DOWN_PRESSED:
			if (this.keyStates[1] == 0) {
				down();
			}
			setKeyStates(0, 1, 0, 0, 0);
			break;

		case GameCanvas.FIRE_PRESSED:
			if (this.keyStates[4] == 0) {
				fire();
			}
			setKeyStates(0, 0, 0, 0, 1);
			break;

		default:
			setKeyStates(0, 0, 0, 0, 0);
			break;
		}
	}

	/**
	 * Turning steps the ship's animation frame, and fire passes that frame to each new bullet.
	 */
	public void left() {
		ship.prevFrame();
	}

	public void right() {
		ship.nextFrame();
	}

	public void up() {
		ship.increaseSpeed();
	}

	/**
	 * Does nothing; holding down only updates the remembered key state.
	 */
	public void down() {
	}

	/**
	 * Spawns a bullet centred on the ship's centre, passing the ship's current frame.
	 */
	public void fire() {
		bulletVector.addElement(new Bullet(bulletImg, ship.getX()
				+ ship.getWidth() / 2 - bulletImg.getWidth() / 2, ship.getY()
				+ ship.getHeight() / 2 - bulletImg.getHeight() / 2, ship
				.getFrame()));
	}

	public void setKeyStates(int key0, int key1, int key2, int key3, int key4) {
		keyStates[0] = key0;
		keyStates[1] = key1;
		keyStates[2] = key2;
		keyStates[3] = key3;
		keyStates[4] = key4;
	}

	/**
	 * Resets commands, flags, objects and counters for a new game, and starts the loop thread only
	 * if none is set; destroyGame nulls thread so a restart after it starts a fresh one.
	 */
	public void restartGame() {
		removeAllCommands();
		addCommand(pauseCmd);
		addCommand(backCmd);
		gameDestroyed = false;
		gamePaused = false;
		gameOver = false;
		backPressed = false;
		restartPressed = false;

		ship.reset();
		bulletVector.removeAllElements();
		ufoBulletVector.removeAllElements();
		ufoVector.removeAllElements();
		asteroidVector.removeAllElements();
		// One large asteroid for the first wave; later waves get level + 1 from nextLevel.
		generateAsteroid();

		level = 0;
		lives = NO_OF_LIVES;
		score = 0;

		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Starting from 3, deaths take lives to 2, 1, 0, and the fourth death sets gameOver instead of
	 * respawning.
	 */
	public void shipDestroyed() {
		if (lives == 0) {
			gameOver = true;
			return;
		}

		ship.reset();
		--lives;

		ufoVector.removeAllElements();
		ufoBulletVector.removeAllElements();
		bulletVector.removeAllElements();

		// Asteroids overlapping the respawned ship are pushed one ship width sideways, away from
		// the ship's x, in a single pass.
		for (int i = 0; i < asteroidVector.size(); i++) {
			Asteroid asteroid = (Asteroid) asteroidVector.elementAt(i);
			if (asteroid.collidesWith(ship, true)) {
				if (asteroid.getX() >= ship.getX()) {
					asteroid.setPosition(asteroid.getX() + ship.getWidth(), asteroid
							.getY());
				} else {
					asteroid.setPosition(asteroid.getX() - ship.getWidth(), asteroid
							.getY());
				}
			}
		}
	}

	/**
	 * Clearing the first wave, for example, gives level 1, a 200-point bonus and 2 asteroids; from
	 * level 10 on, the bonus is a flat 5000.
	 */
	public void nextLevel() {
		++level;
		score = score + (level < 10 ? (200 * level) : 5000);

		ship.reset();

		asteroidVector.removeAllElements();
		bulletVector.removeAllElements();
		ufoVector.removeAllElements();
		ufoBulletVector.removeAllElements();

		for (int i = 0; i < level + 1; i++) {
			generateAsteroid();
		}
	}

	public void generateAsteroid() {
		// Range is the play area's margin plus 0 to gameWidth minus ship width, exclusive. nextInt
		// throws if the play area is not wider and taller than the ship.
		int x = rm.nextInt(LayoutUtil.getInstance().getGameWidth()
				- ship.getWidth())
				+ LayoutUtil.getInstance().xMargin();
		int y = rm.nextInt(LayoutUtil.getInstance().getGameHeight()
				- ship.getHeight())
				+ LayoutUtil.getInstance().yMargin();

		// A point inside the ship's start column or row is pushed one ship size further, e.g.
		// start x 100, width 20: x 110 becomes 130.
		if (x >= ship.getX0() && x <= (ship.getX0() + ship.getWidth())) {
			x = x + ship.getWidth();
		}

		if (y >= ship.getY0() && y <= (ship.getY0() + ship.getHeight())) {
			y = y + ship.getHeight();
		}

		asteroidVector.addElement(new Asteroid(asteroidLargeImg, x, y, Asteroid.SIZE_LARGE, rm
				.nextLong()));
	}

	/**
	 * UFOs enter at screen x 0 on a random row inside the game area.
	 */
	public void generateUfo() {
		int y = rm.nextInt(LayoutUtil.getInstance().getGameHeight()
				- ship.getHeight())
				+ LayoutUtil.getInstance().yMargin();
		ufoVector.addElement(new Ufo(ufoImg, 0, y));
	}

	/**
	 * Restores a saved game in the paused state with Resume and Back; the buffer is redrawn here
	 * because the paused loop only copies it to the screen.
	 */
	public void resumeGame(String data) {
		removeAllCommands();
		addCommand(resumeCmd);
		addCommand(backCmd);
		gameDestroyed = false;
		gamePaused = true;
		gameOver = false;
		backPressed = false;
		restartPressed = false;

		bulletVector.removeAllElements();
		ufoBulletVector.removeAllElements();
		ufoVector.removeAllElements();
		asteroidVector.removeAllElements();

		// parseString rebuilds the ship, the score, level, tick and lives, and the four lists.
		parseString(data);

		imgGraphics.setColor(Const.BG_COLOR);
		imgGraphics.fillRect(0, 0, bgImg.getWidth(), bgImg.getHeight());
		imgGraphics.setColor(0xffffff);
		ship.paint(imgGraphics);

		for (int i = 0; i < ufoVector.size(); i++) {
			((Ufo) ufoVector.elementAt(i)).paint(imgGraphics);
		}

		for (int i = 0; i < asteroidVector.size(); i++) {
			((Asteroid) asteroidVector.elementAt(i)).paint(imgGraphics);
		}

		for (int i = 0; i < bulletVector.size(); i++) {
			((Bullet) bulletVector.elementAt(i)).paint(imgGraphics);
		}

		for (int i = 0; i < ufoBulletVector.size(); i++) {
			((Bullet) ufoBulletVector.elementAt(i)).paint(imgGraphics);
		}

		drawString();
		drawLives();

		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * The loop sees gameDestroyed at its next check and exits; nulling thread lets restartGame or
	 * resumeGame start a new one, and Back and Restart are offered.
	 */
	public void destroyGame() {
		gameDestroyed = true;
		thread = null;
		removeAllCommands();
		addCommand(backCmd);
		addCommand(restartCmd);
	}

	/**
	 * Stores the event for getEvent, then wakes a thread waiting on this object; the value is set
	 * before notify so the woken thread can read it.
	 */
	private void notifyMidlet(int val) {
		notifyEvent = val;
		synchronized (this) {
			try {
				notify();
			} catch (IllegalMonitorStateException e) {
			}
		}
	}

	public int getEvent() {
		return notifyEvent;
	}

	/**
	 * The shown level is one above the internal counter.
	 */
	public int getLevel() {
		return level + 1;
	}

	public int getScore() {
		return score;
	}

	public boolean isGameOver() {
		return gameOver;
	}

	/**
	 * Leaves the command list empty so callers can add the set they need.
	 */
	private void removeAllCommands() {
		removeCommand(pauseCmd);
		removeCommand(resumeCmd);
		removeCommand(restartCmd);
		removeCommand(backCmd);
	}

	// pixels of the given colour become transparent, all others opaque
	public Image getImage(Image img, int rgb) {
		// Pixel buffer in row-major order, so pixel (i, j) sits at i + j * width; the alpha byte
		// is set to 0 or 0xff below.
		int[] buff = new int[img.getWidth() * img.getHeight()];
		img.getRGB(buff, 0, img.getWidth(), 0, 0, img.getWidth(),
				img.getHeight());
		for (int i = 0; i < img.getWidth(); i++) {
			for (int j = 0; j < img.getHeight(); j++) {
				if ((buff[i + j * img.getWidth()] & 0xffffff) == rgb) {
					buff[i + j * img.getWidth()] = 0x00000000;
				} else {
					buff[i + j * img.getWidth()] = 0xff000000
							| buff[i + j * img.getWidth()];
				}
			}
		}
		System.gc();
		img = Image.createRGBImage(buff, img.getWidth(), img.getHeight(), true);
		return img;
	}

	/**
	 * Level 0 gives 5000, each level takes 500 off, and level 10 and above stay at 500; level 9
	 * also yields 500.
	 */
	public int getUfoInterval() {
		int interval = 500;
		if (level < 10) {
			interval = (5000 - (level * 500));
		}
		return interval;
	}

	/**
	 * Format: "ClassName@score&level&tick&lives", then '#' and the ship, then '#' groups for
	 * player bullets, asteroids, UFOs and UFO bullets, each a '+'-joined list present only when
	 * non-empty.
	 */
	public String toString() {

		String s = "";

		String objectString = this.getClass().getName() + "@" + score + "&"
				+ level + "&" + tick + "&" + lives;

		s += objectString;

		s += "#" + ship.toString();

		if (bulletVector.size() > 0) {
			s = s + '#';
		}
		for (int i = 0; i < bulletVector.size(); i++) {
			Bullet bullet = (Bullet) bulletVector.elementAt(i);
			if (i != 0) {
				s = s + "+" + bullet.toString();
			} else {
				s = s + bullet.toString();
			}
		}

		if (asteroidVector.size() > 0) {
			s = s + '#';
		}
		for (int i = 0; i < asteroidVector.size(); i++) {
			Asteroid asteroid = (Asteroid) asteroidVector.elementAt(i);
			if (i != 0) {
				s = s + "+" + asteroid.toString();
			} else {
				s = s + asteroid.toString();
			}
		}

		if (ufoVector.size() > 0) {
			s = s + '#';
		}
		for (int i = 0; i < ufoVector.size(); i++) {
			Ufo ufo = (Ufo) ufoVector.elementAt(i);
			if (i != 0) {
				s = s + "+" + ufo.toString();
			} else {
				s = s + ufo.toString();
			}
		}

		if (ufoBulletVector.size() > 0) {
			s = s + '#';
		}
		for (int i = 0; i < ufoBulletVector.size(); i++) {
			Bullet bullet = (Bullet) ufoBulletVector.elementAt(i);
			if (i != 0) {
				s = s + "+" + bullet.toString();
			} else {
				s = s + bullet.toString();
			}
		}

		return s;

	}

	/**
	 * Splits on '#' and then on '+', flattening all groups into one list, so group membership is
	 * lost; each entry is dispatched by the class name before its '@'.
	 */
	public void parseString(String str) {

		Vector objectVector = new Vector(0, 1);
		int temp_position = 0;

		int position = 0;
		while ((position = str.indexOf("#", temp_position)) != -1) {
			String group = str.substring(temp_position, position);
			temp_position = position + 1;
			int sub_temp_position = 0;
			int sub_position = 0;
			while ((sub_position = group.indexOf("+", sub_temp_position)) != -1) {
				objectVector.addElement(group.substring(sub_temp_position, sub_position));
				sub_temp_position = sub_position + 1;
			}
			objectVector.addElement(group.substring(sub_temp_position, group.length()));
		}
		String group = str.substring(temp_position, str.length());
		int sub_temp_position = 0;
		int sub_position = 0;
		while ((sub_position = group.indexOf("+", sub_temp_position)) != -1) {
			objectVector.addElement(group.substring(sub_temp_position, sub_position));
			sub_temp_position = sub_position + 1;
		}
		objectVector.addElement(group.substring(sub_temp_position, group.length()));

		for (int i = 0; i < objectVector.size(); i++) {
			String s = (String) objectVector.elementAt(i);

			// An entry without '@' gives -1 here, and the substring calls below throw.
			int position2 = s.indexOf('@');

			// endsWith matches the class name with or without a package prefix.
			if (s.substring(0, position2).endsWith("TheGame")) {
				parseGameFields(s);
			} else if (s.substring(0, position2).endsWith("Ship")) {
				String shipFile = "ship.png";
				Image shipImage;
				try {
					shipImage = Image.createImage("/" + shipFile);
				} catch (java.io.IOException e) {
					throw new RuntimeException("Unable to load Image: "
							+ "/" + shipFile + " " + e);
				}

				// A fresh ship is built from the image, and its fields are then set from the saved
				// text.
				ship = new Ship(
						shipImage,
						(LayoutUtil.getInstance().width() - shipImage.getHeight()) / 2,
						(LayoutUtil.getInstance().height() - shipImage
								.getHeight()) / 2);
				ship.parseString(s);
			} else if (s.substring(0, position2).endsWith("Asteroid")) {
				Asteroid asteroid = new Asteroid();
				asteroid.parseString(s);
				// The saved text carries no image, so one is chosen by size from the converted
				// images.
				if (asteroid.isLarge()) {
					asteroid.setImage(asteroidLargeImg, asteroidLargeImg
							.getWidth(), asteroidLargeImg.getHeight());
				} else if (asteroid.isMedium()) {
					asteroid.setImage(asteroidMediumImg, asteroidMediumImg
							.getWidth(), asteroidMediumImg.getHeight());
				} else if (asteroid.isSmall()) {
					asteroid.setImage(asteroidSmallImg, asteroidSmallImg
							.getWidth(), asteroidSmallImg.getHeight());
				} else {
					System.out.println("unknown size : " + asteroid.toString());
				}
				asteroidVector.addElement(asteroid);
			} else if (s.substring(0, position2).endsWith("Bullet")) {
				// Building a bullet reads ship, so the ship entry must be parsed first, which
				// toString's order provides; isShipBullet then picks the list, since the split
				// lost the grouping.
				Bullet bullet = new Bullet(bulletImg, ship.getX()
						+ ship.getWidth() / 2 - bulletImg.getWidth() / 2, ship
						.getY()
						+ ship.getHeight() / 2 - bulletImg.getHeight() / 2,
						ship.getFrame());
				bullet.parseString(s);
				if (bullet.isShipBullet()) {
					bulletVector.addElement(bullet);
				} else {
					ufoBulletVector.addElement(bullet);
				}
			} else if (s.substring(0, position2).endsWith("Ufo")) {
				Ufo ufo = new Ufo(ufoImg, 0, 0);
				ufo.parseString(s);
				ufoVector.addElement(ufo);
			}

		}
	}

	/**
	 * Reads the four '&'-separated numbers after '@' in toString's order (score, level, tick,
	 * lives); a missing field or non-numeric text throws.
	 */
	public void parseGameFields(String s) {
		int temp_position = 0;
		int position = 0;
		Vector objectVector = new Vector(0, 1);
		temp_position = s.indexOf('@', 0) + 1;
		while ((position = s.indexOf('&', temp_position)) != -1) {
			objectVector.addElement(s.substring(temp_position, position));
			temp_position = position + 1;
		}
		objectVector.addElement(s.substring(temp_position, s.length()));
		score = Integer.valueOf(((String) objectVector.elementAt(0)))
				.intValue();
		level = Integer.valueOf(((String) objectVector.elementAt(1)))
				.intValue();
		tick = Integer.valueOf(((String) objectVector.elementAt(2)))
				.intValue();
		lives = Integer.valueOf(((String) objectVector.elementAt(3))).intValue();
	}

}
