import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet once per test JVM under MicroEmulator's Headless, and works its screens as the
 * phone's keys and soft keys do.
 */
public class Phone {
	static AsteroidsMIDlet midlet;

	static synchronized AsteroidsMIDlet start() {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
					"--appclassloader", "system", "AsteroidsMIDlet"});
			midlet = (AsteroidsMIDlet) MIDletBridge.getCurrentMIDlet();
			waitFor(() -> shown() == midlet.mainMenu);
		}
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable shown() {
		return display().getCurrent();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(2);
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** True when one of the MIDlet's sync threads waits on this screen. */
	static boolean awaited(Object screen) {
		for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, false)) {
			if (t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(screen)) {
				return true;
			}
		}
		return false;
	}

	/** Selects a menu item as the joystick's select key does, once the MIDlet waits for it. */
	static void choose(String label) {
		MainMenu menu = midlet.mainMenu;
		waitFor(() -> shown() == menu && awaited(menu));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(label)) {
				menu.setSelectedIndex(i, true);
			}
		}
		display().commandAction(List.SELECT_COMMAND, menu);
	}

	/** Presses the soft key of a command on the shown screen. */
	static void command(Command c) {
		waitFor(() -> awaited(shown()));
		display().commandAction(c, shown());
	}

	static boolean offers(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			if (((CommandUI) commands.elementAt(i)).getCommand().getLabel().equals(label)) {
				return true;
			}
		}
		return false;
	}

	static void press(int gameAction) {
		int key = ((Canvas) shown()).getKeyCode(gameAction);
		display().keyPressed(key);
		sleep(20);
		display().keyReleased(key);
	}

	static Image image(String name) {
		try {
			return Image.createImage(name);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a new game from the menu and holds it still for the test to set up. */
	static TheGame newGame() {
		choose(Const.MENU_NEW_GAME);
		TheGame game = TheGame.getInstance();
		waitFor(() -> shown() == game && awaited(game));
		return hold(game);
	}

	/** Pauses the game and lets the frame in progress end. */
	static TheGame hold(TheGame game) {
		game.pause();
		sleep(30);
		return game;
	}

	/** Runs the game until the condition holds, then holds it again. */
	static void play(TheGame game, BooleanSupplier until) {
		game.resume();
		waitFor(until);
		hold(game);
	}

	/** The game's score, level, tick and lives, as its saved state gives them. */
	static int field(TheGame game, int i) {
		String head = game.toString().split("#")[0];
		return Integer.parseInt(head.substring(head.indexOf('@') + 1).split("&")[i]);
	}
}
