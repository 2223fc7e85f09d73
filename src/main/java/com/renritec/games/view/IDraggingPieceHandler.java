/*
 * Declares the animations that can be applied to the piece the user is currently dragging: sliding
 * it to the drop target, back to the square it came from, or to any given square, or fading it
 * out. Each kind comes in overloads that add an interpolator, a plain action to run when the
 * animation ends, or a callback object.
 */
package com.renritec.games.view;

import com.renritec.animation.FadeCallback;
import com.renritec.animation.MoveCallback;

import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * Methods for manipulating the piece that is currently being dragged by the user.
 */
public interface IDraggingPieceHandler {
   
   /**
    * The simplest overload of each group takes only a duration; the others add an interpolator, a
    * finishing action or a callback.
    */
   public void moveToTargetSquare(int duration);
   
   public void moveToTargetSquare(int duration, Interpolator interpolator);
   
   public void moveToTargetSquare(int duration, Runnable animationFinishedAction);
   
   public void moveToTargetSquare(int duration, MoveCallback callback);

   public void moveToTargetSquare(int duration, Interpolator interpolator,
      MoveCallback callback);
   
   /**
    * Returns the dragged piece to the square it was grabbed from, for example when a drop is
    * refused.
    */
   public void moveBackToOriginalSquare(int duration);
   
   public void moveBackToOriginalSquare(int duration, Interpolator interpolator);
   
   public void moveBackToOriginalSquare(int duration, Runnable animationFinishedAction);
   
   public void moveBackToOriginalSquare(int duration, MoveCallback callback);
   
   public void moveBackToOriginalSquare(int duration, Interpolator interpolator,
      MoveCallback callback);
   
   /**
    * Unlike the two groups above, the destination is passed in rather than taken from the drag
    * itself.
    */
   public void moveTo(BoardSquare targetSquare, int duration);
   
   public void moveTo(BoardSquare targetSquare, int duration, Interpolator interpolator);
   
   public void moveTo(BoardSquare targetSquare, int duration,
      Runnable animationFinishedAction);
   
   public void moveTo(BoardSquare targetSquare, int duration, MoveCallback callback);
   
   public void moveTo(BoardSquare targetSquare, int duration, Interpolator interpolator,
      MoveCallback callback);
   
   /**
    * Animates the dragged piece out instead of moving it.
    */
   public void fadeOut(int duration);
   
   public void fadeOut(int duration, Runnable animationFinishedAction);
   
   public void fadeOut(int duration, FadeCallback callback);
   
}
