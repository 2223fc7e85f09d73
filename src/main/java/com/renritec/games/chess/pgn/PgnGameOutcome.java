/*
 * Maps each PGN result string to the model's GameOutcome and back, with OTHER ("*") standing for a
 * game that has no decided outcome.
 */
package com.renritec.games.chess.pgn;

import com.renritec.games.model.GameOutcome;

/**
 * Class representing the possible Portable Game Notation (PGN) game outcomes.
 */
enum PgnGameOutcome {
	BLACK_WINS("0-1") {
		public GameOutcome getGameOutcome() {
			return GameOutcome.BLACK_WINS;
		}
	},
	WHITE_WINS("1-0") {
		public GameOutcome getGameOutcome() {
			return GameOutcome.WHITE_WINS;
		}
	},
	DRAW("1/2-1/2") {
		public GameOutcome getGameOutcome() {
			return GameOutcome.DRAW;
		}
	},
	/**
	 * OTHER maps to a null GameOutcome, so reading "*" sets no result.
	 */
	OTHER("*") {
		public GameOutcome getGameOutcome() {
			return null;
		}
	};

	private String description;

	private PgnGameOutcome(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public abstract GameOutcome getGameOutcome();

	/**
	 * Any value other than the three decided outcomes, including null, becomes OTHER, so this
	 * method never throws.
	 */
	public static PgnGameOutcome fromGameOutcome(GameOutcome gameOutcome) {
		if (gameOutcome == GameOutcome.BLACK_WINS) {
			return BLACK_WINS;
		} else if (gameOutcome == GameOutcome.WHITE_WINS) {
			return WHITE_WINS;
		} else if (gameOutcome == GameOutcome.DRAW) {
			return DRAW;
		} else {
			return OTHER;
		}
	}

	/**
	 * A linear scan over all four constants with an exact match, so a trailing space or any other
	 * spelling throws.
	 */
	public static PgnGameOutcome parse(String description) {
		for (PgnGameOutcome gameOutcome : PgnGameOutcome.values()) {
			if (gameOutcome.getDescription().equals(description)) {
				return gameOutcome;
			}
		}
		String errorMessage = "Error! Unknown PgnGameOutcome description: "
				+ description + ".";
		throw new IllegalArgumentException(errorMessage);
	}

}
