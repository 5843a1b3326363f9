package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry): a MIDP Canvas that covers
 * the whole screen, with the soft key code that the game reads.
 */
public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
