package com.nokia.mid.sound;

import javax.microedition.media.Manager;

/**
 * Stand-in for the phone's Nokia UI API (not served by any registry): a tone of the given
 * frequency and length, played through MIDP's media Manager.
 */
public class Sound {
	private int note;
	private int duration;
	private boolean playing = false;

	public Sound(int freq, long duration) {
		// MIDI note 69 is 440 Hz; each semitone is a factor of 2^(1/12).
		this.note = Math.max(0, Math.min(127, (int) Math.round(69 + 12 * Math.log(freq / 440.0) / Math.log(2))));
		this.duration = (int) duration;
	}

	public void play(int loop) {
		playing = true;
		for (int i = 0; i < loop && playing; i++) {
			try {
				Manager.playTone(note, duration, 100);
			} catch (Exception e) {
				// no sound device: the phone stays silent
				playing = false;
			}
		}
	}

	public void stop() {
		playing = false;
	}
}
