/*
 * Data-only IBoardAnimation naming a square whose piece is to crossfade to newPiece; it holds no
 * timing or drawing logic.
 */
package com.renritec.games.view;

public class CrossfadeAnimation<P extends IPieceType> implements IBoardAnimation {
  private BoardSquare square;
  private P newPiece;

  public CrossfadeAnimation(BoardSquare square, P newPiece) {
    this.square = square;
    this.newPiece = newPiece;
  }

  public BoardSquare getSquare() {
    return square;
  }

  public P getNewPiece() {
    return newPiece;
  }

}
