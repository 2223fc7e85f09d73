/*
 * Fischer time control: each side starts with fixedTime minutes, and each press adds increment
 * seconds to the player who just moved.
 */
package com.renritec.games.model.playing;

import com.renritec.games.model.Piece.PieceColor;

public class FischerClock extends AbstractClock {

	// *** Fields **********************************************************************************************

	private final int fixedTime;
	private final int increment;

	// *** Initialize **********************************************************************************************

	public FischerClock(int fixedTime, int increment) {
		// The super call must come first, so the times are computed before the checks below.
		// Minutes become milliseconds, so 5 gives 300000.
		super(fixedTime * 60L * 1000L, fixedTime * 60L * 1000L);
		if (fixedTime <= 0) {
			throw new IllegalArgumentException("Error! Fixed time must be > 0.");
		}
		if (increment < 0) {
			throw new IllegalArgumentException("Error! Increment must be >= 0.");
		}
		this.fixedTime = fixedTime;
		this.increment = increment;
	}

	// *** Methods **********************************************************************************************

	public int getFixedTime() {
		return fixedTime;
	}
	
	public int getIncrement() {
		return increment;
	}
	
	@Override
	public long getMaxTimeScale() {
		// Equals the starting time of each side in milliseconds.
		return getFixedTime() * 60L * 1000L;
	}

	@Override
	protected ClockTime getUpdatedTime(long passedTime, boolean isClockJustPressed) {
		ClockTime updatedTime = super.getUpdatedTime(passedTime, isClockJustPressed);
		if (isClockJustPressed) {
			long whiteTime = updatedTime.getWhiteTime();
			long blackTime = updatedTime.getBlackTime();
			// getColorToMove still names the mover here, because press calls this method before
			// flipping sides. For example, white at 300000 with 4000 ms passed and an increment of
			// 2 gives 296000 + 2000 = 298000.
			if (getColorToMove() == PieceColor.WHITE) {
				whiteTime += increment * 1000L;
			} else {
				blackTime += increment * 1000L;
			}
			updatedTime = new ClockTime(whiteTime, blackTime);
		}
		return updatedTime;
	}

}
