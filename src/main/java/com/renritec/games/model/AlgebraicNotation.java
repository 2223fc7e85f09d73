package com.renritec.games.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utility methods to interpret and generate algebraic notation
 * descriptions of rectangular chess boards.
 * 
 */
public class AlgebraicNotation {
	
    /**
     * Column letters run from 'a' to 'z', so at most 26 columns can be named.
     */
    private static final int MAX_BOARD_COLUMN_COUNT = 26;
    /**
     * One lowercase letter followed by one or more digits; the whole string must match, so "A1"
     * and "a" are rejected.
     */
    private static final Pattern SQUARE_DESCRIPTION_PATTERN = Pattern.compile("([a-z])(\\d+)");
	
    private int boardRowCount;
    private int boardColumnCount;
    
	public AlgebraicNotation(int boardRowCount, int boardColumnCount) {
		if (boardRowCount < 1) throw new IllegalArgumentException("Error! Board row count out of range.");
		if (boardColumnCount < 1 || boardColumnCount > MAX_BOARD_COLUMN_COUNT) 
			throw new IllegalArgumentException("Error! Board column count out of range.");
		this.boardRowCount = boardRowCount;
		this.boardColumnCount = boardColumnCount;
	}
    
	/**
	 * Returns the column description of the specified square.
	 * 
	 * @param square the square to be described
	 * 
	 * @return a letter corresponding to the column of the specified square
	 */
	public String getColumnDescription(Square square) {
        int column = square.getColumn();
        if (column < 0 || column >= boardColumnCount) {
            throw new IllegalArgumentException("Error! Square column out of range.");
        }
        // Column 0 becomes "a" and column 2 becomes "c".
        return Character.toString((char)(column + 'a'));
	}
	
	/**
	 * Returns the column corresponding to the specified column description.
	 * 
	 * @param columnDescription a column description
	 * 
	 * @return the corresponding column
	 */
	public int getColumn(String columnDescription) {
		// Only the first character is read: "a" gives 0 and "c" gives 2.
		return columnDescription.toCharArray()[0] - 'a';
	}
	
	/**
	 * Returns the row description of the specified square.
	 * 
	 * @param square the square to be described
	 * 
	 * @return a number corresponding to the row of the specified square
	 */
	public String getRowDescription(Square square) {
        int row = square.getRow();
        if (row < 0 || row >= boardRowCount) {
            throw new IllegalArgumentException("Error! Square row out of range.");
        }
        // Row 0 is the top row: on an 8-row board row 0 is "8" and row 7 is "1".
        return Integer.toString(boardRowCount - row);
	}
	
	/**
	 * Returns the row corresponding to the specified row description.
	 * 
	 * @param rowDescription a row description
	 * 
	 * @return the corresponding row
	 */
	public int getRow(String rowDescription) {
		// This inverts getRowDescription: on an 8-row board "8" gives 0 and "1" gives 7.
		// Non-numeric text throws NumberFormatException.
		return boardRowCount - Integer.parseInt(rowDescription);
	}
	
	/**
	 * Returns the algebraic description of the specified square.
	 * 
	 * @param square the square to be described
	 * 
	 * @return the algebraic description of the specified square
	 */
	public String getSquareDescription(Square square) {
		return getColumnDescription(square) + getRowDescription(square);
	}
	
	/**
	 * Returns the square corresponding to the specified square description.
	 * 
	 * @param squareDescription a square description
	 * 
	 * @return the corresponding square
	 */
	public Square getSquare(String squareDescription) {
		Matcher matcher = SQUARE_DESCRIPTION_PATTERN.matcher(squareDescription);
        if (!matcher.matches()) throw new IllegalArgumentException("Error! Invalid square description.");
		int column = getColumn(matcher.group(1));
		int row = getRow(matcher.group(2));
		if (column >= boardColumnCount || row < 0 || row >= boardRowCount)
			throw new IllegalArgumentException("Error! Square description out of range.");
		// The Square constructor takes the row before the column.
		return new Square(row, column);
	}
}
