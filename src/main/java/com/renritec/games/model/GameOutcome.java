/*
 * Lists the three final outcomes that a GameResult can carry.
 */
package com.renritec.games.model;

public enum GameOutcome {
	BLACK_WINS,
	WHITE_WINS,
	DRAW
}
