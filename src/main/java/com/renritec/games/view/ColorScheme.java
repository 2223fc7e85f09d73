/*
 * Holds the five RGB colours a board view is drawn with: light and dark squares, border, and top
 * and bottom background. There are no setters; the RGB objects are stored as passed, without
 * copies or null checks.
 */
package com.renritec.games.view;

import org.eclipse.swt.graphics.RGB;

public class ColorScheme {
  private RGB lightSquareColor;
  private RGB darkSquareColor;
  private RGB borderColor;
  private RGB topBackgroundColor;
  private RGB bottomBackgroundColor;
  
  /**
   * All five parameters share one type, so arguments passed in the wrong order still compile.
   */
  public ColorScheme(RGB lightSquareColor, RGB darkSquareColor, RGB borderColor, RGB topBackgroundColor, RGB bottomBackgroundColor) {
    this.lightSquareColor = lightSquareColor;
    this.darkSquareColor = darkSquareColor;
    this.borderColor = borderColor;
    this.topBackgroundColor = topBackgroundColor;
    this.bottomBackgroundColor = bottomBackgroundColor;
  }
  
  public RGB getLightSquareColor() {
    return lightSquareColor;
  }

  public RGB getDarkSquareColor() {
    return darkSquareColor;
  }

  public RGB getBorderColor() {
    return borderColor;
  }

  public RGB getTopBackgroundColor() {
    return topBackgroundColor;
  }

  public RGB getBottomBackgroundColor() {
    return bottomBackgroundColor;
  }
}
