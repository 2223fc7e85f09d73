package com.renritec.games.rcp.editors;

/**
 * Listener informed when the flipped state of the board has been changed.
 */
public interface IFlipListener
{
	/**
	 * This is called to notify listeners that the board has been flipped.
	 * 
	 * @param isFlipped the new flipped state
	 */
	void flipped(boolean isFlipped);
}
