/*
 * Data-only IBoardAnimation naming the square whose piece is to fade out.
 */
package com.renritec.games.view;

public class FadeOutAnimation implements IBoardAnimation {
  private BoardSquare square;

  public FadeOutAnimation(BoardSquare square) {
    this.square = square;
  }

  public BoardSquare getSquare() {
    return square;
  }
  
}
