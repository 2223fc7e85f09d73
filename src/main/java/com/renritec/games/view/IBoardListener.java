/*
 * Callbacks for pointer activity on a board: entering or leaving the board or a square, hovering,
 * clicking, and grabbing, dragging and dropping a piece.
 */
package com.renritec.games.view;

public interface IBoardListener<P extends IPieceType> {
  void boardLeft();

  void boardEntered();

  void squareLeft(BoardSquareEvent<P> mouseEvent);

  void squareEntered(BoardSquareEvent<P> mouseEvent);

  void squareHovered(BoardSquareEvent<P> mouseEvent);
  
  void squareClicked(SquareClickEvent<P> mouseEvent);

  void pieceGrabbed(PieceGrabEvent<P> event);

  void pieceDragged(PieceDragEvent<P> event);

  void pieceDropped(PieceDragEvent<P> event, IDraggingPieceHandler draggingPieceHandler);
}
