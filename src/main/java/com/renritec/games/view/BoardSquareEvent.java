/*
 * Pairs a board square with a board piece for the square enter, leave and hover callbacks of
 * IBoardListener.
 */
package com.renritec.games.view;

public class BoardSquareEvent<P extends IPieceType> {
  private BoardSquare square;
  private BoardPiece<P> piece;

  public BoardSquareEvent(BoardSquare square, BoardPiece<P> piece) {
    this.square = square;
    this.piece = piece;
  }
  
  public BoardSquare getSquare() {
    return square;
  }
  
  public BoardPiece<P> getPiece() {
    return piece;
  }
}
