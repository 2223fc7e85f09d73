/*
 * Fixed allowance per move, in seconds: each press resets both sides to the full allowance, so no
 * time carries over between moves.
 */
package com.renritec.games.model.playing;

public class TimePerMoveClock extends AbstractClock {

	// *** Fields ***************************************************************************************************

	private final int timePerMove;

	// *** Constructor ***************************************************************************************************

	public TimePerMoveClock(int timePerMove) {
		// Seconds become milliseconds, so 30 gives 30000 per side.
		super(timePerMove * 1000L, timePerMove * 1000L);
		if (timePerMove <= 0) {
			throw new IllegalArgumentException("Error! Time per move must be > 0.");
		}
		this.timePerMove = timePerMove;
	}

	// *** Methods ***************************************************************************************************

	public int getTimePerMove() {
		return timePerMove;
	}
	
	@Override
	public long getMaxTimeScale() {
		return getTimePerMove() * 1000L;
	}
	
	@Override
	protected ClockTime getUpdatedTime(long passedTime, boolean isClockJustPressed) {
		if (!isClockJustPressed) {
			// On reads and on stop, the normal subtraction from the side to move applies.
			return super.getUpdatedTime(passedTime, isClockJustPressed);
		} else {
			// For example, with timePerMove 30 both sides return to 30000 ms after every press,
			// and whatever the mover had left is discarded.
			return new ClockTime(timePerMove * 1000L, timePerMove * 1000L);
		}
	}

}
