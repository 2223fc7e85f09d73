package com.renritec.games.view;

/**
 * Represents an event that occurs when a piece is dragged and dropped on a board.
 * 
 * @param <P> An enumeration for the set of pieces to render.
 */
public class PieceDragEvent<P extends IPieceType> {
    
    /**
     * All four values are captured once, when the drop happens, and never change afterwards.
     * Unlike PieceGrabEvent, this event has no flag for refusing the operation, so it can only
     * report what happened.
     */
    private BoardPiece<P> draggedPiece;
    private BoardSquare draggingStartSquare;
    private BoardSquare targetSquare;
    private BoardPiece<P> targetPiece;
    
    /**
     * Creates a new piece drag event.
     * 
     * @param draggedPiece the piece that has been dragged
     * @param draggingStartSquare the location of the piece on the board when the drag operation
     *        started
     * @param targetSquare the location of the piece on the board when the drag operation ended
     * @param targetPiece the piece on the target square when the drag operation ended
     */
    public PieceDragEvent(BoardPiece<P> draggedPiece, BoardSquare draggingStartSquare,
       BoardSquare targetSquare, BoardPiece<P> targetPiece) {
        // The values are stored without checks. Start and target may be the same square, and
        // targetPiece is whatever the caller passed for the target square.
        this.draggedPiece = draggedPiece;
        this.draggingStartSquare = draggingStartSquare;
        this.targetSquare = targetSquare;
        this.targetPiece = targetPiece;
    }
    
    /**
     * Gets the piece that has been dragged.
     */
    public BoardPiece<P> getDraggedPiece() {
        return draggedPiece;
    }
    
    /**
     * Gets the location of the piece on the board when the drag operation started.
     */
    public BoardSquare getDraggingStartSquare() {
        return draggingStartSquare;
    }
    
    /**
     * Gets the location of the piece on the board when the drag operation ended.
     */
    public BoardSquare getTargetSquare() {
        return targetSquare;
    }
    
    /**
     * Gets the piece on the {@linkplain #getTargetSquare() target square} when the drag operation
     * ended.
     */
    public BoardPiece<P> getTargetPiece() {
        return targetPiece;
    }
    
}
