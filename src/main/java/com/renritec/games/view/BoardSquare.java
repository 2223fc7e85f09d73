package com.renritec.games.view;

/**
 * A square of the board control, in the control's own rows and columns.
 */
public class BoardSquare {

  private final int row;
  private final int column;

  public BoardSquare(int row, int column) {
    this.row = row;
    this.column = column;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  @Override
  public boolean equals(Object object) {
    if (object == null || !(object instanceof BoardSquare)) return false;
    BoardSquare square = (BoardSquare) object;
    return row == square.getRow() && column == square.getColumn();
  }
}
