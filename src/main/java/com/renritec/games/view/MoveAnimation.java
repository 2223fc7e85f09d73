package com.renritec.games.view;

/**
 * An animation describing a move from an {@linkplain #getOrigin() origin} position to a
 * {@linkplain #getDestination() destination} position.
 */
public class MoveAnimation implements IBoardAnimation {

   /**
    * Both squares are stored as given, with no null check. No setters exist, so they stay fixed
    * after construction.
    */
   private BoardSquare origin;

   private BoardSquare destination;

   /**
    * Creates a new move animation.
    * 
    * @param origin The initial square.
    * @param destination The final square.
    */
   public MoveAnimation(BoardSquare origin, BoardSquare destination) {
      this.origin = origin;
      this.destination = destination;
   }

   /**
    * Gets the initial square.
    * 
    * @return The initial square.
    */
   public BoardSquare getOrigin() {
      return origin;
   }

   /**
    * Gets the final square.
    * 
    * @return final square.
    */
   public BoardSquare getDestination() {
      return destination;
   }

}
