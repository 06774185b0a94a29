/**
 * One row of the top list. An empty row has the name "" and the score 0.
 */
public class HighscoreItem {
	String name;
	int score;
	int level;

	public HighscoreItem(String name, int score, int level) {
		this.name = name;
		this.score = score;
		this.level = level;
	}
}
