package com.renritec.games.view;

import com.renritec.animation.FadeCallback;
import com.renritec.animation.MoveCallback;

import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * Methods for manipulating the piece that is currently being dragged by the user.
 */
public interface IDraggingPieceHandler {
   
   /**
    * Each group of overloads runs one operation with an optional Interpolator, and optionally a
    * Runnable or a MoveCallback to hear when the animation finishes.
    */
   public void moveToTargetSquare(int numberOfSquares);
   
   public void moveToTargetSquare(int numberOfSquares, Interpolator interpolator);
   
   public void moveToTargetSquare(int numberOfSquares, Runnable animationFinishedAction);
   
   public void moveToTargetSquare(int numberOfSquares, MoveCallback callback);

   public void moveToTargetSquare(int numberOfSquares, Interpolator interpolator,
      MoveCallback callback);
   
   /**
    * The same overloads as moveToTargetSquare, applied to the move back to the square the drag
    * started from.
    */
   public void moveBackToOriginalSquare(int numberOfSquares);
   
   public void moveBackToOriginalSquare(int numberOfSquares, Interpolator interpolator);
   
   public void moveBackToOriginalSquare(int numberOfSquares, Runnable animationFinishedAction);
   
   public void moveBackToOriginalSquare(int numberOfSquares, MoveCallback callback);
   
   public void moveBackToOriginalSquare(int numberOfSquares, Interpolator interpolator,
      MoveCallback callback);
   
   /**
    * Same overloads again, but the destination is any square given by the caller.
    */
   public void moveTo(BoardSquare targetSquare, int numberOfSquares);
   
   public void moveTo(BoardSquare targetSquare, int numberOfSquares, Interpolator interpolator);
   
   public void moveTo(BoardSquare targetSquare, int numberOfSquares,
      Runnable animationFinishedAction);
   
   public void moveTo(BoardSquare targetSquare, int numberOfSquares, MoveCallback callback);
   
   public void moveTo(BoardSquare targetSquare, int numberOfSquares, Interpolator interpolator,
      MoveCallback callback);
   
   /**
    * Fading takes no Interpolator; completion is reported through a Runnable or a FadeCallback.
    */
   public void fadeOut(int numberOfSquares);
   
   public void fadeOut(int numberOfSquares, Runnable animationFinishedAction);
   
   public void fadeOut(int numberOfSquares, FadeCallback callback);
   
}
