/*
 * Queen movement that combines column, rank and diagonal lines, with the path checks delegated to
 * the board's free-line helpers.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Square;

import java.util.ArrayList;
import java.util.List;

public class Queen extends PromoteablePiece {
  
  public Queen(PieceColor color, ChessGameState gameState) {
    super(color, gameState);
  }

  @Override
  public boolean canMove(Move move) {
    Square origin = move.getOrigin();
    Square destination = move.getDestination();
    // The move is accepted if any one of the three lines from origin to destination is reported
    // free.
    if (getBoard().isFreeColumn(origin, destination) || getBoard().isFreeRank(origin, destination)
        || getBoard().isFreeDiagonal(origin, destination)) {
      return true;
    }
    return false;
  }

  @Override
  public List<Square> getDestinationsFrom(Square origin) {
    // Destinations are the three board lists joined in column, rank, diagonal order.
    List<Square> destinations = new ArrayList<Square>();
    destinations.addAll(getBoard().getFreeColumnSquaresFrom(origin));
    destinations.addAll(getBoard().getFreeRankSquaresFrom(origin));
    destinations.addAll(getBoard().getFreeDiagonalSquaresFrom(origin));
    return destinations;
  }
}
