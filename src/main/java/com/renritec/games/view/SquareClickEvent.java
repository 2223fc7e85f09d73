package com.renritec.games.view;

/**
 * Represents an event that occurs when a piece is clicked on a board.
 * 
 * @param <P> An enumeration for the set of pieces to render.
 */
public class SquareClickEvent<P extends IPieceType> extends BoardSquareEvent<P> {
   
   /**
    * Only the left and right buttons are modelled; there is no value for any other button.
    */
   public static enum MouseButton {
      LEFT_BUTTON, RIGHT_BUTTON;
   }
   
   private MouseButton clickedButton;
   
   /**
    * Creates a new square click event.
    * 
    * @param square the square that has been clicked
    * @param piece the piece that has been clicked (or {@code null} if no piece has been clicked)
    * @param clickedButton the button of the mouse that was clicked
    */
   public SquareClickEvent(BoardSquare square, BoardPiece<P> piece, MouseButton clickedButton) {
      // piece is null when the click landed on an empty square.
      super(square, piece);
      this.clickedButton = clickedButton;
   }
   
   /**
    * Gets the button of the mouse that was clicked.
    */
   public MouseButton getClickedButton() {
      return clickedButton;
   }
   
}
