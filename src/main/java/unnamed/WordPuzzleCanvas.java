package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import zenravo.Zenravo;

/**
 * The game board. Phase 0 shows the title, phase 1 the game: a rack of 7 letters and a joker
 * above a row of 8 cells, where the player lays a word with keys 2/4/6/8, 5, 1 and checks it
 * with 0. Three words make a round. Drawing goes to an off-screen image: needsRefresh clears
 * it, redraw draws the board again.
 */
public class WordPuzzleCanvas extends FullCanvas {

	public static boolean exitRequested = false;

	public int initRequested = 0, searchState = 0, phase = 0, score = 0, lastScore = 0,
			waitStep = 0, fillPos = 0;
	public boolean needsRefresh = true, redraw = true, rowFull = false, vibrate = true,
			soundOn = true;
	public String scoreText = "";
	public Sound currentSound;

	private static final int RACK_SIZE = 8, ROW_SIZE = 8, WORDS_PER_ROUND = 3;
	private static final char JOKER = '*';
	private static final String LETTERS = "ABCDEFGHIJKLMNOPRSTUVYZ";
	private static final int[] VALUES = { 1, 3, 4, 3, 1, 7, 5, 5, 1, 10, 1, 1, 2, 1, 2, 5, 1, 2, 1,
			2, 7, 3, 4 };
	// Drawn letters come from this bag, so common letters come more often.
	private static final String BAG = "AAAAAAAAAAAAEEEEEEEEEIIIIIIIIIINNNNNNRRRRRRLLLLLKKKKKDDDDMMMUUUUYYYTTTTSSSSBBOOOZGGCCHPVFJ";
	// Letters laid on the cells of the row count this many times.
	private static final int[] MULTIPLIERS = { 1, 2, 1, 1, 4, 1, 2, 1 };
	private static final int BACKGROUND = 0x003366, TEXT = 0xFFFFFF;

	private Zenravo midlet;
	private GameUtils utils;
	private RepaintLoop loop;
	private Image titleImage, tileImage, buffer;
	private Vector words = new Vector(), foundWords = new Vector();

	private char[] rack = new char[RACK_SIZE];
	private boolean[] used = new boolean[RACK_SIZE];
	// For each cell of the row, the rack slot of the letter laid there, or -1.
	private int[] row = new int[ROW_SIZE];
	private int cursorRow = 0, cursorCol = 0, held = -1, wordCount = 0;
	private char jokerLetter = 0;

	public WordPuzzleCanvas(Zenravo midlet) {
		this.midlet = midlet;
		utils = new GameUtils(this);
		loadWords();
		reloadResources();
		loop = new RepaintLoop(this);
		loop.thread = new Thread(loop);
		loop.thread.start();
	}

