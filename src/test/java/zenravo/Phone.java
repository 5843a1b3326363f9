package zenravo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's Headless and acts on it as the phone's user
 * does, through keys, list choices and commands.
 */
public class Phone {
	public final MIDlet midlet;
	private final DisplayAccess access;

	/** rms is MicroEmulator's record store kind: memory, or file to keep it for a restart. */
	public Phone(final String midletClass, final String rms) throws Exception {
		final MIDlet old = MIDletBridge.getCurrentMIDlet();
		new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--appclassloader", "system", "--rms", rms, midletClass });
			}
		}).start();
		midlet = waitFor(new Callable<MIDlet>() {
			public MIDlet call() {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				return (m != old && m != null && m.getClass().getName().equals(midletClass)
						&& Display.getDisplay(m).getCurrent() != null) ? m : null;
			}
		});
		access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Polls until the call gives something other than null or false; fails after ten seconds. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting, the phone shows " + describe());
	}

	private static String describe() {
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		Displayable d = (m == null) ? null : Display.getDisplay(m).getCurrent();
		return (d instanceof Form) ? text((Form) d) : (d instanceof List) ? labels((List) d) : String.valueOf(d);
	}

	public Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the phone shows a screen with this title (a canvas has none). */
	public Displayable screen(final String title) throws Exception {
		return waitFor(new Callable<Displayable>() {
			public Displayable call() {
				Displayable d = current();
				return (d != null && title.equals(d.getTitle())) ? d : null;
			}
		});
	}

	public void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++)
			access.keyPressed(codes[i]);
		settle();
	}

	/** Waits until the phone has handled the events sent so far. */
	public void settle() throws Exception {
		if (MIDletBridge.getMIDletContext(midlet) == null)
			return; // the MIDlet has ended
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
	}

	/** Waits until the phone shows a form with this text in it. */
	public Form form(final String text) throws Exception {
		return waitFor(new Callable<Form>() {
			public Form call() {
				Displayable d = current();
				return (d instanceof Form && text((Form) d).indexOf(text) >= 0) ? (Form) d : null;
			}
		});
	}

	/** Chooses the entry with this label in the list on the screen, as the select key does. */
	public void select(final String label) throws Exception {
		List list = waitFor(new Callable<List>() {
			public List call() {
				return (current() instanceof List && indexOf((List) current(), label) >= 0) ? (List) current() : null;
			}
		});
		list.setSelectedIndex(indexOf(list, label), true);
		access.commandAction(List.SELECT_COMMAND, list);
		settle();
	}

	/** Presses the command with this label on the screen. */
	public void command(final String label) throws Exception {
		final Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Object[] found = waitFor(new Callable<Object[]>() {
			public Object[] call() throws Exception {
				Displayable d = current();
				Vector commands = (d == null) ? new Vector() : (Vector) getCommands.invoke(d);
				for (int i = 0; i < commands.size(); i++)
					if (((Command) commands.elementAt(i)).getLabel().equals(label))
						return new Object[] { commands.elementAt(i), d };
				return null;
			}
		});
		access.commandAction((Command) found[0], (Displayable) found[1]);
		settle();
	}

	public static int indexOf(List list, String label) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(label))
				return i;
		return -1;
	}

	public static String labels(List list) {
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			labels.append(i == 0 ? "" : ", ").append(list.getString(i));
		return labels.toString();
	}

	/** The texts and labels of a form's items. */
	public static String text(Form form) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			text.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel());
		}
		return text.toString();
	}

	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
