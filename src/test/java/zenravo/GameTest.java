package zenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import standin.StandIns;
import unnamed.RepaintLoop;
import unnamed.WordPuzzleCanvas;

/** The game's jobs, played through Zenravo in MicroEmulator's Headless. */
public class GameTest {
	/**
	 * The digit codes are the characters '0' to '8', which MIDP uses for its KEY_NUM codes; -6
	 * matches FullCanvas.KEY_SOFTKEY1, which leaves the game for the menu.
	 */
	private static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54,
			KEY_8 = 56, SOFT_LEFT = -6;
	private static final String MAIN_MENU = "Yeni Oyun, Ayarlar, En Iyiler, Hakkinda, Yardim, Kapat";

	private Phone phone;
	private Zenravo game;
	private WordPuzzleCanvas canvas;
	/**
	 * Set only by tests that call the score server, so stop checks it for null.
	 */
	private HttpServer server;

	@Before
	public void start() throws Exception {
		phone = new Phone("zenravo.Zenravo", "memory");
		game = (Zenravo) phone.midlet;
		canvas = game.mainCanvas;
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	private List menu() throws Exception {
		phone.keys(SOFT_LEFT);
		return (List) phone.screen("Oyun");
	}

	private void newGame() throws Exception {
		menu();
		phone.select("Yeni Oyun");
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return phone.current() == canvas;
			}
		});
	}

	private void deal(String letters) throws Exception {
		// Writes eight letters into the canvas's own rack array in place; used and row are
		// untouched, so deal before laying letters, and give at least eight characters or getChars
		// throws.
		letters.getChars(0, 8, (char[]) Phone.field(canvas, "rack"), 0);
	}

	/**
	 * Eight presses of 4 reach column 0 from any column, since the cursor stops at 0 and the row
	 * has eight cells; the 6 presses then count from there.
	 */
	private void move(int column) throws Exception {
		for (int i = 0; i < 8; i++)
			phone.keys(KEY_4);
		for (int i = 0; i < column; i++)
			phone.keys(KEY_6);
	}

	/** Picks the letter in the rack's slot with 5 and drops it on the row's cell with 5. */
	private void lay(int slot, int cell) throws Exception {
		phone.keys(KEY_2);
		move(slot);
		// 5 picks the slot while the cursor is on the rack, and 8 drops to the row without
		// changing the column, so the cursor must be moved again to the target cell.
		phone.keys(KEY_5, KEY_8);
		move(cell);
		phone.keys(KEY_5);
	}

	/** Lays the slots' letters from the row's first cell on and checks the word with 0. */
	private void play(int... slots) throws Exception {
		// Slot i goes to cell i, so each played word starts at cell 0; with "KALEMOT*", play(1, 6)
		// lays A on cell 0 (x1) and T on cell 1 (x2).
		for (int i = 0; i < slots.length; i++)
			lay(slots[i], i);
		phone.keys(KEY_0);
	}

	@Test
	public void titleOpensTheMainMenu() throws Exception {
		assertEquals(canvas, phone.current());
		phone.keys(KEY_5);
		assertEquals(MAIN_MENU, Phone.labels((List) phone.screen("Oyun")));
	}

	@Test
	public void newGameDealsLettersAndScoresAWordOnTheSquares() throws Exception {
		newGame();
		char[] rack = (char[]) Phone.field(canvas, "rack");
		for (int i = 0; i < 7; i++)
			assertTrue("ABCDEFGHIJKLMNOPRSTUVYZ".indexOf(rack[i]) >= 0);
		assertEquals('*', rack[7]);

		deal("KALEMOT*");
		lay(0, 0);
		lay(1, 1);
		// Key 1 returns both laid letters to the rack, which is why the five-letter word below can
		// reuse slots 0 and 1.
		phone.keys(KEY_1);
		assertEquals(0, canvas.fillPos);
		// A on the x2 cell, M on the x4 cell: 1 + 2 + 1 + 1 + 8
		play(0, 1, 2, 3, 4);
		assertEquals("KALEM +13", canvas.scoreText);
		assertEquals(13, canvas.score);
		assertEquals(13, canvas.lastScore);
		assertNotNull(canvas.currentSound);
		assertEquals(0, canvas.fillPos);
	}

	@Test
	public void refusedWordsScoreNothing() throws Exception {
		newGame();
		deal("KALEMOT*");
		play(0, 1);
		assertEquals("KA gecersiz kelime", canvas.scoreText);
		// A on cell 0 and T on cell 2 span three cells with two letters, so the gap check refuses
		// them.
		lay(1, 0);
		lay(6, 2);
		phone.keys(KEY_0);
		assertEquals("Harfleri bosluksuz dizin", canvas.scoreText);
		play(1, 6);
		// A counts 1 on the x1 cell and T counts 1 twice on the x2 cell: 1 + 2 = 3.
		assertEquals("AT +3", canvas.scoreText);
		play(1, 6);
		assertEquals("AT zaten bulundu", canvas.scoreText);
		assertEquals(3, canvas.score);
		assertEquals(0, canvas.fillPos);
	}

	@Test
	public void jokerKeepsItsLetterUntilTheThirdWordEndsTheRound() throws Exception {
		newGame();
		deal("KLBTMNR*");
		// K, joker, L: the joker takes the first letter that makes a listed word, A here, and
		// scores nothing, so only K and L count, 1 + 1; the joker then stays A for the round.
		play(0, 7, 1);
		assertEquals("KAL +2", canvas.scoreText);
		// With the joker fixed at A, B and the joker read BA, which the list refuses.
		play(2, 7);
		assertEquals("BA gecersiz kelime", canvas.scoreText);
		play(7, 3);
		assertEquals("AT +2", canvas.scoreText);
		// The third word ends the round, which deals a new rack and frees the joker's letter, so
		// the total is 2 + 2 + 2.
		play(7, 5);
		assertEquals("AN +2 Yeni tur!", canvas.scoreText);
		assertEquals(6, canvas.score);

		deal("KLBTMNR*");
		// The freed joker takes the first letter that fits after B, giving BU; B counts 3 on the
		// x1 cell and the joker nothing.
		play(2, 7);
		assertEquals("BU +3", canvas.scoreText);
	}

	@Test
	public void leavingForTheMenuKeepsTheBoardForDevamEt() throws Exception {
		newGame();
		deal("KALEMOT*");
		lay(1, 0);
		lay(6, 1);
		// Leaving pauses the repaint loop, and the row still holds A and T after Devam Et, so key
		// 0 alone scores them.
		assertEquals("Yeni Oyun, Devam Et, Oyunu Bitir, Ayarlar, Joker, Yardim, Kapat", Phone.labels(menu()));
		RepaintLoop loop = (RepaintLoop) Phone.field(canvas, "loop");
		assertTrue(loop.paused);
		phone.select("Devam Et");
		assertEquals(canvas, phone.current());
		assertFalse(loop.paused);
		phone.keys(KEY_0);
		assertEquals("AT +3", canvas.scoreText);
	}

	private void joker(String name) throws Exception {
		menu();
		phone.select("Joker");
		List jokers = (List) phone.screen("Joker");
		jokers.setSelectedIndex(Phone.indexOf(jokers, name), true);
		phone.command("Tamam");
	}

	/**
	 * Polls because the suggestion text is written by the canvas's paint, which runs the search
	 * one paint after showing the wait message.
	 */
	private void waitForCanvasText(final String text) throws Exception {
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(canvas.scoreText);
			}
		});
	}

	@Test
	public void eachJokerOnceAGame() throws Exception {
		newGame();
		deal("ZZZZZZZ*");
		joker("Kelime Oner");
		// Seven Z's and a free joker make AZ, with the joker standing for A.
		waitForCanvasText("Oneri: AZ");
		joker("Yeni Harf");
		assertFalse("ZZZZZZZ*".equals(new String((char[]) Phone.field(canvas, "rack"))));
		// With both jokers used, the menu no longer offers Joker.
		assertFalse(Phone.labels(menu()).contains("Joker"));

		phone.select("Yeni Oyun");
		deal("JJJJJJJ*");
		joker("Kelime Oner");
		// A new game offers the jokers again; seven J's and the joker make no listed word.
		waitForCanvasText("Kelime bulunamadi");
	}

	@Test
	public void finishingTheGameAndSendingTheScore() throws Exception {
		server = StandIns.start(0);
		newGame();
		menu();
		phone.select("Oyunu Bitir");
		// With a score of 0, finishing goes straight back to the main menu without the
		// congratulations screen.
		assertEquals(MAIN_MENU, Phone.labels((List) phone.screen("Oyun")));

		phone.select("Yeni Oyun");
		deal("KALEMOT*");
		play(1, 6);
		menu();
		phone.select("Oyunu Bitir");
		phone.screen("TEBRiKLER!");
		phone.command("Devam");
		Form name = (Form) phone.screen("SKOR GONDER!");
		phone.command("Gonder");
		// Sending with an empty name field brings up this alert instead of a request.
		Alert alert = (Alert) phone.screen("Hata!");
		assertEquals("Lutfen isminizi yaziniz...", alert.getString());
		phone.command(Alert.DISMISS_COMMAND.getLabel());
		((TextField) name.get(0)).setString("Ali");
		phone.command("Gonder");
		phone.form("basariyla gonderilmistir");

		phone.command("Menu");
		phone.select("En Iyiler");
		phone.screen("ZENRAVO");
		phone.command("Guncelle");
		List best = Phone.waitFor(new Callable<List>() {
			public List call() {
				return (phone.current() instanceof List && ((List) phone.current()).getString(0).equals("01.Ali-3"))
						? (List) phone.current() : null;
			}
		});
		assertEquals("02.PLAYER2-00", best.getString(1));
		// The sent score is also kept on the phone, as name:score, in the first record of
		// BESTPLAYERS.
		assertEquals("Ali:3", new String(RecordStore.openRecordStore("BESTPLAYERS", false).getRecord(1)));
		// Each wait's polling thread ends with the wait.
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait passes only once no thread has a frame in ScoreScreen.run.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
					for (StackTraceElement frame : stack)
						if (frame.getClassName().equals("unnamed.ScoreScreen") && frame.getMethodName().equals("run"))
							return false;
				return true;
			}
		});
	}

	@Test
	public void bestScoresFromTheRecordStoreAndNoServer() throws Exception {
		phone.keys(KEY_5);
		phone.select("En Iyiler");
		List best = (List) phone.screen("ZENRAVO");
		// Before any download the list shows the ten default entries, from PLAYER1 to PLAYER10,
		// each with 00.
		assertEquals(10, best.size());
		assertEquals("01.PLAYER1-00", best.getString(0));
		assertEquals("10.PLAYER10-00", best.getString(9));
		StandIns.start(0).stop(0);
		phone.command("Guncelle");
		phone.form("Baglantinizdan kaynaklanan bir hata");
		phone.command("Geri");
		phone.screen("ZENRAVO");
	}

	@Test
	public void soundAndVibrationSettings() throws Exception {
		phone.keys(KEY_5);
		phone.select("Ayarlar");
		phone.select("Ses Ayarlari");
		List sound = (List) phone.screen("Ses Ayarlari");
		assertEquals(0, sound.getSelectedIndex());
		// Choosing the second entry turns sound off, and the choice is still selected when the
		// screen is opened again.
		sound.setSelectedIndex(1, true);
		phone.command("Geri");
		phone.screen("Oyun");
		assertFalse(canvas.soundOn);
		phone.select("Ayarlar");
		phone.select("Ses Ayarlari");
		assertEquals(1, ((List) phone.screen("Ses Ayarlari")).getSelectedIndex());
		phone.command("Geri");
		assertFalse(canvas.soundOn);

		phone.select("Ayarlar");
		phone.select("Oyun Ayarlari");
		List settings = (List) phone.screen("Oyun Ayarlari");
		assertTrue(settings.isSelected(0));
		// Clearing the first entry of the multiple-choice list turns vibration off.
		settings.setSelectedIndex(0, false);
		phone.command("Geri");
		phone.screen("Oyun");
		assertFalse(canvas.vibrate);

		phone.select("Yeni Oyun");
		deal("KALEMOT*");
		play(1, 6);
		assertEquals("AT +3", canvas.scoreText);
		// checkWord makes a Sound only while soundOn is set, so currentSound stays null in this
		// fresh canvas.
		assertNull(canvas.currentSound);
	}

	@Test
	public void helpAndAboutGoBack() throws Exception {
		phone.keys(KEY_5);
		phone.select("Yardim");
		phone.screen("YARDIM");
		phone.command("Geri");
		phone.select("Hakkinda");
		phone.screen("HAKKINDA");
		phone.command("Geri");
		phone.screen("Oyun");
	}

	@Test
	public void kapatEndsTheMidlet() throws Exception {
		phone.keys(KEY_5);
		phone.select("Kapat");
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passes once MicroEmulator's current MIDlet is no longer this game.
				return MIDletBridge.getCurrentMIDlet() != game;
			}
		});
	}
}
