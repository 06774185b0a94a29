/*
 * Checks the game rules inside the one game the MIDlet runs. The @Before step reaches a held game
 * from wherever the last test stopped: a new game from the menu, a restart after game over, or the
 * game already shown. set() rewrites the head fields and fills the lists, and Phone.play resumes
 * until a condition holds, then holds again. The last tests call the highscore canvas, GameStore
 * and LayoutUtil directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, in the game the MIDlet runs: each case puts its objects in the held
 * game, lets it run until the rule shows, and holds it again.
 */
public class RulesTest {
	TheGame game;

	@Before
	public void start() {
		AsteroidsMIDlet midlet = Phone.start();
		game = TheGame.getInstance();
		if (Phone.shown() == midlet.mainMenu) {
			Phone.newGame();
		} else if (game.isGameOver()) {
			Phone.command(game.restartCmd);
		}
		// Held even when already shown, so the game thread moves nothing while a test places
		// objects.
		Phone.hold(game);
	}

	/** A still asteroid of this size (0 small, 1 medium, 2 large) with its top left here. */
	static Asteroid rock(int size, int x, int y) {
		String[] names = {"small", "medium", "large"};
		Asteroid rock = new Asteroid(Phone.image("/asteroid_" + names[size] + ".png"), x, y, size, 0);
		rock.speed = 0;
		return rock;
	}

	/** A ship bullet flying straight up from here. */
	static Bullet shot(int x, int y) {
		// The bullet starts 15 pixels below y, and every target in these tests lies above that
		// start.
		return new Bullet(Phone.image("/bullet.png"), x, y + 15, 0);
	}

	/** Sets the ship's state and place. */
	void ship(int state, int x, int y) {
		game.ship.reset();
		game.ship.state = state;
		game.ship.setPosition(x, y);
	}

	/**
	 * Sets the held game's score, level, tick and lives, and puts these objects in it beside a
	 * small asteroid far from them.
	 */
	void set(String head, Object... objects) {
		game.parseGameFields("TheGame@" + head);
		game.bulletVector.removeAllElements();
		game.ufoBulletVector.removeAllElements();
		game.ufoVector.removeAllElements();
		game.asteroidVector.removeAllElements();
		// The far asteroid keeps the field from being empty, since an empty field starts the next
		// level.
		game.asteroidVector.addElement(rock(0, 150, 200));
		for (Object o : objects) {
			(o instanceof Asteroid ? game.asteroidVector : o instanceof Ufo ? game.ufoVector : game.bulletVector).addElement(o);
		}
	}

