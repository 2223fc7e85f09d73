/*
 * Rook movement along columns and ranks, plus a moved flag that move sets and unmove restores
 * through a FIRST_MOVE unmove info.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Square;

import java.util.ArrayList;
import java.util.List;

public class Rook extends PromoteablePiece {
  
  private enum RookUnmoveInfoProperties {
    
    FIRST_MOVE;
  }

  /**
   * The two-argument constructor starts this flag as true, so only the three-argument constructor
   * can create an unmoved rook.
   */
  private boolean moved;
  
  public Rook(PieceColor color, ChessGameState gameState) {
    super(color, gameState);
    moved = true;
  }

  public Rook(PieceColor color, ChessGameState gameState, boolean moved) {
    super(color, gameState);
    this.moved = moved;
  }
  
  public boolean isMoved() {
    return moved;
  }

  public void setMoved(boolean moved) {
    this.moved = moved;
  }

  @Override
  public boolean canMove(Move move) {
    Square origin = move.getOrigin();
    Square destination = move.getDestination();
    if (getBoard().isFreeColumn(origin, destination) || getBoard().isFreeRank(origin, destination)) {
      return true;
    }
    return false;
  }

  @Override
  public List<Square> getDestinationsFrom(Square origin) {
    List<Square> destinations = new ArrayList<Square>();
    destinations.addAll(getBoard().getFreeColumnSquaresFrom(origin));
    destinations.addAll(getBoard().getFreeRankSquaresFrom(origin));
    return destinations;
  }

  @Override
  public boolean equals(Object object) {
    if (!super.equals(object)) {
      return false;
    }
    // Rooks must also have matching moved flags to be equal; equalsIgnoreMoved compares without
    // this flag.
    if (((Rook) object).moved == moved) {
      return true;
    }
    return false;
  }

  public boolean equalsIgnoreMoved(ChessPiece otherPiece) {
    return super.equals(otherPiece);
  }

  @Override
  protected void move(Move move) {
    super.move(move);
    // Records whether this was the rook's first move before the flag is set, so that unmove can
    // restore it.
    move.addUnmoveInfo(RookUnmoveInfoProperties.FIRST_MOVE, !moved);
    moved = true;
  }
  
  @Override
  protected void unmove(Move move) {
    // A promotion move was applied by the pawn, so it carries no FIRST_MOVE info and goes straight
    // to the promotion undo.
    if (move instanceof PromotionMove) {
      super.unmove(move);
    }
    else {
      // A true FIRST_MOVE means the rook had not moved before, so moved becomes false again.
      moved = !(Boolean) move.getUnmoveInfo(RookUnmoveInfoProperties.FIRST_MOVE);
      super.unmove(move);
    }
  }
}
