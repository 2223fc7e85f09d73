/*
 * Notified by BoardPiece after its image is recomposed or its location set.
 */
package com.renritec.games.view;

public interface IBoardPieceListener<P extends IPieceType> {
  void boardPieceChanged(BoardPieceChangedEvent<P> event);
  
  void boardPieceMoved(BoardPieceMovedEvent<P> event);
}
