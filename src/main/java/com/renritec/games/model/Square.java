package com.renritec.games.model;

/**
 * A square of a rectangular board. Row 0 is the top row (rank 8 in chess), column 0 the left one.
 */
public class Square {

	private final int row;
	private final int column;

	public Square(int row, int column) {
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
		if (object == null || !(object instanceof Square)) return false;
		Square square = (Square) object;
		return row == square.getRow() && column == square.getColumn();
	}
}
