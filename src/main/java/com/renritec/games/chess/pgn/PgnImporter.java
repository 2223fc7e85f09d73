/*
 * Reads one game from PGN text and rebuilds it as a ChessGame, driven by PgnReader callbacks. The
 * callbacks expect this order: tag pairs, the end of that section, the first move's number and
 * colour, each move, and finally the termination marker. Tags fill gameInfo and may build
 * chessGame from a FEN. endTagPairSection creates a standard game if none exists yet and attaches
 * the info, and later callbacks replay moves on that game. The Result tag is held aside and
 * checked against the marker.
 */
package com.renritec.games.chess.pgn;

import com.renritec.games.chess.model.ChessAlgebraicMoveNotation;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.model.ForsythEdwardsNotation;
import com.renritec.games.model.GameInfo;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.Piece;

import java.io.IOException;
import java.io.Reader;

public class PgnImporter {

	private PgnReader pgnReader;

	private ChessAlgebraicMoveNotation algebraicMoveNotation;

	/**
	 * Filled across the tag callbacks and attached to the game only in endTagPairSection. A field
	 * whose tag was "?" keeps its GameInfo default.
	 */
	private GameInfo gameInfo = new GameInfo();

	/**
	 * Stays null until a FEN tag or endTagPairSection creates it. Move callbacks before that point
	 * would fail.
	 */
	private ChessGame chessGame;

	/**
	 * Remains null when no Result tag is read, which skips the first check in endGame.
	 */
	private PgnGameOutcome expectedOutcome;

	/* Constructors. */

	public PgnImporter(Reader reader) {
		this.pgnReader = new PgnReader(reader);

		// These are the same notation settings PgnExporter uses, so its output can be parsed back.
		this.algebraicMoveNotation = new ChessAlgebraicMoveNotation();
		this.algebraicMoveNotation.setIndicateEnPassant(false);
		this.algebraicMoveNotation.setUseLetterOForCastle(true);
		this.algebraicMoveNotation.setUseEqualsForPromotion(true);
		this.algebraicMoveNotation.setUseHashForCheckmate(true);
	}

	/* Import. */

	public ChessGame importGame() throws IOException {
		// State lives in the importer's fields rather than in this new processor. A further call
		// on the same importer therefore keeps the gameInfo, chessGame and expectedOutcome from
		// the previous call.
		PgnReader.PgnProcessor pgnProcessor = new InternalPgnProcessor();
		pgnReader.read(pgnProcessor);
		return chessGame;
	}

	private class InternalPgnProcessor implements PgnReader.PgnProcessor {

		public void processTagPair(String tagName, String tagValue) {
			if (tagName.equals(PgnConstants.EVENT_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setEvent(tagValue);
				}
			} else if (tagName.equals(PgnConstants.SITE_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setSite(tagValue);
				}
			} else if (tagName.equals(PgnConstants.DATE_TAG_NAME)) {
				// No "?" check here: parseDate handles "?" parts itself and throws on other
				// malformed text.
				gameInfo.setDate(PgnFormat.parseDate(tagValue));
			} else if (tagName.equals(PgnConstants.ROUND_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setRound(PgnFormat.parseInteger(tagValue));
				}
			} else if (tagName.equals(PgnConstants.WHITE_PLAYER_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setWhitePlayer(tagValue);
				}
			} else if (tagName.equals(PgnConstants.BLACK_PLAYER_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setBlackPlayer(tagValue);
				}
			} else if (tagName.equals(PgnConstants.RESULT_TAG_NAME)) {
				// A Result value outside the four known strings throws from PgnGameOutcome.parse.
				// "*" is accepted and must then match the marker.
				expectedOutcome = PgnFormat.parseGameResult(tagValue);
			} else if (tagName.equals(PgnConstants.WHITE_ELO_RATING_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setWhiteElo(PgnFormat.parseInteger(tagValue));
				}
			} else if (tagName.equals(PgnConstants.BLACK_ELO_RATING_TAG_NAME)) {
				if (!tagValue.equals(PgnConstants.UNKNOWN_TAG_VALUE)) {
					gameInfo.setBlackElo(PgnFormat.parseInteger(tagValue));
				}
			} else if (tagName.equals(PgnConstants.SETUP_POSITION_TAG_NAME)) {

				/* Import and process the initial game state description. */

				chessGame = ForsythEdwardsNotation.getInstance().getGame(
						tagValue);

			}
		}

		/**
		 * If a FEN tag arrived, chessGame already holds its position; SetUp and unlisted tag names
		 * were ignored above. Otherwise a standard new game is made here.
		 */
		public void endTagPairSection() {
			if (chessGame == null) {
				chessGame = new ChessGame();
			}
			chessGame.setInfo(gameInfo);
		}

		public void setInitialMove(int moveNumber, Piece.PieceColor colorToMove) {
			String errorMessage = "Error processing first move: ";

			// The move number and colour are checked against the game built from the tags. For
			// example, a FEN with move number 20 and Black to move requires the first reported
			// move to be Black's move 20.
			int nextMoveNumber = chessGame.getInitialNextMoveNumber();
			if (moveNumber != nextMoveNumber) {
				errorMessage += "incorrect move number.";
				errorMessage += "\nExpected " + nextMoveNumber
						+ ", but found " + moveNumber + ".";
				throw new InvalidPgnFileException(errorMessage);
			}

			if (colorToMove != chessGame.getInitialColorToMove()) {
				errorMessage += "incorrect move color.";
				throw new InvalidPgnFileException(errorMessage);
			}
		}

		public void processMove(String moveDescription) {
			// The notation resolves the text against the current position, so moves must arrive in
			// game order; each move updates chessGame before the next one is parsed.
			chessGame.move(algebraicMoveNotation.getMove(moveDescription, chessGame));
		}

		public void endGame(PgnGameOutcome pgnGameOutcome) {
			String errorMessage = "Error processing game termination marker.";

			if (expectedOutcome != null) {
				// Comparing enum constants directly works because parse returns one of the shared
				// constants.
				if (pgnGameOutcome != expectedOutcome) {
					errorMessage += "\nThe tag pair section specifies "
							+ expectedOutcome.getDescription();
					errorMessage += ", but the game termination marker is "
							+ pgnGameOutcome.getDescription() + ".";
					throw new InvalidPgnFileException(errorMessage);
				}
			}

			// If the replayed moves already gave the game a result, the marker must describe that
			// same result. Otherwise the marker supplies the result, and "*" leaves it unset.
			if (chessGame.getResult() != null) {
				String gameMarker = pgnGameOutcome.getDescription();
				String actualGameResult = PgnGameOutcome
						.fromGameOutcome(
								chessGame.getResult().getOutcome())
								.getDescription();
				if (!gameMarker.equals(actualGameResult)) {
					errorMessage += "\nThe game termination marker is "
							+ gameMarker;
					errorMessage += ", whereas the actual game result is "
							+ actualGameResult + ".";
					throw new InvalidPgnFileException(errorMessage);
				}
			} else {
				GameOutcome gameOutcome = pgnGameOutcome.getGameOutcome();
				if (gameOutcome != null) {
					chessGame.setResult(new ChessGameResult(gameOutcome));
				}
			}

		}

	}
}
