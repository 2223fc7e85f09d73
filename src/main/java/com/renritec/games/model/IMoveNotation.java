package com.renritec.games.model;

/**
 * Both directions depend on the game's current position. Game therefore scrolls to the position
 * before a move before describing it.
 */
public interface IMoveNotation {
	
	/**
	 * Returns the notation of the specified move in the current position of the specified game.
	 * 
	 * @param move the move to be described
	 * @param game the context of the move
	 * @return the description of the specified move
	 */
	public String getMoveDescription(Move move, Game game);
	
	/**
	 * Returns the move notated with the specified description in the current position of the specified game. 
	 * 
	 * @param moveDescription the description of the move
	 * @param game the context of the move
	 * @return the move notated with the specified description
	 */
	public Move getMove(String moveDescription, Game game);
}
