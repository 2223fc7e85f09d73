/*
 * Data-only IBoardAnimation naming a square and the piece to fade in there; it holds no timing or
 * drawing logic.
 */
package com.renritec.games.view;

public class FadeInAnimation<P extends IPieceType> implements IBoardAnimation {
  private BoardSquare square;
  private P piece;
  
  public FadeInAnimation(BoardSquare square, P piece) {
    this.square = square;
    this.piece = piece;
  }

  public BoardSquare getSquare() {
    return square;
  }
  
  public P getPiece() {
    return piece;
  }
  
}
