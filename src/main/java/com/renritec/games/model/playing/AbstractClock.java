/*
 * Tracks both players' remaining times in milliseconds and charges the elapsed wall-clock time to
 * the side to move. The stored clockTime changes only on press and stop. While the clock runs,
 * reads build a fresh snapshot from the time since lastPressTime and leave the state untouched.
 * Subclasses set the time control by overriding getUpdatedTime, which gets the elapsed time and a
 * flag saying whether a press is in progress. Calls must go start, then any number of presses,
 * then stop, and a call out of that order throws IllegalStateException.
 */
package com.renritec.games.model.playing;

import com.renritec.games.model.Piece.PieceColor;

/***************************************************************************
 * 
 * Initially clock is not running
 * 
 * Start -> *Press -> *Press -> *Press -> Stop
 * 
 */
public abstract class AbstractClock implements IClock {

	// *** Fields ***************************************************************************************************

	private PieceColor colorToMove = PieceColor.WHITE;
	private ClockTime clockTime;
	private boolean isRunning = false;
	private long lastPressTime;

	// *** Initialize ***************************************************************************************************

	public AbstractClock(long whiteTime, long blackTime) {
		clockTime = new ClockTime(whiteTime, blackTime);
	}

	// *** Methods ***************************************************************************************************

	public synchronized PieceColor getColorToMove() {
		return colorToMove;
	}

	public synchronized ClockTime getClockTime() {
		if (isRunning) {
			// Builds a new snapshot rather than storing it, so repeated reads while running never
			// subtract the same elapsed time twice.
			return getUpdatedTime(getPassedTime(), false);
		} else {
			return clockTime;
		}
	}

	public synchronized long getCurrentPlayerTime() {
		return getPlayerTime(colorToMove);
	}

	public synchronized long getOtherPlayerTime() {
		return getPlayerTime(colorToMove.getOppositeColor());
	}

	public synchronized boolean isFlagFallen() {
		ClockTime updatedTime = getClockTime();
		// The flag counts as fallen when either side is at zero or below. For example, white at 0
		// and black at 5000 gives true.
		return !(updatedTime.getWhiteTime() > 0 && updatedTime.getBlackTime() > 0);
	}

	public long getMinimumTimeTill(long playerTime) {
		ClockTime updatedTime = getClockTime();
		// Takes the smaller of the two times after removing playerTime. For example, white 30000,
		// black 12000 and playerTime 2000 give min(28000, 10000) = 10000.
		return Math.min(updatedTime.getWhiteTime() - playerTime, updatedTime.getBlackTime() - playerTime);
	}

	public synchronized long getMinimumTimeTillFlagFalls() {
		return getMinimumTimeTill(0);
	}

	public synchronized boolean isRunning() {
		return isRunning;
	}

	public synchronized void start() {
		if (isRunning) {
			throw new IllegalStateException("Error! The clock has already been started.");
		}
		lastPressTime = System.currentTimeMillis();
		isRunning = true;
	}

	public synchronized void stop() {
		if (!isRunning) {
			throw new IllegalStateException("Error! The clock hasn't been started yet or has already been stopped.");
		}
		clockTime = getUpdatedTime(getPassedTime(), false);
		isRunning = false;
	}

	public synchronized void press() {
		if (!isRunning) {
			throw new IllegalStateException("Error! The clock must be running in order to be pressed.");
		}
		// Elapsed time must be measured before lastPressTime is reset, or it would come out near
		// zero.
		long passedTime = getPassedTime();
		lastPressTime = System.currentTimeMillis();
		// Runs before colorToMove flips, so both the subtraction and any subclass bonus apply to
		// the player who just moved.
		clockTime = getUpdatedTime(passedTime, true);
		colorToMove = colorToMove.getOppositeColor();
	}

	/** Can be overridden by derived classes. */
	protected ClockTime getUpdatedTime(long passedTime, boolean isClockJustPressed) {
		long whiteTime = clockTime.getWhiteTime();
		long blackTime = clockTime.getBlackTime();
		// Only the side to move is charged. For example, 60000/60000 with white to move and 1500
		// ms passed gives 58500/60000.
		if (colorToMove == PieceColor.WHITE) {
			whiteTime -= passedTime;
		} else {
			blackTime -= passedTime;
		}
		return new ClockTime(whiteTime, blackTime);
	}

	private long getPassedTime() {
		return System.currentTimeMillis() - lastPressTime;
	}

	private long getPlayerTime(PieceColor playerColor) {
		return (playerColor == PieceColor.WHITE) ? getClockTime().getWhiteTime() : getClockTime().getBlackTime();
	}

}
