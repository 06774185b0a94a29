import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, in the game the MIDlet runs.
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
		Phone.hold(game);
	}

	@Test
	public void savedGameComesBackWithEachBulletInItsList() {
		Image dot = Phone.image("/bullet.png");
		game.bulletVector.addElement(new Bullet(dot, 50, 50, 9));
		game.ufoBulletVector.addElement(new Bullet(dot, 60, 60, 110, 123));
		game.ufoVector.addElement(new Ufo(Phone.image("/ufo.png"), 10, 10));
		String saved = game.toString();
		game.resumeGame(saved);
		assertEquals(saved, game.toString());
		assertTrue(((Bullet) game.bulletVector.elementAt(0)).isShipBullet());
		assertFalse(((Bullet) game.ufoBulletVector.elementAt(0)).isShipBullet());
	}

	@Test
	public void layoutFitsTheGameToTheScreen() {
		LayoutUtil layout = LayoutUtil.getInstance();
		int width = layout.width();
		int height = layout.height();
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
