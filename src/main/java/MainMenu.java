import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu. Choosing an item keeps its text for getLabel() and wakes the thread that waits
 * on this list.
 */
public class MainMenu extends List implements CommandListener {
	String label = "";

	public MainMenu(String title, String[] items) {
		super(title, Choice.IMPLICIT, items, null);
		setCommandListener(this);
	}
	public void commandAction(Command c, Displayable d) {
		label = getString(getSelectedIndex());
		synchronized (this) {
			notify();
		}
	}
	public String getLabel() {
		return label;
	}
}
