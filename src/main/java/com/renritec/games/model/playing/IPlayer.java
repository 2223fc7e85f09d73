/*
 * Game participant contract covering move and time notifications, move requests, a time threshold,
 * the result and disposal.
 */
package com.renritec.games.model.playing;

import com.renritec.games.model.GameResult;
import com.renritec.games.model.Move;

public interface IPlayer {

	void go();

	void move(Move move);

	void setTime(ClockTime time);

	long calculateTimeThreshold(long availableTime);

	void moveNow();

	void setResult(GameResult result);

	boolean isDisposed();

	void dispose();

}
