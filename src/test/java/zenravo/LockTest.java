package zenravo;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/** The purchase lock, lock_gprs, against the stand-in lock server that always refuses. */
public class LockTest {
	private HttpServer server;
	private Phone phone;

	@Before
	public void start() throws Exception {
		server = StandIns.start(0);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String record(String store) throws Exception {
		return new String(RecordStore.openRecordStore(store, false).getRecord(1));
	}

	@Test
	public void refusalLeadsToThePasswordFormAndARestartKeepsIt() throws Exception {
		// The record stores go to files under user.home, so that the restart finds them.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		phone = new Phone("zenravo.lock_gprs", "file");
		phone.screen(" ORNEKFIRMA ");
		phone.form("Detayli bilgi");
		// Before DEVAM the unlock record holds NotConnect; after the refused request it holds
		// Connect.
		assertEquals("NotConnect", record("rms_isUnlock"));
		phone.command("DEVAM");
		Form password = phone.form("Sifre : ");
		assertEquals("Connect", record("rms_isUnlock"));

		((TextField) password.get(1)).setString("1");
		phone.command("Devam");
		phone.form("Hatali Sifre!");
		phone.command("Yeni sifre al");
		phone.form("Sifre : ");

		// Ends the first MIDlet so that the new Phone waits for a different instance of the same
		// class.
		MIDletBridge.getMIDletAccess(phone.midlet).destroyApp(true);
		phone = new Phone("zenravo.lock_gprs", "file");
		// The restarted MIDlet opens straight at the password form, from the stored record.
		phone.form("Sifre : ");
		phone.command("CIKIS");
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getCurrentMIDlet() != phone.midlet;
			}
		});
	}

	@Test
	public void noServerGivesTheConnectionError() throws Exception {
		// The proxy still points at the stopped server's port, so each request fails, and a retry
		// shows the same error.
		server.stop(0);
		phone = new Phone("zenravo.lock_gprs", "memory");
		phone.command("DEVAM");
		phone.form("Baglanti Hatasi!");
		phone.command("Tekrar dene");
		phone.form("Baglanti Hatasi!");
	}
}
