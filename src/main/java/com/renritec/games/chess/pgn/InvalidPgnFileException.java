package com.renritec.games.chess.pgn;

/**
 * A PGN file or its contents are invalid.
 */
public class InvalidPgnFileException extends RuntimeException {

	/**
	 * Extends RuntimeException, so callers need not declare or catch it.
	 */
	private static final long serialVersionUID = -2234327782494486290L;

	public InvalidPgnFileException() {
	}

	public InvalidPgnFileException(String errorMessage) {
		super(errorMessage);
	}
}
