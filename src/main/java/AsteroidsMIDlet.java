import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * sync() starts a thread that waits on the shown screen's monitor and reruns verifyDisplay() once
 * that object is notified.
 */
public class AsteroidsMIDlet extends MIDlet implements CommandListener,Runnable {
	MainMenu mainMenu;
	Object obj;

	public AsteroidsMIDlet() {
		String menu[] = {Const.MENU_NEW_GAME,Const.MENU_RESUME_GAME,Const.MENU_HIGHSCORE,Const.MENU_EXIT};
		mainMenu = new MainMenu("Asteroids",menu);
    }
	public void startApp() {
		// A resume after pauseApp keeps the shown screen and the thread that waits on it.
		if(obj!=null) {
			return;
		}
		// Initialize game and highscore canvas
		TheGame.getInstance();
		HighscoreCanvas.getInstance();
		// Display the main menu
		Display.getDisplay(this).setCurrent(mainMenu);
		sync(mainMenu);

	}
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    	// Close the stores
    	GameStore.closeAllStores();
    	Display.getDisplay(this).setCurrent(null);
    }
    public void commandAction(Command c, Displayable d) {
    	verifyDisplay();
    }
    /**
     * Menu choices are matched by label text against the Const strings.
     */
    public void verifyDisplay() {
    	if(mainMenu.isShown()) {
			if(mainMenu.getLabel().equals(Const.MENU_NEW_GAME)) {
				// Restart the game
				TheGame.getInstance().restartGame();
				// Display the game canvas
				Display.getDisplay(this).setCurrent(TheGame.getInstance());
				sync(TheGame.getInstance());
			}
			else if(mainMenu.getLabel().equals(Const.MENU_HIGHSCORE)) {
				// Paint high scores
				HighscoreCanvas.getInstance().paintHighscore(-1);
				// Display the highscore screen
				Display.getDisplay(this).setCurrent(HighscoreCanvas.getInstance());
				sync(HighscoreCanvas.getInstance());
			}
			else if(mainMenu.getLabel().equals(Const.MENU_EXIT)) {
				// Exit the game
				destroyApp(false);
				notifyDestroyed();
			}
			else if(mainMenu.getLabel().equals(Const.MENU_RESUME_GAME)) {
				String res = GameStore.getGameState();
				// An empty saved state means there is nothing to resume, so the menu waits again.
				if(res.length()!=0) {
					// Restore the game
		        	TheGame.getInstance().resumeGame(res);
	    			// Display the game canvas
	    			Display.getDisplay(this).setCurrent(TheGame.getInstance());
	    			sync(TheGame.getInstance());
				}
				else {
					// No persistent game ready to resume
	    			sync(mainMenu);
				}
			}
		}
    	else if(TheGame.getInstance().isShown()) {
    		if(TheGame.getInstance().getEvent()==Const.NOTIFY_EXIT_GAME) {
    			TheGame.getInstance().destroyGame();
    			// Save game state
    			if(!TheGame.getInstance().isGameOver()) {
    				GameStore.setGameState(TheGame.getInstance().toString());
    			}
    			// Display the menu
    			Display.getDisplay(this).setCurrent(mainMenu);
    			sync(mainMenu);
    		}
    		else if(TheGame.getInstance().getEvent()==Const.NOTIFY_GAME_OVER) {
    			// Clean up game state
    			GameStore.setGameState("");
    			TheGame.getInstance().destroyGame();
    			// Check for highscore
    			int score;
    			// A result of -1 means the score does not qualify. Any other value is passed on to
    			// paintEnterName.
    			if((score=GameStore.isHighscore(TheGame.getInstance().getScore()))!=-1) {
    				// Display the highscore screen
    				HighscoreCanvas.getInstance().paintEnterName(score);
        			Display.getDisplay(this).setCurrent(HighscoreCanvas.getInstance());
        			sync(HighscoreCanvas.getInstance());
    			}
    			else {
    				// Keep waiting on the game canvas
        			sync(TheGame.getInstance());	
    			}
    		}
    	}
    	else if(HighscoreCanvas.getInstance().isShown()) {
    		Display.getDisplay(this).setCurrent(mainMenu);
    		sync(mainMenu);
    	}
    }
    /**
     * Only the latest object is kept. Each call starts its own thread, and that thread takes
     * whatever obj holds when it starts, then locks and waits on that object.
     */
    public void sync(Object obj) {
    	this.obj=obj;
    	Thread thread = new Thread(this);
    	thread.start();
    }
    public void run() {
    	Object obj=this.obj;
    	// wait() requires holding obj's monitor.
    	synchronized (obj) {
    		try {
    			obj.wait();
    			verifyDisplay();
    		}
    		catch (InterruptedException e) {}
		}
    }
}
