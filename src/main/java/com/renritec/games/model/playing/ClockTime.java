/*
 * An immutable pair of remaining times, one for each colour, read through two getters.
 */
package com.renritec.games.model.playing;

/**
 * The times left to white and black, in milliseconds.
 */
public class ClockTime {

	// *** Fields ***************************************************************************************************

	private final long whiteTime;
	/**
	 * Nothing is checked, so a negative or zero time is stored as given.
	 */
	private final long blackTime;

	// *** Initialize ***************************************************************************************************

	public ClockTime(long whiteTime, long blackTime) {
		this.whiteTime = whiteTime;
		this.blackTime = blackTime;
	}

	// *** Methods ***************************************************************************************************

	public long getWhiteTime() {
		return whiteTime;
	}

	public long getBlackTime() {
		return blackTime;
	}
}
