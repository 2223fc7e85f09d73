package com.renritec.games.view;

/**
 * Represents an event that occurs when a piece is grabbed from a board.
 * 
 * @param <P> An enumeration for the set of pieces to render.
 */
public class PieceGrabEvent<P extends IPieceType> {
   
   private BoardPiece<P> grabbedPiece;
   private BoardSquare square;
   /**
    * This field is public and mutable so a handler can set it to false. It starts true, so the
    * grab stays allowed unless someone clears it.
    */
   public boolean allow = true;
   
   /**
    * Creates a new piece grab event.
    * 
    * @param grabbedPiece the piece that has been grabbed
    * @param square the location where the piece has been grabbed
    */
   public PieceGrabEvent(BoardPiece<P> grabbedPiece, BoardSquare square) {
      this.grabbedPiece = grabbedPiece;
      this.square = square;
   }
   
   /**
    * Gets the grabbed piece.
    */
   public BoardPiece<P> getGrabbedPiece() {
      return grabbedPiece;
   }
   
   /**
    * Gets the square that was grabbed from.
    */
   public BoardSquare getSquare() {
      return square;
   }
   
}
