package com.renritec.games.model;

/**
 * Callbacks run on the thread that changed the game. A move made at the end of an unlocked game
 * fires beforePositionChange, moved, afterPositionChange, then ended if the move ended the game.
 */
public interface IGameListener {
	
	/**
	 * Called when the game information changed.
	 * 
	 * @param gameInfo the new game information
	 */
	void infoChanged(GameInfo gameInfo);
	
	/**
	 * Called when the game is going to change its position but yet not changed.
	 * The game must not be modified by the implementers of this interface in the method!
	 * 
	 * @param game the game which performs the change
	 */
	void beforePositionChange(Game game);
	
	/**
	 * Called when the game is changed its position.
	 * The game must not be modified by the implementers of this interface in the method!
	 * 
	 * @param game the game which performed the change
	 */
	void afterPositionChange(Game game);
	
	/**
	 * Called when a move is made on the game in the end position of its move history.
	 * The game must not be modified by the implementers of this interface in the method!
	 * 
	 * @param game the game on which the move was made
	 */
	void moved(Game game);
	
	/**
	 * Called when the game is ended.
	 * The game must not be modified by the implementers of this interface in the method!
	 * 
	 * @param result the result of the game
	 */
	void ended(GameResult result);
}
