/*
 * Implements every IBoardListener callback as an empty method, so a subclass overrides only the
 * board, square, click and piece grab, drag or drop events it needs and the rest do nothing.
 */
package com.renritec.games.view;

public class BoardAdapter<P extends IPieceType> implements IBoardListener<P> {
  public void boardLeft() {
  }

  public void boardEntered() {
  }

  public void squareLeft(BoardSquareEvent<P> mouseEvent) {
  }

  public void squareEntered(BoardSquareEvent<P> mouseEvent) {
  }

  public void squareHovered(BoardSquareEvent<P> mouseEvent) {
  }

  public void squareClicked(SquareClickEvent<P> mouseEvent) {
  }

  public void pieceGrabbed(PieceGrabEvent<P> event) {
    
  }

  public void pieceDragged(PieceDragEvent<P> event) {
  }

  public void pieceDropped(PieceDragEvent<P> event, IDraggingPieceHandler draggingPieceHandler) {
  }
}
