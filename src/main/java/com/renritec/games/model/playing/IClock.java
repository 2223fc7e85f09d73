package com.renritec.games.model.playing;

import com.renritec.games.model.Piece.PieceColor;

public interface IClock {

	/** Returns clock type specific value. */
	public long getMaxTimeScale();

	public PieceColor getColorToMove();

	public ClockTime getClockTime();

	/** Time on clock of player to move. */
	public long getCurrentPlayerTime();

	/** Time on clock of player not on move. */
	public long getOtherPlayerTime();

	public boolean isFlagFallen();

	/**
	 * Returns clock type specific value. This is the minimum time on either white's or black's clock minus the player's specific delay of
	 * calculating the next move.
	 */
	public long getMinimumTimeTill(long playerTime);

	/**
	 * Returns clock type specific value. This is the minimum time on either white's or black's clock.
	 */
	public long getMinimumTimeTillFlagFalls();

	public boolean isRunning();

	public void start();

	public void stop();

	/** Called when a move has been made. */
	public void press();

}
