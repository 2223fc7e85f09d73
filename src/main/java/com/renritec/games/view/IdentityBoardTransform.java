package com.renritec.games.view;

import org.eclipse.swt.graphics.Point;

/**
 * An implementation of {@linkplain IBoardTransform board transformation} that does nothing. A
 * {@linkplain #transform(Point) point will be transformed} into itself.
 */
public class IdentityBoardTransform implements IBoardTransform {
   
   @Override
   public Point transform(Point originalPoint) {
      // This returns the same instance, not a copy, so a caller that mutates the result also
      // mutates its input.
      return originalPoint;
   }
   
}
