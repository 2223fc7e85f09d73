/*
 * Writes one ChessGame as a PGN game through a PgnWriter wrapped around the given Writer. The tag
 * pair section is written and closed first, then the movetext. Blank or missing roster values
 * become "?", and optional Elo tags are left out when unknown. A FEN is added only for a
 * non-standard start. The Result tag and the closing termination marker come from the same game
 * result, so they agree.
 */
package com.renritec.games.chess.pgn;

import com.renritec.games.chess.model.ChessAlgebraicMoveNotation;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameState;
import com.renritec.games.chess.model.ForsythEdwardsNotation;
import com.renritec.games.model.GameInfo;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.Piece;

import java.io.Writer;

public class PgnExporter {

	/**
	 * Created once per exporter, so repeated exportGame calls write one game after another to the
	 * same Writer.
	 */
	private PgnWriter pgnWriter;

	public PgnExporter(Writer writer) {
		pgnWriter = new PgnWriter(writer);
	}

	/**
	 * The order is required: exportInfo ends by closing the tag pair section, and only after that
	 * may moves be written.
	 */
	public void exportGame(ChessGame chessGame) {
		exportInfo(chessGame);
		exportMoves(chessGame);
	}

	private void exportInfo(ChessGame chessGame) {
		GameInfo gameInfo = chessGame.getInfo();
		String tagValue;

		/* Write the tag pairs for the required Seven Tag Roster (STR) tags. */

		String event = gameInfo.getEvent();
		if (event == null || event.trim().equals("")) {
			tagValue = PgnConstants.UNKNOWN_TAG_VALUE;
		} else {
			tagValue = event;
		}
		pgnWriter.writeTagPair(PgnConstants.EVENT_TAG_NAME, tagValue);

		String site = gameInfo.getSite();
		if (site == null || site.trim().equals("")) {
			tagValue = PgnConstants.UNKNOWN_TAG_VALUE;
		} else {
			tagValue = site;
		}
		pgnWriter.writeTagPair(PgnConstants.SITE_TAG_NAME, tagValue);

		// A null date is turned into "????.??.??" inside PgnFormat, so no blank check is needed
		// here.
		tagValue = PgnFormat.format(gameInfo.getDate());
		pgnWriter.writeTagPair(PgnConstants.DATE_TAG_NAME, tagValue);

		// -1 marks an unknown round. Any other value, including 0, is written as a number; for
		// example, 3 gives "3".
		int round = gameInfo.getRound();
		if (round != -1) {
			tagValue = Integer.toString(round);
		} else {
			tagValue = PgnConstants.UNKNOWN_TAG_VALUE;
		}
		pgnWriter.writeTagPair(PgnConstants.ROUND_TAG_NAME, tagValue);

		String whitePlayer = gameInfo.getWhitePlayer();
		if (whitePlayer == null || whitePlayer.trim().equals("")) {
			tagValue = PgnConstants.UNKNOWN_TAG_VALUE;
		} else {
			tagValue = whitePlayer;
		}
		pgnWriter.writeTagPair(PgnConstants.WHITE_PLAYER_TAG_NAME, tagValue);

		String blackPlayer = gameInfo.getBlackPlayer();
		if (blackPlayer == null || blackPlayer.trim().equals("")) {
			tagValue = PgnConstants.UNKNOWN_TAG_VALUE;
		} else {
			tagValue = blackPlayer;
		}
		pgnWriter.writeTagPair(PgnConstants.BLACK_PLAYER_TAG_NAME, tagValue);

		// A game without a result gives a null outcome, which PgnGameOutcome.fromGameOutcome maps
		// to OTHER, written as "*".
		GameOutcome outcome = null;
		if (chessGame.getResult() != null) {
			outcome = chessGame.getResult().getOutcome();
		}
		PgnGameOutcome pgnGameOutcome = PgnGameOutcome.fromGameOutcome(outcome);
		tagValue = PgnFormat.format(pgnGameOutcome);
		pgnWriter.writeTagPair(PgnConstants.RESULT_TAG_NAME, tagValue);

		/* Write optional tag pairs. */

		int whiteElo = gameInfo.getWhiteElo();
		// Ratings are optional. When the value is -1, the tag is omitted entirely rather than
		// written as "?".
		if (whiteElo != -1) {
			tagValue = PgnFormat.format(whiteElo);
			pgnWriter.writeTagPair(PgnConstants.WHITE_ELO_RATING_TAG_NAME,
					tagValue);
		}

		int blackElo = gameInfo.getBlackElo();
		if (blackElo != -1) {
			tagValue = PgnFormat.format(blackElo);
			pgnWriter.writeTagPair(PgnConstants.BLACK_ELO_RATING_TAG_NAME,
					tagValue);
		}

		/* Handle the case of an initial position other than the default chess
		 * starting position. */

		if (chessGame.getInitialPlyCount() > 0
				|| !chessGame.getInitialPosition().equals(new ChessGame().getState())) {

			/* Write the SetUp and FEN tag pairs, which specify the initial
			 * position of the game. */

			tagValue = PgnFormat.format(true);
			// SetUp and FEN are written only when the game does not start from the standard position.
			pgnWriter.writeTagPair(PgnConstants.IS_SETUP_POSITION_TAG_NAME,
					tagValue);

			// The FEN carries the move number and ply clock as well as the board. This is why a
			// game whose board matches the standard start but has an initial ply count above 0
			// still gets a FEN: the FEN keeps its numbering.
			ChessGameState gameState = chessGame.getInitialPosition();
			int nextMoveNumber = chessGame.getInitialNextMoveNumber();
			int plyClock = chessGame.getInitialPlyClock();
			tagValue = ForsythEdwardsNotation.getInstance()
					.getPositionDescription(gameState, nextMoveNumber, plyClock);
			pgnWriter.writeTagPair(PgnConstants.SETUP_POSITION_TAG_NAME,
					tagValue);
		}

		/* Close the tag pair section. */

		pgnWriter.closeTagPairSection();
	}

	private void exportMoves(ChessGame chessGame) {
		// These options match the ones PgnImporter sets, so exported moves can be read back with
		// the same notation. Castling uses the letter O, promotions use "=", mate uses "#", and en
		// passant gets no marker.
		ChessAlgebraicMoveNotation algebraicMoveNotation = new ChessAlgebraicMoveNotation();
		algebraicMoveNotation.setIndicateEnPassant(false);
		algebraicMoveNotation.setUseLetterOForCastle(true);
		algebraicMoveNotation.setUseEqualsForPromotion(true);
		algebraicMoveNotation.setUseHashForCheckmate(true);

		int moveNumber = chessGame.getInitialNextMoveNumber();
		Piece.PieceColor initialColorToMove = chessGame.getInitialColorToMove();
		// Numbering of the movetext starts from the game's initial move number and colour rather
		// than from move 1 with White.
		pgnWriter.setInitialMove(moveNumber, initialColorToMove);

		for (String moveDescription : chessGame
				.getMoveDescriptions(algebraicMoveNotation)) {
			pgnWriter.writeMove(moveDescription);
		}

		// The outcome is derived the same way as for the Result tag, so the termination marker
		// matches that tag.
		GameOutcome outcome = null;
		if (chessGame.getResult() != null) {
			outcome = chessGame.getResult().getOutcome();
		}
		PgnGameOutcome pgnGameOutcome = PgnGameOutcome.fromGameOutcome(outcome);
		pgnWriter.closeMovetextSection(pgnGameOutcome);
	}

}
