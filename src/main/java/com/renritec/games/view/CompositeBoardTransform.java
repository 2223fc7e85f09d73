/*
 * Chains two IBoardTransforms into one, replacing a null with an identity transform so either one
 * may be omitted.
 */
package com.renritec.games.view;

import org.eclipse.swt.graphics.Point;

public class CompositeBoardTransform implements IBoardTransform {
  private IBoardTransform firstTransform;
  private IBoardTransform secondTransform;
  
  public CompositeBoardTransform(IBoardTransform firstTransform, IBoardTransform secondTransform) {
    this.firstTransform = firstTransform != null ? firstTransform : new IdentityBoardTransform();
    this.secondTransform = secondTransform != null ? secondTransform : new IdentityBoardTransform();
  }

  /**
   * Order matters: the first transform's output is the second's input, and
   * BoardPiece.setCoordinateTransform puts the older transform first.
   */
  public Point transform(Point originalPoint) {
    return secondTransform.transform(firstTransform.transform(originalPoint));
  }
}
