/*
 * A move that also names the class of piece a pawn promotes to, which Pawn uses to build the new
 * piece.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Square;

public class PromotionMove extends Move {
  
  private Class<? extends PromoteablePiece> promotedPiece;

  public PromotionMove(Square origin, Square destination, Class<? extends PromoteablePiece> promotedPiece) {
    super(origin, destination);
    this.promotedPiece = promotedPiece;
  }
  
  /**
   * Copies only the origin and destination from the given move.
   */
  public PromotionMove(Move move, Class<? extends PromoteablePiece> promotedPiece) {
    this(move.getOrigin(), move.getDestination(), promotedPiece);
  }
  
  public Class<? extends PromoteablePiece> getPromotedPiece() {
    return promotedPiece;
  }

  @Override
  public boolean equals(Object object) {
    // Equal only to another PromotionMove whose base fields match and whose promoted class is the
    // identical Class object.
    if (!super.equals(object)) {
      return false;
    }
    if (!(object instanceof PromotionMove)) {
      return false;
    }
    if (((PromotionMove) object).getPromotedPiece() == promotedPiece) {
      return true;
    }
    return false;
  }
}
