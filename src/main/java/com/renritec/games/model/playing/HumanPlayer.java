/*
 * Player whose notification methods all do nothing; it tracks only whether dispose has been
 * called.
 */
package com.renritec.games.model.playing;

import com.renritec.games.model.GameResult;
import com.renritec.games.model.Move;

public class HumanPlayer implements IPlayer {

	// *** Fields ***************************************************************************************************

	private boolean isDisposed = false;
	
	// *** Methods ***************************************************************************************************

	public void go() {
		// Do nothing
	}

	public void move(Move move) {
		// Do nothing
	}

	public void setTime(ClockTime time) {
		// Do nothing
	}

	public void moveNow() {
		// Do nothing
	}

	public void setResult(GameResult result) {
		// Do nothing
	}
	
	public void dispose() {
		isDisposed = true;
	}
	
	public boolean isDisposed() {
		return isDisposed;
	}
	
	public long calculateTimeThreshold(long availableTime) {
		// Returns 0, unlike Engine's fixed 100, so no reserve is taken from the available time.
		return 0;
	}

}
