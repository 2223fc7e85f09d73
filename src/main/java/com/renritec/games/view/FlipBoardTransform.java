/*
 * Mirrors a square's top-left point through the centre of the board rectangle, for drawing the
 * board flipped.
 */
package com.renritec.games.view;

import org.eclipse.swt.graphics.Point;

public class FlipBoardTransform implements IBoardTransform {
  private Point topLeft;
  private Point bottomRight;
  private int squareSize;

  public FlipBoardTransform(Point topLeft, Point bottomRight, int squareSize) {
    this.topLeft = topLeft;
    this.bottomRight = bottomRight;
    this.squareSize = squareSize;
  }

  /**
   * Subtracting squareSize keeps the result a top-left corner: with topLeft (0,0), bottomRight
   * (400,400) and size 50, (0,0) maps to (350,350) and back, since applying it twice is the
   * identity.
   */
  public Point transform(Point originalPoint) {
    final int x = bottomRight.x - (originalPoint.x - topLeft.x) - squareSize;
    final int y = bottomRight.y - (originalPoint.y - topLeft.y) - squareSize;
    return new Point(x, y);
  }
}
