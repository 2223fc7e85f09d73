/*
 * Moves-per-time control: each side starts with totalTime minutes. Every movesCount-th press by a
 * side adds another totalTime minutes to that side. The per-side move counters exist only in this
 * class and advance only on presses.
 */
package com.renritec.games.model.playing;

import com.renritec.games.model.Piece.PieceColor;

public class MovesPerTimeClock extends AbstractClock {

	// *** Fields **********************************************************************************************

	private final int movesCount;
	private final int totalTime;
	/**
	 * Counts completed presses per side and is never reset, so the modulo below repeats every
	 * movesCount moves.
	 */
	private int whiteMovesCount = 0;
	private int blackMovesCount = 0;

	// *** Initialize **********************************************************************************************

	public MovesPerTimeClock(int movesCount, int totalTime) {
		// Minutes become milliseconds, so a totalTime of 90 gives 5400000 per side.
		super(totalTime * 60L * 1000L, totalTime * 60L * 1000L);
		if (movesCount <= 0) {
			throw new IllegalArgumentException("Error! Moves count must be > 0.");
		}
		if (totalTime <= 0) {
			throw new IllegalArgumentException("Error! Total time must be > 0.");
		}
		this.movesCount = movesCount;
		this.totalTime = totalTime;
	}

	// *** Methods **********************************************************************************************

	public int getMovesCount() {
		return movesCount;
	}
	
	public int getTotalTime() {
		return totalTime;
	}

	@Override
	public long getMaxTimeScale() {
		return getTotalTime() * 60L * 1000L;
	}

	@Override
	protected ClockTime getUpdatedTime(long passedTime, boolean isClockJustPressed) {
		ClockTime updatedTime = super.getUpdatedTime(passedTime, isClockJustPressed);
		if (isClockJustPressed) {
			long whiteTime = updatedTime.getWhiteTime();
			long blackTime = updatedTime.getBlackTime();
			// The mover is still the side to move, because press flips colorToMove only after this
			// call.
			if (getColorToMove() == PieceColor.WHITE) {
				whiteMovesCount++;
				// For example, with movesCount 40 the 40th, 80th and later multiples of white's
				// presses each add totalTime × 60000 ms to white.
				if (whiteMovesCount % movesCount == 0) {
					whiteTime += totalTime * 60L * 1000L;
				}
			} else {
				blackMovesCount++;
				if (blackMovesCount % movesCount == 0) {
					blackTime += totalTime * 60L * 1000L;
				}
			}
			updatedTime = new ClockTime(whiteTime, blackTime);
		}
		return updatedTime;
	}

}
