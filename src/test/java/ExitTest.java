import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet. It runs in a JVM of its own, as each test class does.
 */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Phone.start();
		Phone.choose(Const.MENU_EXIT);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof AsteroidsMIDlet));
	}
}
