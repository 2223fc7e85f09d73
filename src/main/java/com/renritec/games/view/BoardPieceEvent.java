/*
 * Base event holding the BoardPiece that a changed or moved notification is about.
 */
package com.renritec.games.view;

public class BoardPieceEvent<P extends IPieceType> {
  private BoardPiece<P> piece;

  public BoardPieceEvent(BoardPiece<P> boardPiece) {
    this.piece = boardPiece;
  }
  
  public BoardPiece<P> getPiece() {
    return piece;
  }
}
