/*
 * Drives the running MIDlet through Phone as a user would, one menu job per test. The @Before step
 * waits until the main menu is shown and a MIDlet thread waits on it, then takes the game and
 * highscore canvas that all the tests share. Most tests end by pressing Back, so the next one
 * starts from a waited-on menu. Phone.newGame hands over a paused game that a test can set up
 * before it calls resume or presses keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs, each from the menu and back to it, through the MIDlet as the phone runs it.
 */
public class MidletTest {
	AsteroidsMIDlet midlet;
	TheGame game;
	HighscoreCanvas highscore;

	@Before
	public void start() {
		midlet = Phone.start();
		// Both checks are needed: a screen can be shown before the thread that serves it starts
		// waiting on it.
		Phone.waitFor(() -> Phone.shown() == midlet.mainMenu && Phone.awaited(midlet.mainMenu));
		game = TheGame.getInstance();
		highscore = HighscoreCanvas.getInstance();
	}

	/** Presses this Back soft key and waits for the menu. */
	void backToMenu(Command back) {
		Phone.command(back);
		Phone.waitFor(() -> Phone.shown() == midlet.mainMenu);
	}

	@Test
	public void menuStartsANewGame() {
		assertEquals("Asteroids", midlet.mainMenu.getTitle());
		String[] items = {"New game", "Resume Game", "Highscore", "Exit"};
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], midlet.mainMenu.getString(i));
		}
		Phone.newGame();
		assertEquals(1, game.getLevel());
		assertEquals(0, game.getScore());
		assertTrue(Phone.offers("Back"));
		backToMenu(game.backCmd);
	}

	@Test
	public void firedBulletSplitsALargeAsteroid() {
		Phone.newGame();
		Ship ship = game.ship;
		game.asteroidVector.removeAllElements();
		// The only asteroid is a large one 60 pixels above the ship, where the test expects the
		// fired bullet to meet it.
		game.asteroidVector.addElement(new Asteroid(Phone.image("/asteroid_large.png"), ship.getX(), ship.getY() - 60, 2, 1));
		game.resume();
		Phone.press(Canvas.FIRE);
		Phone.waitFor(() -> game.getScore() == 20);
		// Holding first keeps the game thread from changing the list during the asserts.
		Phone.hold(game);
		assertEquals(2, game.asteroidVector.size());
		assertTrue(((Asteroid) game.asteroidVector.elementAt(0)).isMedium());
		assertTrue(((Asteroid) game.asteroidVector.elementAt(1)).isMedium());
		backToMenu(game.backCmd);
	}

	@Test
	public void pauseStopsTheGameAndResumeGoesOn() throws Exception {
		Phone.newGame();
		game.resume();
		Phone.command(game.pauseCmd);
		Phone.sleep(30);
		String paused = game.toString();
		Phone.sleep(100);
		assertEquals(paused, game.toString());
		assertTrue(Phone.offers("Resume"));
		assertFalse(Phone.offers("Pause"));
		Phone.command(game.resumeCmd);
		Phone.waitFor(() -> !paused.equals(game.toString()));
		assertTrue(Phone.offers("Pause"));
		assertFalse(Phone.offers("Resume"));
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		phone.pauseApp();
		phone.startApp();
		assertEquals(game, Phone.shown());
		backToMenu(game.backCmd);
	}

	@Test
	public void aWaiterKeepsTheObjectItLocked() {
		Object first = new Object();
		Object second = new Object();
		synchronized (first) {
			// The test thread holds first's monitor while it calls sync, so awaited(first) finds a
			// thread whose lock is first. Once the monitor is freed and a wait on second has
			// begun, awaited(first) must still be true 50 ms later.
			midlet.sync(first);
			Phone.waitFor(() -> Phone.awaited(first));
			midlet.sync(second);
			Phone.waitFor(() -> Phone.awaited(second));
		}
		Phone.sleep(50);
		assertTrue(Phone.awaited(first));
	}

	@Test
	public void backSavesTheGameAndResumeGameRestoresIt() {
		Phone.newGame();
		// Score 1230, level 2, tick 500 and one life, with a large asteroid one pixel left of the
		// ship and 60 above it.
		game.parseGameFields("TheGame@1230&2&500&1");
		game.asteroidVector.removeAllElements();
		game.asteroidVector.addElement(RulesTest.rock(2, game.ship.getX() - 1, game.ship.getY() - 60));
		backToMenu(game.backCmd);
		String saved = GameStore.getGameState();
		assertTrue(saved.startsWith("TheGame@1230&2&"));
		game.parseGameFields("TheGame@0&0&0&3");
		game.asteroidVector.removeAllElements();
		Phone.choose(Const.MENU_RESUME_GAME);
		Phone.waitFor(() -> Phone.shown() == game);
		assertEquals(saved, game.toString());
		assertTrue(Phone.offers("Resume"));
		Phone.command(game.resumeCmd);
		Phone.press(Canvas.FIRE);
		// 1250 is the saved 1230 plus the 20 a large asteroid gives in the split test, so the
		// restored asteroid was there to be hit.
		Phone.waitFor(() -> game.getScore() == 1250);
		backToMenu(game.backCmd);
	}

	@Test
	public void resumeGameWithNothingSavedKeepsTheMenu() {
		// GameStore treats "" as no saved game, so Resume Game must leave the menu shown and
		// waited on.
		GameStore.setGameState("");
		Phone.choose(Const.MENU_RESUME_GAME);
		Phone.waitFor(() -> Phone.awaited(midlet.mainMenu));
		assertEquals(midlet.mainMenu, Phone.shown());
	}

	/** Ends the held game: its last ship is lost with this score. */
	void loseLastShip(int score) {
		// The given score, level 0, tick 1 and no lives left, so the exploding ship ends the game
		// once resume lets it run.
		game.parseGameFields("TheGame@" + score + "&0&1&0");
		game.ship.explode(Phone.image("/explode.png"));
		game.resume();
	}

	@Test
	public void topScoreEntersANameAndListsIt() {
		GameStore.deleteHighscore();
		// With one entry of 5000 and empty rows, 1234 takes row 1: row() passes 5000 and stops at
		// the first 0.
		GameStore.setHighScore(1, 5000, "FIRST");
		Phone.newGame();
		loseLastShip(1234);
		Phone.waitFor(() -> Phone.shown() == highscore);
		assertEquals("Enter Name", highscore.getTitle());
		highscore.name = "";
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		Phone.command(highscore.okCmd);
		assertEquals("AB", GameStore.getHighscore(1).name);
		assertEquals(1234, GameStore.getHighscore(1).score);
		assertEquals("TOP 5 SCORERS", highscore.getTitle());
		assertEquals(1, highscore.highlightIndex);
		assertEquals("", GameStore.getGameState());
		backToMenu(highscore.backCmd);
	}

	@Test
	public void lowScoreGameOverGoesBackToTheMenu() {
		for (int i = 1; i <= Const.NO_HIGHSCORE; i++) {
			// Every row ends at 1000 or more, so row() finds no row that 10 beats and returns -1,
			// and no name is asked for.
			GameStore.setHighScore(1, 1000 * i, "P");
		}
		Phone.newGame();
		loseLastShip(10);
		Phone.waitFor(() -> Phone.offers("Restart") && Phone.awaited(game));
		assertEquals(game, Phone.shown());
		backToMenu(game.backCmd);
		Phone.choose(Const.MENU_RESUME_GAME);
		Phone.waitFor(() -> Phone.awaited(midlet.mainMenu));
		assertEquals(midlet.mainMenu, Phone.shown());
	}

	@Test
	public void highscoreListResetsAndGoesBack() {
		GameStore.setHighScore(1, 500, "X");
		Phone.choose(Const.MENU_HIGHSCORE);
		Phone.waitFor(() -> Phone.shown() == highscore);
		assertEquals("TOP 5 SCORERS", highscore.getTitle());
		assertNotEquals(0, GameStore.getHighscore(0).score);
		Phone.command(highscore.resetCmd);
		for (int i = 0; i < Const.NO_HIGHSCORE; i++) {
			assertEquals(0, GameStore.getHighscore(i).score);
			assertEquals("", GameStore.getHighscore(i).name);
		}
		backToMenu(highscore.backCmd);
	}
}
