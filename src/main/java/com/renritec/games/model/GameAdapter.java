/*
 * Implements every IGameListener callback as an empty method, so a subclass overrides only the
 * events it needs.
 */
package com.renritec.games.model;

public class GameAdapter implements IGameListener {
	
	@Override
	public void infoChanged(GameInfo gameInfo) {}

	@Override
	public void beforePositionChange(Game game) {}

	@Override
	public void afterPositionChange(Game game) {}

	@Override
	public void moved(Game game) {}

	@Override
	public void ended(GameResult result) {}
}