	private void loadWords() {
		try {
			InputStream in = getClass().getResourceAsStream("/kelimeler.txt");
			StringBuffer word = new StringBuffer();
			int ch;
			while ((ch = in.read()) != -1) {
				if (ch == '\n') {
					words.addElement(word.toString());
					word.setLength(0);
				} else if (ch != '\r') {
					word.append((char) ch);
				}
			}
			in.close();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

	public void reloadResources() {
		if (titleImage == null)
			titleImage = utils.loadImage("baslik.png");
		if (tileImage == null)
			tileImage = utils.loadImage("tas.png");
	}

	public void releaseResources() {
		titleImage = null;
		tileImage = null;
		buffer = null;
	}

	public void restartGame() {
		nextRound();
	}

	public void resetState() {
		exitRequested = false;
		cursorRow = 0;
		cursorCol = 0;
		waitStep = 0;
	}

	public void resume() {
		loop.paused = false;
		redraw = true;
	}

	protected void showNotify() {
		resume();
	}

	private void nextRound() {
		foundWords.removeAllElements();
		jokerLetter = 0;
		wordCount = 0;
		initRound();
	}

	/**
	 * Deals 7 letters and the joker for the round and empties the row.
	 */
	public void initRound() {
		for (int i = 0; i < RACK_SIZE - 1; i++) {
			rack[i] = BAG.charAt(utils.randomRange(0, BAG.length()));
		}
		rack[RACK_SIZE - 1] = JOKER;
		takeBack();
	}

	private void takeBack() {
		for (int i = 0; i < ROW_SIZE; i++) {
			row[i] = -1;
		}
		for (int i = 0; i < RACK_SIZE; i++) {
			used[i] = false;
		}
		held = -1;
		fillPos = 0;
		rowFull = false;
	}

	private char rackLetter(int slot) {
		return (rack[slot] == JOKER && jokerLetter != 0) ? jokerLetter : rack[slot];
	}

	protected void keyPressed(int keyCode) {
		if (phase == 0) {
			midlet.menuScreen.showScreen(midlet.display, 0);
			return;
		}
		switch (keyCode) {
		case KEY_SOFTKEY1:
			exitRequested = true;
			loop.paused = true;
			midlet.menuScreen.showScreen(midlet.display, 0);
			return;
		case KEY_NUM2:
			cursorRow = 0;
			break;
		case KEY_NUM8:
			cursorRow = 1;
			break;
		case KEY_NUM4:
			if (cursorCol > 0)
				cursorCol--;
			break;
		case KEY_NUM6:
			if (cursorCol < ROW_SIZE - 1)
				cursorCol++;
			break;
		case KEY_NUM5:
			if (cursorRow == 0) {
				if (!used[cursorCol])
					held = cursorCol;
			} else if (held >= 0 && row[cursorCol] < 0 && !rowFull) {
				row[cursorCol] = held;
				used[held] = true;
				held = -1;
				fillPos++;
				rowFull = fillPos == ROW_SIZE;
			}
			break;
		case KEY_NUM1:
			takeBack();
			break;
		case KEY_NUM0:
			checkWord();
			break;
		}
		redraw = true;
	}

	/**
	 * The letters of the row, read left to right, must stand without a gap and make a listed
	 * word that this round has not had yet. Either way they go back to the rack.
	 */
	private void checkWord() {
		int first = -1, last = -1;
		for (int i = 0; i < ROW_SIZE; i++) {
			if (row[i] >= 0) {
				if (first < 0)
					first = i;
				last = i;
			}
		}
		if (fillPos < 2 || last - first + 1 != fillPos) {
			refuse("Harfleri bosluksuz dizin");
			return;
		}
		StringBuffer laid = new StringBuffer();
		int points = 0;
		for (int i = first; i <= last; i++) {
			char letter = rackLetter(row[i]);
			laid.append(letter);
			if (rack[row[i]] != JOKER)
				points += VALUES[LETTERS.indexOf(letter)] * MULTIPLIERS[i];
		}
		String word = findWord(laid.toString());
		if (word == null) {
			refuse(laid + " gecersiz kelime");
		} else if (foundWords.contains(word)) {
			refuse(word + " zaten bulundu");
		} else {
			int joker = laid.toString().indexOf(JOKER);
			if (joker >= 0)
				jokerLetter = word.charAt(joker);
			foundWords.addElement(word);
			score += points;
			lastScore = points;
			scoreText = word + " +" + points;
			if (soundOn) {
				currentSound = new Sound(1200, 150);
				currentSound.play(1);
			}
			if (++wordCount == WORDS_PER_ROUND) {
				nextRound();
				scoreText += " Yeni tur!";
				return;
			}
		}
		takeBack();
	}

	private void refuse(String message) {
		scoreText = message;
		if (vibrate)
			Display.getDisplay(midlet).vibrate(300);
		takeBack();
	}

	/**
	 * Returns the listed word that the letters make, the joker standing for the first letter
	 * that fits, or null.
	 */
	private String findWord(String letters) {
		if (letters.indexOf(JOKER) < 0)
			return words.contains(letters) ? letters : null;
		for (int i = 0; i < LETTERS.length(); i++) {
			String word = letters.replace(JOKER, LETTERS.charAt(i));
			if (words.contains(word))
				return word;
		}
		return null;
	}

	/**
	 * The longest listed word, not yet found this round, that the rack's letters can make.
	 */
	private String suggestWord() {
		String best = null;
		for (int i = 0; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			if ((best == null || word.length() > best.length()) && !foundWords.contains(word)
					&& canMake(word))
				best = word;
		}
		return best;
	}

	private boolean canMake(String word) {
		boolean[] taken = new boolean[RACK_SIZE];
		for (int i = 0; i < word.length(); i++) {
			char letter = word.charAt(i);
			int slot = 0;
			// The joker is the last slot, so it is taken only when no letter fits.
			while (slot < RACK_SIZE && (taken[slot] || (rack[slot] != letter
					&& (rack[slot] != JOKER || (jokerLetter != 0 && jokerLetter != letter)))))
				slot++;
			if (slot == RACK_SIZE)
				return false;
			taken[slot] = true;
		}
		return true;
	}

	protected void paint(Graphics g) {
		// Step 1 puts the wait message on the screen; the search runs on the next paint.
		if (waitStep == 2 && searchState == 1) {
			String word = suggestWord();
			scoreText = (word != null) ? "Oneri: " + word : "Kelime bulunamadi";
			searchState = 2;
			waitStep = 0;
			redraw = true;
		}
		if (waitStep == 1) {
			scoreText = "Kelime araniyor, bekleyin...";
			waitStep = 2;
			redraw = true;
		}
		if (buffer == null) {
			buffer = Image.createImage(getWidth(), getHeight());
			needsRefresh = true;
		}
		Graphics bg = buffer.getGraphics();
		if (needsRefresh) {
			needsRefresh = false;
			redraw = true;
			bg.setColor(BACKGROUND);
			bg.fillRect(0, 0, getWidth(), getHeight());
			if (phase == 0)
				drawTitle(bg);
		}
		if (redraw) {
			redraw = false;
			if (phase == 1)
				drawBoard(bg);
		}
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawTitle(Graphics g) {
		int w = getWidth(), h = getHeight();
		if (titleImage != null)
			g.drawImage(titleImage, w / 2, h / 3, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(TEXT);
		g.drawString(midlet.appName, w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Bir tusa basiniz", w / 2, h * 3 / 4, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawBoard(Graphics g) {
		int w = getWidth(), h = getHeight(), cell = w / ROW_SIZE;
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, w, h / 4);
		g.fillRect(0, h * 3 / 4, w, h / 4);
		g.setColor(TEXT);
		g.drawString("Puan: " + score + " (+" + lastScore + ")", 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(wordCount + "/" + WORDS_PER_ROUND, w - 2, 2, Graphics.TOP | Graphics.RIGHT);
		g.drawString(scoreText, w / 2, h * 3 / 4, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < RACK_SIZE; i++) {
			drawCell(g, i * cell, h / 4, cell, used[i] ? ' ' : rackLetter(i),
					rack[i] == JOKER ? 0xFFCC66 : 0xFFFFCC, held == i, cursorRow == 0 && cursorCol == i);
		}
		for (int i = 0; i < ROW_SIZE; i++) {
			int color = (MULTIPLIERS[i] == 4) ? 0xFF6666 : (MULTIPLIERS[i] == 2) ? 0x66CCFF : 0xDDDDDD;
			drawCell(g, i * cell, h / 2, cell, (row[i] < 0) ? ' ' : rackLetter(row[i]), color, false,
					cursorRow == 1 && cursorCol == i);
		}
	}

	private void drawCell(Graphics g, int x, int y, int size, char letter, int color,
			boolean picked, boolean cursor) {
		g.setColor(color);
		g.fillRect(x + 1, y + 1, size - 2, size - 2);
		if (letter != ' ') {
			if (tileImage != null)
				g.drawImage(tileImage, x + size / 2, y + size / 2, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(picked ? 0xCC0000 : 0x000000);
			g.drawChar(letter, x + size / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(cursor ? 0xFFFF00 : BACKGROUND);
		g.drawRect(x, y, size - 1, size - 1);
	}
}
