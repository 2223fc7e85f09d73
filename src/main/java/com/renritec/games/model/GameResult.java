/*
 * Pairs a required outcome with an optional, more detailed reason.
 */
package com.renritec.games.model;

public class GameResult {
	private GameOutcome outcome;
	private IGameResultReason resultReason;
	
	public GameResult(GameOutcome outcome) {
		this(outcome, null);
	}
	
	public GameResult(GameOutcome outcome, IGameResultReason reason) {
		// A null outcome is rejected here, which lets equals dereference outcome without a null
		// check.
		if (outcome == null) 
			throw new IllegalArgumentException("Error! Game outcome can't be null.");
		this.outcome = outcome;
		resultReason = reason;
	}
	
	public GameOutcome getOutcome() {
		return outcome;
	}
	
	public IGameResultReason getResultReason() {
		return resultReason;
	}
	
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject == null || (!(otherObject instanceof GameResult)))
            return false;
		GameResult otherResult = (GameResult) otherObject;	
		if (!outcome.equals(otherResult.getOutcome())) 
            return false;
		// A null reason equals only another null reason; otherwise the reason's own equals method
		// decides.
		return (resultReason == null) 
				? otherResult.getResultReason() == null 
				: resultReason.equals(otherResult.getResultReason());
	}
}
