/*
 * Unchecked exception that Game.checkLegal throws when isLegal rejects a move.
 */
package com.renritec.games.model;

public class IllegalMoveException extends RuntimeException {
	private static final long serialVersionUID = -4266038399612450351L;
	
	public IllegalMoveException() {
		super();
	}
	
	public IllegalMoveException(String message) {
		super(message);
	}
}
