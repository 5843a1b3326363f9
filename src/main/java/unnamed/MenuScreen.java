/*
 * Builds the game's LCDUI menu screens and handles their commands. showScreen stores the requested
 * menu type, builds a new List (or a Form for help and about) whose entries depend on canvas state
 * flags, registers this object as listener and makes the screen current. commandAction finds the
 * chosen entry by comparing its string with the static labels. It then either changes canvas
 * fields and shows the canvas, or calls showScreen again with another type. The list and menuType
 * fields are shared by both methods, so commandAction always acts on the screen built last.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import zenravo.Zenravo;

public class MenuScreen implements CommandListener {

	/**
	 * Gives access to the display and to mainCanvas, whose fields hold the game and settings state
	 * read and written here.
	 */
	private Zenravo midlet;
	/**
	 * Rebuilt on every showScreen call; commandAction reads its selection, so it must belong to
	 * the screen currently shown.
	 */
	private List list;
	private Form form;

	/**
	 * Type passed to the last showScreen call; the back, OK and menu handlers branch on it to
	 * decide which list's selection to apply.
	 */
	private int menuType;

	private Command backCommand, sendCommand, menuCommand, okCommand;
	private StringItem textItem;
	/**
	 * commandAction matches entries with ==, so the same static String objects must be both
	 * appended to lists and used in the comparisons.
	 */
	private static String newGameLabel = "Yeni Oyun",
	continueLabel = "Devam Et", newLetterLabel = "Yeni Harf", 
	suggestWordLabel = "Kelime Oner", jokerLabel = "Joker",
	bestScoresLabel = "En Iyiler", 
	helpLabel = "Yardim", aboutLabel = "Hakkinda",
	exitLabel = "Kapat", settingsLabel = "Ayarlar",
	soundSettingsLabel = "Ses Ayarlari", enterMelodyLabel=" Melodi Gir",
	gameSettingsLabel = "Oyun Ayarlari",
	autoShotLabel = "Oto Atis", autoShotAltLabel = "Oto Atis",
	vibrationLabel = "Titresim Acik", musicOnLabel = "Muzik Acik",
	effectsOnLabel = "Efekt Acik", finishGameLabel = "Oyunu Bitir",
	silentLabel = "Sessiz";

	/**
	 * While true, choosing the new game entry does nothing; every other entry still works.
	 */
	public boolean selectionLocked = false;

	public MenuScreen(Zenravo midlet) {
		this.midlet = midlet;

		backCommand = new Command("Geri", Command.BACK, 1);
		sendCommand = new Command("GONDER!", Command.SCREEN, 1);
		menuCommand = new Command("MENU", Command.BACK, 1);
		okCommand = new Command("Tamam", Command.SCREEN, 1);
	}

	public void showScreen(Display disp, int type) {
		System.gc();
		menuType = type;

		list = new List("Oyun", List.IMPLICIT);
		list.setCommandListener(this);

		for (int i = 0, len = list.size(); i < len; i++) {
			list.delete(0);
		}

		// Type 0 is the main menu. Continue and finish appear only while exitRequested marks a
		// paused game. Joker also needs initRequested or searchState to still be 0. Best scores
		// and about appear only when no game is paused.
		switch (type) {
		case 0:
			list.append(newGameLabel, null);
			if (WordPuzzleCanvas.exitRequested) {
				list.append(continueLabel, null);
			}
			if (WordPuzzleCanvas.exitRequested) {
				list.append(finishGameLabel, null);
			}
			list.append(settingsLabel, null);
			if (WordPuzzleCanvas.exitRequested
					&& (midlet.mainCanvas.initRequested == 0 || midlet.mainCanvas.searchState == 0)) {
				list.append(jokerLabel, null);

			}
			if (!WordPuzzleCanvas.exitRequested) {
				list.append(bestScoresLabel, null);
				list.append(aboutLabel, null);
			}
			list.append(helpLabel, null);

			// Example: with a paused game the list starts new game, continue, so index 1 is
			// continue and gets preselected; otherwise index 1 is settings and index 0 is
			// selected.
			if (list.getString(1) == continueLabel) {
				list.setSelectedIndex(1, true);
			} else {
				list.setSelectedIndex(0, true);
			}

			// Appended after the selection step so exit is always the last entry.
			list.append(exitLabel, null);

			break;

		// Help and about show a Form with only a back command and return early, so the list built
		// above is never made current for these types.
		case 2: //help
			form = new Form("YARDIM");
			textItem = new StringItem(
					null,
					" Sozcuk Avi kelime bilginizi olcebileceginiz, eglendirici ve ogretici bir oyun. Her turda rastgele secilmis 7 harf ve 1 joker hakkinizi kullanarak 3 kelime bulmaniz gerekiyor "
					+ "2,4,6,8 tuslari ile harf tahtasinda hareket edebilir, 5 tusuyla harf secip tekrar 5 tusu ile istenilen yere birakabilirsiniz. 1 tusu ile onceden koyulmus harfleri geri alabilirsiniz. "
					+ "Degisik renkli karelerdeki harflerin puanlari 2 veya 4 ile carpilacaktir. Bir tur boyunca ayni jokeri kullanmalisiniz. "
					+ "Kelime bulamadiginiz zaman menuden, 'Kelime Oner' veya 'Yeni Harf Secimi' jokerlerini birer kez olmak uzere kullanabilirsiniz. "
					+ "Oyunumuzun ilerideki versiyonlarinda gormek istediginiz kelimeleri veya hatalari lutfen bize destek@studio.example adresinden bildiriniz. "
					+ "Tesekkurler, iyi eglenceler.\n\n" + " 2004 studio.example "
					+ "Tum haklari saklidir.");

			form.append(textItem);

			form.addCommand(backCommand);
			form.setCommandListener(this);

			disp.setCurrent(form);
			return;

		case 3: // about
			form = new Form("HAKKINDA");
			textItem = new StringItem(null,
					"SOZCUK AVI\n2004 studio.example\n\n"
							+ "Yapim: Yapimci Ekip\n\n"
							+ "Dagitim: Dagitim Firmasi\n\n"
							+ "Daha fazla bilgi icin portal.example ya da studio.example adresine basvurabilirsiniz. Tesekkurler");

			form.append(textItem);

			form.addCommand(backCommand);
			form.setCommandListener(this);

			disp.setCurrent(form);
			return;

		case 4: //settings

			list = null;
			list = new List("Ayarlar", List.IMPLICIT);

			list.append(soundSettingsLabel, null);

			list.append(gameSettingsLabel, null);

			list.addCommand(backCommand);
			list.setCommandListener(this);

			break;

		case 5: //oyun ayarlari

			list = null;
			list = new List("Oyun Ayarlari", List.MULTIPLE);
			list.append(vibrationLabel, null);

			// The checkbox mirrors the current vibrate flag; the new value is stored only when
			// back is pressed.
			list.setSelectedIndex(0, midlet.mainCanvas.vibrate);

			list.addCommand(backCommand);
			list.setCommandListener(this);

			break;

		case 6: //ses ayarlari		
			// Index 0 means music on and index 1 means silent; the back handler relies on this
			// order.
			list = new List("Ses Ayarlari", List.EXCLUSIVE);
			list.append(musicOnLabel, null);
			list.append(silentLabel, null);

			list.addCommand(backCommand);
			list.setCommandListener(this);

			list.setSelectedIndex(midlet.mainCanvas.soundOn ? 0 : 1, true);

			break;

		// Each joker is listed only while its flag is still 0. Example: with initRequested 1 and
		// searchState 0, the only entry, at index 0, is suggest word.
		case 9: //joker

			list = null;
			list = new List("Joker", List.IMPLICIT);
			if (midlet.mainCanvas.initRequested == 0) {
				list.append(newLetterLabel, null);
			}
			if (midlet.mainCanvas.searchState == 0) {
				list.append(suggestWordLabel, null);
			}

			list.addCommand(okCommand);
			list.addCommand(backCommand);
			list.setCommandListener(this);

			break;
		}

		disp.setCurrent(list);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			if (list.getString(list.getSelectedIndex()) == newGameLabel
					&& !selectionLocked) {
				// Starting a new game resets the canvas, reloads its resources, clears text and
				// both scores, clears both joker flags and sets phase 1 before showing the canvas.
				midlet.mainCanvas.restartGame();
				System.gc();
				midlet.mainCanvas.reloadResources();
				midlet.mainCanvas.scoreText = "";
				midlet.mainCanvas.resetState();
				midlet.mainCanvas.initRequested = 0;
				midlet.mainCanvas.searchState = 0;
				midlet.mainCanvas.phase = 1;

				midlet.mainCanvas.score = 0;
				midlet.mainCanvas.lastScore = 0;
				midlet.mainCanvas.needsRefresh = true;
				System.gc();
				midlet.display.setCurrent(midlet.mainCanvas);
			} else if (list.getString(list.getSelectedIndex()) == jokerLabel) {
				showScreen(Display.getDisplay(midlet), 9);
			} else if (list.getString(list.getSelectedIndex()) == continueLabel) {
				// Resumes the paused game and clears the pause flag so the main menu no longer
				// offers continue.
				midlet.mainCanvas.resume();
				WordPuzzleCanvas.exitRequested = false;
				Display.getDisplay(midlet).setCurrent(midlet.mainCanvas);
			} else if (list.getString(list.getSelectedIndex()) == settingsLabel) {
				showScreen(Display.getDisplay(midlet), 4);
			} else if (list.getString(list.getSelectedIndex()) == aboutLabel) {
				showScreen(Display.getDisplay(midlet), 3);
			} else if (list.getString(list.getSelectedIndex()) == helpLabel) {
				showScreen(Display.getDisplay(midlet), 2);
			} else if (list.getString(list.getSelectedIndex()) == bestScoresLabel) {
				midlet.openBestScores(list, false);
			} else if (list.getString(list.getSelectedIndex()) == finishGameLabel) {
				// Clears the pause flag, then opens score entry if checkScore accepts the score,
				// otherwise the main menu. In both cases it then resumes the canvas and releases
				// its resources.
				WordPuzzleCanvas.exitRequested = false;
				if (midlet.checkScore(midlet.mainCanvas.score)) {
					midlet.openScoreEntry(midlet.mainCanvas.score);
				} else {
					showScreen(Display.getDisplay(midlet), 0);
				}
				midlet.mainCanvas.resume();
				midlet.mainCanvas.releaseResources();
				System.gc();
			} else if (list.getString(list.getSelectedIndex()) == exitLabel) {
				midlet.exitApp();
			} else if (list.getString(list.getSelectedIndex()) == gameSettingsLabel) {
				showScreen(Display.getDisplay(midlet), 5);
			} else if (list.getString(list.getSelectedIndex()) == soundSettingsLabel) {
				showScreen(Display.getDisplay(midlet), 6);
			} else if (list.getString(list.getSelectedIndex()) == silentLabel) {
				// Turning sound off also stops and drops any sound that is playing.
				midlet.mainCanvas.soundOn = false;
				if (midlet.mainCanvas.currentSound != null) {
					midlet.mainCanvas.currentSound.stop();
					midlet.mainCanvas.currentSound = null;
				}
			} else if (list.getString(list.getSelectedIndex()) == musicOnLabel) {
				midlet.mainCanvas.soundOn = true;
			} else {
				list.getString(list.getSelectedIndex());
			}

		}

		// Back applies the settings list's current selection to the canvas, then always returns to
		// the main menu.
		if (c == backCommand) {
			if (menuType == 5) // oyunayari
			{
				midlet.mainCanvas.vibrate = list.isSelected(0); // true or false
			}
			if (menuType == 6) // seslerayari
			{
				if (list.isSelected(0) == true) {
					midlet.mainCanvas.soundOn = true;
				} else if (list.isSelected(1) == true) {
					midlet.mainCanvas.soundOn = false;
					if (midlet.mainCanvas.currentSound != null) {
						midlet.mainCanvas.currentSound.stop();
						midlet.mainCanvas.currentSound = null;
					}
				}
			}
			showScreen(Display.getDisplay(midlet), 0);
		}

		// Index 0 is new letter only if that entry was listed. Example: initRequested 1 means
		// index 0 is suggest word, so it gets the same handling as index 1.
		if (c == okCommand && menuType == 9) //joker
		{
			if (list.isSelected(0) == true) {
				if (midlet.mainCanvas.initRequested == 1) {
					WordPuzzleCanvas.exitRequested = false;
					midlet.mainCanvas.redraw = true;
					midlet.mainCanvas.searchState = 1;
					midlet.mainCanvas.waitStep = 1;
					Display.getDisplay(midlet).setCurrent(midlet.mainCanvas);
				} else {
					WordPuzzleCanvas.exitRequested = false;
					// New letter clears the fill position and row flag, marks the joker used with
					// initRequested 1 and starts a new round through initRound.
					midlet.mainCanvas.fillPos = 0;
					midlet.mainCanvas.rowFull = false;
					midlet.mainCanvas.needsRefresh = true;
					midlet.mainCanvas.redraw = true;
					midlet.mainCanvas.initRequested = 1;
					midlet.mainCanvas.initRound();

					Display.getDisplay(midlet).setCurrent(midlet.mainCanvas);
				}
			} else if (list.isSelected(1) == true) {
				// Index 1 exists only when both jokers were listed, so it is always suggest word.
				WordPuzzleCanvas.exitRequested = false;
				midlet.mainCanvas.redraw = true;
				midlet.mainCanvas.searchState = 1;
				midlet.mainCanvas.waitStep = 1;
				Display.getDisplay(midlet).setCurrent(midlet.mainCanvas);
			}
		}

		// The menu command zeroes both scores when it comes from menu type 8, then returns to the
		// main menu.
		if (c == menuCommand) {
			if (menuType == 8) {
				midlet.mainCanvas.score = 0;
				midlet.mainCanvas.lastScore = 0;
			}
			showScreen(midlet.display, 0);
		}
	}
}
