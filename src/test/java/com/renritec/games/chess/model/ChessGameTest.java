/*
 * Tests the chess model by playing text moves on a game and comparing Forsyth-Edwards descriptions
 * of the positions. The moves are written as a from square and a to square, with a trailing piece
 * letter for a promotion. The tests cover history navigation, legality, castling, en passant,
 * promotion, checkmate, threefold repetition and a FEN round trip. play converts each move against
 * the game's current state before making it, and positionAfter builds the expected description by
 * replaying moves on a fresh game.
 */
package com.renritec.games.chess.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.Square;

import org.junit.Test;

public class ChessGameTest {

    private final ChessSimpleMoveNotation notation = new ChessSimpleMoveNotation();

    /**
     * Each string is parsed against the game as it stands, so a later move sees the board that the
     * earlier ones left.
     */
    private void play(ChessGame game, String... moves) {
        for (String move : moves) {
            game.move(notation.getMove(move, game));
        }
    }

    /**
     * Expected positions come from a new game, so they never depend on where another game has been
     * navigated to.
     */
    private String positionAfter(String... moves) {
        ChessGame game = new ChessGame();
        play(game, moves);
        return ForsythEdwardsNotation.getInstance().getPositionDescription(game);
    }

    @Test
    public void movingThroughTheHistoryShowsEachPosition() {
        ChessGame game = new ChessGame();
        ForsythEdwardsNotation fen = ForsythEdwardsNotation.getInstance();
        play(game, "e2e4", "e7e5", "g1f3");
        game.goToPrevious();
        assertEquals(positionAfter("e2e4", "e7e5"), fen.getPositionDescription(game));
        game.goToBegin();
        assertEquals(positionAfter(), fen.getPositionDescription(game));
        game.goToNext();
        assertEquals(positionAfter("e2e4"), fen.getPositionDescription(game));
        // Index 2 shows the position after two plies, e4 and e5, as the check after the next move
        // confirms.
        game.goTo(2);
        // A move made while moved back is added at the end, and the board stays where it is.
        play(game, "b8c6");
        assertEquals(positionAfter("e2e4", "e7e5"), fen.getPositionDescription(game));
        game.goToEnd();
        assertEquals(positionAfter("e2e4", "e7e5", "g1f3", "b8c6"), fen.getPositionDescription(game));
    }

    @Test
    public void legalAndIllegalMoves() {
        ChessGame game = new ChessGame();
        assertTrue(game.isLegal(notation.getMove("e2e4", game)));
        assertFalse(game.isLegal(notation.getMove("e2e5", game)));
        assertFalse(game.isLegal(notation.getMove("e7e5", game)));
        play(game, "e2e4");
        // Square takes a row and then a column, with row 0 on the eighth rank and column 0 on the
        // a-file, so Square(4, 4) is e4.
        assertEquals("e4 has the white pawn", Pawn.class, game.getBoard().getPiece(new Square(4, 4)).getClass());
    }

    @Test
    public void castlingMovesTheRookAndIsRefusedThroughCheck() {
        // Only kings and rooks stand on the board, and all four castling rights are still
        // available.
        ChessGame game = ForsythEdwardsNotation.getInstance().getGame("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        play(game, "e1g1");
        // Square(7, 5) is f1, where the rook lands when White castles short.
        assertEquals(Rook.class, game.getBoard().getPiece(new Square(7, 5)).getClass());
        // The black rook on f2 attacks f1, the square the king crosses, without giving check to
        // the king on e1.
        ChessGame attacked = ForsythEdwardsNotation.getInstance().getGame("r3k2r/8/8/8/8/8/5r2/R3K2R w KQkq - 0 1");
        assertFalse(attacked.isLegal(notation.getMove("e1g1", attacked)));
    }

    @Test
    public void enPassantCapturesThePassedPawn() {
        ChessGame game = new ChessGame();
        play(game, "e2e4", "a7a6", "e4e5", "d7d5", "e5d6");
        // Square(3, 3) is d5, where the black pawn that passed e5 stood before the capture on d6.
        assertEquals(null, game.getBoard().getPiece(new Square(3, 3)));
    }

    @Test
    public void promotionPutsTheChosenPiece() {
        ChessGame game = ForsythEdwardsNotation.getInstance().getGame("7k/P7/8/8/8/8/8/K7 w - - 0 1");
        play(game, "a7a8n");
        // Square(0, 0) is a8, the promotion square.
        assertEquals(Knight.class, game.getBoard().getPiece(new Square(0, 0)).getClass());
    }

    @Test
    public void checkmateEndsTheGame() {
        ChessGame game = new ChessGame();
        // Black's queen mates on h4 after White weakens the king's diagonal with f3 and g4.
        play(game, "f2f3", "e7e5", "g2g4", "d8h4");
        assertTrue(game.isOver());
        assertEquals(GameOutcome.BLACK_WINS, game.getResult().getOutcome());
        assertEquals(ChessGameResultReason.CHECKMATE, game.getResult().getResultReason());
    }

    @Test
    public void threefoldRepetitionIgnoresTheMovedFlags() {
        ChessGame game = new ChessGame(true, true);
        // The same placement with White to move comes after plies 2, 6, 10 and 18, but only the
        // first still has castling rights. The third repetition therefore comes with the last ply,
        // even though the rooks have moved since plies 6 and 10.
        play(game, "e2e4", "e7e5", "e1e2", "e8e7", "e2e1", "e7e8", "g1f3", "g8f6", "f3g1", "f6g8",
                "g1h3", "g8h6", "h1g1", "h8g8", "g1h1", "g8h8", "h3g1");
        assertFalse(game.isOver());
        play(game, "h6g8");
        assertEquals(GameOutcome.DRAW, game.getResult().getOutcome());
        assertEquals(ChessGameResultReason.POSITION_REPETITION, game.getResult().getResultReason());
    }

    @Test
    public void forsythEdwardsNotationRoundTrip() {
        String fen = "r1bqkbnr/pppp1ppp/2n5/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 2 3";
        ChessGame game = ForsythEdwardsNotation.getInstance().getGame(fen);
        assertEquals(fen, ForsythEdwardsNotation.getInstance().getPositionDescription(game));
        play(game, "f1b5");
        // The halfmove clock goes from 2 to 3 because the bishop move is neither a capture nor a
        // pawn move, and the fullmove number stays 3 until Black moves.
        assertEquals("r1bqkbnr/pppp1ppp/2n5/1B2p3/4P3/5N2/PPPP1PPP/RNBQK2R b KQkq - 3 3",
                ForsythEdwardsNotation.getInstance().getPositionDescription(game));
    }
}
