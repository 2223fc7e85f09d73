/*
 * Base class for pieces a pawn can promote to, adding the undo of a promotion.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;

public abstract class PromoteablePiece extends ChessPiece {

  public enum PromoteablePieceUnmoveInfoProperties {
    
    PROMOTED_PAWN;
  }
  
  public PromoteablePiece(PieceColor color, ChessGameState gameState) {
    super(color, gameState);
  }
  
  @Override
  protected void unmove(Move move) {
    checkUnmove(move);

    // To undo a promotion, the saved pawn is fetched, super.unmove restores the board, and then
    // the pawn replaces whatever super.unmove put at the origin.
    if (move instanceof PromotionMove) {
      Pawn promotedPawn = (Pawn) move.getUnmoveInfo(PromoteablePieceUnmoveInfoProperties.PROMOTED_PAWN);
      super.unmove(move);
      getBoard().setPiece(promotedPawn, move.getOrigin());
    }
    else {
      super.unmove(move);
    }
  }
}
