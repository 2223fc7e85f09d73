/*
 * A bishop piece whose moves come from the board's free-diagonal queries: canMove tests the
 * diagonal path between origin and destination, and getDestinationsFrom lists every free diagonal
 * square.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.Square;

import java.util.List;

public class Bishop extends PromoteablePiece {

    public Bishop(Piece.PieceColor color, ChessGameState gameState) { super(color, gameState); }

    @Override
    public boolean canMove(Move move) { return getBoard().isFreeDiagonal(move.getOrigin(), move.getDestination()); }

    @Override
    public List<Square> getDestinationsFrom(Square origin) { return getBoard().getFreeDiagonalSquaresFrom(origin); }

}
