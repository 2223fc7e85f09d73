/*
 * Base for pieces that move themselves on the board of the game state they hold. A move stores the
 * captured piece and the previous en-passant square in the Move, empties the origin, places the
 * piece on the destination and clears en passant. Unmove reads those two records back, so it must
 * follow the matching move on the same Move object with the board unchanged in between. Subclasses
 * decide legality and destinations, and attack checks default to whether the piece could move to
 * the square.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.RectangularBoard;
import com.renritec.games.model.Square;

import java.util.List;

public abstract class ChessPiece extends Piece {

    protected ChessGameState gameState;

    public ChessPiece(PieceColor color, ChessGameState gameState) {
        super(color);
        this.gameState = gameState;
    }

    public abstract boolean canMove(Move move);
    public abstract List<Square> getDestinationsFrom(Square square);

    @Override
    public boolean equals(Object object) {
        // Requiring the exact same class keeps pieces of different kinds from comparing equal,
        // whatever the base comparison checks.
        if (!super.equals(object)) {
            return false;
        }
        if (this.getClass() != object.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public ChessPiece clone() {
        return (ChessPiece) super.clone();
    }

    protected RectangularBoard getBoard() {
        return this.gameState.getBoard();
    }

    protected void move(Move move) {
        this.checkMove(move);
        Square origin = move.getOrigin();
        Square destination = move.getDestination();
        // Read before the board changes, because placing this piece overwrites the destination; it
        // is null when the destination was empty.
        ChessPiece capturedPiece = (ChessPiece) getBoard().getPiece(destination);
        move.addUnmoveInfo(UnmoveInfoProperties.CAPTURED_PIECE, capturedPiece);
        move.addUnmoveInfo(UnmoveInfoProperties.EN_PASSANT_SQUARE,
                this.gameState.getEnPassantSquare());

        getBoard().setPiece(null, origin);
        getBoard().setPiece(this, destination);
        // En passant lasts one move, so it is cleared here; a subclass that creates a new target
        // has to set it after this call.
        this.gameState.setEnPassantSquare(null);
    }

    protected void checkMove(Move move) {
        if (getBoard().getPiece(move.getOrigin()) != this) {
            throw new IllegalArgumentException("Error moving piece: the origin square is not occupied by this piece.");
        }
    }

    protected void unmove(Move move) {
        this.checkUnmove(move);
        ChessPiece capturedPiece = (ChessPiece) move.getUnmoveInfo(UnmoveInfoProperties.CAPTURED_PIECE);

        getBoard().setPiece(capturedPiece, move.getDestination());
        getBoard().setPiece(this, move.getOrigin());
        Square enPassantSquare = (Square) move.getUnmoveInfo(UnmoveInfoProperties.EN_PASSANT_SQUARE);
        this.gameState.setEnPassantSquare(enPassantSquare);
        // The records are removed once they are used, leaving the Move without unmove data until
        // it is played again.
        move.clearUnmoveInfos();
    }

    protected void checkUnmove(Move move) {
        // Unmove requires the board exactly as move left it: this piece on the destination and the
        // origin empty.
        if (getBoard().getPiece(move.getDestination()) != this) {
            throw new IllegalArgumentException("Error unmoving piece: the destination square is not occupied by this piece.");
        }
        if (getBoard().getPiece(move.getOrigin()) != null) {
            throw new IllegalArgumentException("Error unmoving piece: the origin square is occupied.");
        }
    }

    /**
     * By default a piece attacks exactly the squares it could legally move to.
     */
    protected boolean attacksSquare(Square pieceSquare, Square attackedSquare) {
        return this.canMove(new Move(pieceSquare, attackedSquare));
    }

    protected Square getAttackedSquare(Move move) {
        return move.getDestination();
    }

    void setGameState(ChessGameState gameState) {
        this.gameState = gameState;
    }

    protected enum UnmoveInfoProperties {
        CAPTURED_PIECE,
        EN_PASSANT_SQUARE;
    }
}