	/** How many asteroids of this size the game holds. */
	int count(int size) {
		int n = 0;
		for (int i = 0; i < game.asteroidVector.size(); i++) {
			Asteroid a = (Asteroid) game.asteroidVector.elementAt(i);
			n += (size == 0 ? a.isSmall() : size == 1 ? a.isMedium() : a.isLarge()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void asteroidsSplitScoreAndAClearedFieldStartsTheNextLevel() {
		set("0&0&2&3", rock(0, 20, 30), shot(22, 38), rock(1, 80, 30), shot(85, 44), rock(2, 160, 30), shot(168, 50));
		Phone.play(game, () -> game.getScore() == 170);
		// 170 comes from one small, one medium and one large hit. The far asteroid is subtracted,
		// leaving two small pieces from the medium and two medium pieces from the large.
		assertEquals(2, count(0) - 1);
		assertEquals(2, count(1));
		assertEquals(0, count(2));

		set("0&0&2&3");
		game.asteroidVector.removeAllElements();
		Phone.play(game, () -> game.getLevel() == 2);
		assertEquals(200, game.getScore());
		assertEquals(2, count(2));
		assertEquals(2, game.asteroidVector.size());

		set("0&9&2&3");
		game.asteroidVector.removeAllElements();
		Phone.play(game, () -> game.getLevel() == 11);
		assertEquals(5000, game.getScore());
		assertEquals(11, count(2));
	}

	@Test
	public void lostShipsCostLivesAndPointsGiveThem() {
		ship(Ship.SHIP_STATE_OK, 50, 50);
		game.ship.setFrame(9);
		Asteroid onRestart = rock(2, 110, 123);
		set("0&0&2&3", rock(1, 50, 50), onRestart);
		// The ship overlaps the medium asteroid and lives drop from 3 to 2. The ship restarts at
		// 110,123, and the large asteroid there is expected to move to x 130 and stand still,
		// clear of the ship.
		Phone.play(game, () -> Phone.field(game, 3) == 2);
		assertTrue(game.ship.isOk());
		assertEquals(110, game.ship.getX());
		assertEquals(123, game.ship.getY());
		assertEquals(130, onRestart.getX());
		assertEquals(123, onRestart.getY());
		assertFalse(onRestart.collidesWith(game.ship, true));
		assertEquals(0, onRestart.x_dist + onRestart.y_dist);

		set("9950&0&2&2", rock(0, 20, 30), shot(22, 38));
		// The small asteroid adds 100, from 9950 to 10050, and passing 10000 is expected to raise
		// lives from 2 to 3.
		Phone.play(game, () -> game.getScore() == 10050);
		assertEquals(3, Phone.field(game, 3));

		ship(Ship.SHIP_STATE_DESTROYED, 50, 50);
		set("0&0&2&0");
		Phone.play(game, () -> game.isGameOver());
	}

	@Test
	public void shipTurnsThrustsAndWraps() {
		game.left();
		// From frame 0, left wraps to 71, and right wraps back to 0.
		assertEquals(71, game.ship.getFrame());
		game.right();
		assertEquals(0, game.ship.getFrame());

		Ship ship = new Ship(Phone.image("/ship.png"), 100, 100);
		// Each row is a frame, then the expected signs of the x and y moves: 9 goes right and up,
		// 27 right and down, 45 left and down, 63 left and up.
		int[][] headings = {{9, 1, -1}, {27, 1, 1}, {45, -1, 1}, {63, -1, -1}};
		for (int[] h : headings) {
			ship.reset();
			ship.setFrame(h[0]);
			ship.increaseSpeed();
			for (int i = 0; i < 10; i++) {
				ship.tick();
			}
			assertEquals(h[1], Integer.signum(ship.getX() - 100));
			assertEquals(h[2], Integer.signum(ship.getY() - 100));
		}
		for (int i = 0; i < 200; i++) {
			ship.increaseSpeed();
		}
		// The eighth &-field of the ship's text is read as its speed, which must stay below
		// MAX_SPEED after 200 thrusts.
		assertTrue(Double.parseDouble(ship.toString().split("&")[7]) < Ship.MAX_SPEED);

		ship(Ship.SHIP_STATE_OK, -15, 245);
		set("0&0&2&3");
		Phone.play(game, () -> game.ship.getX() != -15);
		assertEquals(225, game.ship.getX());
		assertEquals(15, game.ship.getY());
	}

	@Test
	public void ufosAreWorth200AndFireAtTheShip() {
		set("0&0&2&3", new Ufo(Phone.image("/ufo.png"), 60, 60), shot(68, 82));
		Phone.play(game, () -> game.getScore() == 200);
		assertEquals(0, game.ufoVector.size());

		Ufo ufo = new Ufo(Phone.image("/ufo.png"), 20, 40);
		ufo.tick = 99;
		ship(Ship.SHIP_STATE_OK, 110, 123);
		set("0&0&2&3", ufo);
		Phone.play(game, () -> game.ufoBulletVector.size() == 1);
		Bullet bullet = (Bullet) game.ufoBulletVector.elementAt(0);
		assertFalse(bullet.isShipBullet());
		// The UFO at 20,40 fires at the ship at 110,123, and the bullet is expected to carry 89
		// and 83.
		assertEquals(89.0, bullet.vx, 0);
		assertEquals(83.0, bullet.vy, 0);
	}

	@Test
	public void savedGameComesBackWithEachBulletInItsList() {
		Image dot = Phone.image("/bullet.png");
		game.bulletVector.addElement(new Bullet(dot, 50, 50, 9));
		game.ufoBulletVector.addElement(new Bullet(dot, 60, 60, 110, 123));
		game.ufoVector.addElement(new Ufo(Phone.image("/ufo.png"), 10, 10));
		String saved = game.toString();
		// Reloading the game's own text must give the same text, with each bullet kept in its own
		// list.
		game.resumeGame(saved);
		assertEquals(saved, game.toString());
		assertTrue(((Bullet) game.bulletVector.elementAt(0)).isShipBullet());
		assertFalse(((Bullet) game.ufoBulletVector.elementAt(0)).isShipBullet());
	}

	@Test
	public void nameEntryCursorWrapsAndDeleteTakesOffTheLastLetter() {
		HighscoreCanvas canvas = HighscoreCanvas.getInstance();
		canvas.name = "";
		canvas.row = 0;
		canvas.col = 0;
		int[] keys = {Canvas.UP, Canvas.LEFT, Canvas.FIRE, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE};
		for (int key : keys) {
			// From row 0, column 0, UP and LEFT wrap the cursor, and the presses are expected to
			// give "_A".
			canvas.keyPressed(canvas.getKeyCode(key));
		}
		assertEquals("_A", canvas.getName());
		for (int i = 0; i < 3; i++) {
			canvas.commandAction(canvas.deleteCmd, canvas);
		}
		assertEquals("", canvas.getName());
	}

	@Test
	public void scoresRankInTheTopFive() {
		GameStore.deleteHighscore();
		// On an all-zero list no row is beaten, because 0 > 0 is false.
		assertEquals(-1, GameStore.isHighscore(0));
		GameStore.setHighScore(1, 300, "C");
		GameStore.setHighScore(1, 100, "A");
		// The rows are now 300,100,0,0,0. 200 first beats row 1, and 100 ties row 1, so it goes
		// below, to row 2.
		assertEquals(1, GameStore.isHighscore(200));
		assertEquals(2, GameStore.isHighscore(100));
		GameStore.setHighScore(1, 500, "E");
		GameStore.setHighScore(1, 400, "D");
		GameStore.setHighScore(1, 200, "B");
		assertEquals(-1, GameStore.isHighscore(100));
		// The rows are now 500,400,300,200,100. 100 beats none, and 150 beats only row 4, so
		// putting F there drops A.
		assertEquals(4, GameStore.isHighscore(150));
		GameStore.setHighScore(2, 150, "F");
		String names = "";
		for (int i = 0; i < Const.NO_HIGHSCORE; i++) {
			names += GameStore.getHighscore(i).name;
		}
		assertEquals("EDCBF", names);
		assertEquals(150, GameStore.getHighscore(4).score);
	}

	@Test
	public void layoutFitsTheGameToTheScreen() {
		LayoutUtil layout = LayoutUtil.getInstance();
		int width = layout.width();
		int height = layout.height();
		// The real size is kept and set back at the end, so later tests see the screen unchanged.
		layout.setDisplay(176, 208);
		assertEquals(176, layout.getGameWidth());
		assertEquals(0, layout.xMargin());
		assertEquals(16, layout.yMargin());
		layout.setDisplay(240, 266);
		assertEquals(240, layout.getGameWidth());
		assertEquals(0, layout.xMargin());
		assertEquals(13, layout.yMargin());
		layout.setDisplay(width, height);
	}
}
