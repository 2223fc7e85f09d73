/*
 * Event sent after a BoardPiece recomposes its image, carrying the bounds the piece had before, or
 * an empty rectangle at the origin when it had no image yet.
 */
package com.renritec.games.view;

import org.eclipse.swt.graphics.Rectangle;

public class BoardPieceChangedEvent<P extends IPieceType> extends BoardPieceEvent<P> {
  private Rectangle previousPieceBounds;

  public BoardPieceChangedEvent(BoardPiece<P> piece, Rectangle previousPieceBounds) {
    super(piece);
    this.previousPieceBounds = previousPieceBounds;
  }
  
  public Rectangle getPreviousPieceBounds() {
    return previousPieceBounds;
  }
}
