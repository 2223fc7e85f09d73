/*
 * Event that BoardPiece.setLocation sends to its listeners, holding the location before the move
 * and the new one, already passed through the piece's coordinate transform when one is set.
 */
package com.renritec.games.view;

import org.eclipse.swt.graphics.Point;

public class BoardPieceMovedEvent<P extends IPieceType> extends BoardPieceEvent<P> {
  private Point previousLocation;
  private Point newLocation;
  
  public BoardPieceMovedEvent(BoardPiece<P> piece, Point previousLocation, Point newLocation) {
    super(piece);
    this.previousLocation = previousLocation;
    this.newLocation = newLocation;
  }
  
  public Point getPreviousLocation() {
    return previousLocation;
  }
  
  public Point getNewLocation() {
    return newLocation;
  }
}
