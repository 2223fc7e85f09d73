/*
 * Converts moves to and from text made of two square descriptions back to back, origin first,
 * parsing each through inherited getSquare and writing each through getSquareDescription.
 */
package com.renritec.games.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleMoveNotation extends AlgebraicNotation implements IMoveNotation {

	/**
	 * Digits match greedily but the second group must start with a letter, so "a10b2" splits into
	 * "a10" and "b2".
	 */
	private static final Pattern MOVE_DESCRIPTION_PATTERN = Pattern.compile("([a-z]\\d+)([a-z]\\d+)");

	public SimpleMoveNotation(int boardRowCount, int boardColumnCount) {
		super(boardRowCount, boardColumnCount);
	}
	
	@Override
	public Move getMove(String description, Game game) {
		Matcher matcher = MOVE_DESCRIPTION_PATTERN.matcher(description);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Error! Invalid move description: " + description + ".");
		}

		Square origin = getSquare(matcher.group(1));
		Square destination = getSquare(matcher.group(2));

		return new Move(origin, destination);
	}

	@Override
	public String getMoveDescription(Move move, Game game) {
		return getSquareDescription(move.getOrigin()) + getSquareDescription(move.getDestination());
	}

}
