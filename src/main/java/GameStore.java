import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the saved game and the top list in two record stores, each in its record 1. A store is
 * opened when first needed and stays open until closeAllStores.
 */
public class GameStore {
	private static RecordStore gameStore = null;
	private static RecordStore highscoreStore = null;

	/**
	 * The saved game as TheGame.toString() wrote it, or "" when none is saved.
	 */
	public static String getGameState() {
		try {
			byte[] data = read(gameStore());
			return (data == null) ? "" : new String(data);
		}
		catch (RecordStoreException e) {
			throw new RuntimeException("Unable to read the game: " + e);
		}
	}
	/**
	 * Replaces the saved game. "" clears it.
	 */
	public static void setGameState(String state) {
		try {
			write(gameStore(), state.getBytes());
		}
		catch (RecordStoreException e) {
			throw new RuntimeException("Unable to save the game: " + e);
		}
	}
	/**
	 * The row, 0 being the best, that this score takes in the list, or -1 when it does not beat
	 * the last row. A score equal to a stored one goes below it.
	 */
	public static int isHighscore(int score) {
		return row(readHighscores(), score);
	}
	/**
	 * Puts the entry at the row isHighscore gives, moving the lower rows down and dropping the
	 * last.
	 */
	public static void setHighScore(int level, int score, String name) {
		HighscoreItem[] items = readHighscores();
		int row = row(items, score);
		if(row == -1) {
			return;
		}
		for(int i = items.length - 1; i > row; i--) {
			items[i] = items[i - 1];
		}
		items[row] = new HighscoreItem(name, score, level);
		writeHighscores(items);
	}
	public static HighscoreItem getHighscore(int i) {
		return readHighscores()[i];
	}
	public static void deleteHighscore() {
		HighscoreItem[] items = new HighscoreItem[Const.NO_HIGHSCORE];
		for(int i = 0; i < items.length; i++) {
			items[i] = new HighscoreItem("", 0, 0);
		}
		writeHighscores(items);
	}
	public static void closeAllStores() {
		try {
			if(gameStore != null) {
				gameStore.closeRecordStore();
			}
			if(highscoreStore != null) {
				highscoreStore.closeRecordStore();
			}
		}
		catch (RecordStoreException e) {
			System.out.println(e.toString());
		}
		gameStore = null;
		highscoreStore = null;
	}
	private static int row(HighscoreItem[] items, int score) {
		for(int i = 0; i < items.length; i++) {
			if(score > items[i].score) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Empty rows are filled in with the name "" and the score 0.
	 */
	private static HighscoreItem[] readHighscores() {
		HighscoreItem[] items = new HighscoreItem[Const.NO_HIGHSCORE];
		try {
			byte[] data = read(highscoreStore());
			DataInputStream in = (data == null) ? null : new DataInputStream(new ByteArrayInputStream(data));
			for(int i = 0; i < items.length; i++) {
				items[i] = (in == null) ? new HighscoreItem("", 0, 0)
						: new HighscoreItem(in.readUTF(), in.readInt(), in.readInt());
			}
		}
		catch (RecordStoreException e) {
			throw new RuntimeException("Unable to read the highscores: " + e);
		}
		catch (IOException e) {
			throw new RuntimeException("Unable to read the highscores: " + e);
		}
		return items;
	}
	private static void writeHighscores(HighscoreItem[] items) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(int i = 0; i < items.length; i++) {
				out.writeUTF(items[i].name);
				out.writeInt(items[i].score);
				out.writeInt(items[i].level);
			}
			write(highscoreStore(), bytes.toByteArray());
		}
		catch (RecordStoreException e) {
			throw new RuntimeException("Unable to save the highscores: " + e);
		}
		catch (IOException e) {
			throw new RuntimeException("Unable to save the highscores: " + e);
		}
	}
	private static RecordStore gameStore() throws RecordStoreException {
		if(gameStore == null) {
			gameStore = RecordStore.openRecordStore("game", true);
		}
		return gameStore;
	}
	private static RecordStore highscoreStore() throws RecordStoreException {
		if(highscoreStore == null) {
			highscoreStore = RecordStore.openRecordStore("highscore", true);
		}
		return highscoreStore;
	}
	/**
	 * Record 1, or null when it is missing or empty.
	 */
	private static byte[] read(RecordStore store) throws RecordStoreException {
		return (store.getNumRecords() == 0) ? null : store.getRecord(1);
	}
	private static void write(RecordStore store, byte[] data) throws RecordStoreException {
		if(store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		}
		else {
			store.setRecord(1, data, 0, data.length);
		}
	}
}
