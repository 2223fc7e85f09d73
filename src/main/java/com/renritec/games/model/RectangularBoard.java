package com.renritec.games.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class defining the board structure of certain games which use rectangular boards.
 */
public class RectangularBoard implements Iterable<Square> {

	/**
	 * Only the colour at (0, 0) is stored; every other square's colour is derived from it in
	 * getSquareColor.
	 */
	private SquareColor upperLeftSquareColor = SquareColor.LIGHT;

	private Piece[][] pieces;

	/**
	 * Both counts must be at least 1. A zero row count leaves getColumnCount with no row 0 to
	 * read, and a negative count fails on array creation.
	 */
	public RectangularBoard(int rowCount, int columnCount) {
		this.pieces = new Piece[rowCount][columnCount];
	}

	/**
	 * The array must have at least one row, because row 0 sets the expected width. Every later row
	 * must match that width, or an IllegalArgumentException is thrown.
	 */
	public RectangularBoard(Piece[][] pieces) {
		int columnCount = pieces[0].length;
		for (int row = 1; row < pieces.length; row++) {
			if (pieces[row].length != columnCount) {
				throw new IllegalArgumentException("The array of pieces must be rectangular.");
			}
		}

		// The caller's array is kept as given, so later writes through either reference are seen
		// by both.
		this.pieces = pieces;
	}

	public int getRowCount() {
		return this.pieces.length;
	}

	public int getColumnCount() {
		// The width is read from row 0, which is valid because all rows were given the same
		// length.
		return this.pieces[0].length;
	}

	public SquareColor getUpperLeftSquareColor() {
		return this.upperLeftSquareColor;
	}

	public void setUpperLeftSquareColor(SquareColor upperLeftSquareColor) {
		this.upperLeftSquareColor = upperLeftSquareColor;
	}

	public Piece getPiece(Square square) {
		return getPiece(square.getRow(), square.getColumn());
	}

	public Piece getPiece(int row, int column) {
		return this.pieces[row][column];
	}

	public void setPiece(Piece piece, Square square) {
		setPiece(piece, square.getRow(), square.getColumn());
	}

	public void setPiece(Piece piece, int row, int column) {
		this.pieces[row][column] = piece;
	}

	public Piece[] getPieces() {
		List<Piece> pieces = new ArrayList<Piece>();
		for (Square square : this) {
			Piece piece = getPiece(square);
			if (piece != null) {
				pieces.add(piece);
			}
		}

		return pieces.toArray(new Piece[0]);
	}

	public SquareColor getSquareColor(Square square) {
		return getSquareColor(square.getRow(), square.getColumn());
	}

	/**
	 * @param row from 0 to rowCount - 1
	 * @param column from 0 to columnCount - 1
	 */
	public SquareColor getSquareColor(int row, int column) {
		// Squares whose row + column is even share the upper-left colour. For example, (0, 0) and
		// (1, 1) get the upper-left colour, while (0, 1) gets the opposite one.
		return (row + column) % 2 == 0 ? this.upperLeftSquareColor : this.upperLeftSquareColor.getOppositeColor();
	}

	@Override
	public boolean equals(Object object) {
		// Only the dimensions and the pieces take part in the comparison; the upper-left square
		// colour does not.
		if (object == null || !(object instanceof RectangularBoard)) {
			return false;
		}

		RectangularBoard otherBoard = (RectangularBoard) object;
		if (otherBoard.getRowCount() != getRowCount() || otherBoard.getColumnCount() != getColumnCount()) {
			return false;
		}

		for (int row = 0; row < getRowCount(); row++) {
			for (int column = 0; column < getColumnCount(); column++) {
				Piece piece = this.pieces[row][column];
				// An empty square matches only an empty square, which keeps piece.equals from
				// being called on null.
				if (piece == null) {
					if (otherBoard.getPiece(row, column) != null) {
						return false;
					}
				} else if (!piece.equals(otherBoard.getPiece(row, column))) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public Iterator<Square> iterator() {
		// Squares are visited in row-major order, left to right within a row and then down. The
		// find methods therefore return the first match in that order.
		return new Iterator<Square>() {
			
			private int row = 0;
			private int column = 0;

			@Override
			public boolean hasNext() {
				// Once the last column of the last row is passed, next() has moved row to
				// getRowCount(), so this returns false.
				if (this.row < getRowCount() && this.column < getColumnCount()) {
					return true;
				}

				return false;
			}

			@Override
			public Square next() {
				Square square = new Square(this.row, this.column);

				this.column++;
				if (this.column >= getColumnCount()) {
					this.column = 0;
					this.row++;
				}

				return square;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Finds a square containing a piece.
	 * 
	 * @param piece to be found
	 * @return the square containing the piece or {@code null} if not found
	 */
	public Square findPiece(Piece piece) {
		for (Square square : this) {
			// Matching is by identity, so an equal but distinct piece object is not found.
			if (getPiece(square) == piece) {
				return square;
			}
		}

		return null;
	}

	/**
	 * Finds a square containing a piece with the same type and color specified.
	 * 
	 * @param pieceClass to be found
	 * @param pieceColor to be found
	 * @return the square containing a piece with the same type and color specified
	 *         or {@code null} if not found
	 */
	public Square findPiece(Class<? extends Piece> pieceClass, Piece.PieceColor pieceColor) {
		for (Square square : this) {
			Piece piece = getPiece(square);
			// The class must match exactly, so a piece of a subclass of pieceClass is not a match.
			if (piece != null && piece.getClass() == pieceClass && piece.getColor().equals(pieceColor)) {
				return square;
			}
		}

		return null;
	}

	public Square[] findPieces(Class<? extends Piece> pieceClass, Piece.PieceColor pieceColor) {
		List<Square> squares = new ArrayList<Square>();
		for (Square square : this) {
			Piece piece = getPiece(square);
			if (piece != null && piece.getClass() == pieceClass && piece.getColor().equals(pieceColor)) {
				squares.add(square);
			}
		}

		return squares.toArray(new Square[0]);
	}

	/**
	 * Gets the square with a specific row from a given set of squares.
	 * 
	 * @param row       the row of the square we are interested in
	 * @param squares   the set of squares
	 * @return the square with the given row or {@code null} if not found
	 */
	public Square getSquareWithRow(int row, Square[] squares) {
		// The row and every square are validated before the search. A null or off-board square
		// throws an IllegalArgumentException even if an earlier square would have matched.
		checkRowBounds(row);
		checkBounds(squares);

		// The first matching square in array order is returned.
		for (Square square : squares) {
			if (square.getRow() == row) {
				return square;
			}
		}

		return null;
	}

	/**
	 * Gets the square with a specific column from a given set of squares.
	 * 
	 * @param column   the column of the square we are interested in
	 * @param squares  the set of squares
	 * @return the square with the given column or {@code null} if not found
	 */
	public Square getSquareWithColumn(int column, Square[] squares) {
		checkColumnBounds(column);
		checkBounds(squares);

		for (Square square : squares) {
			if (square.getColumn() == column) {
				return square;
			}
		}

		return null;
	}

	/**
	 * Tells if a square is a neighbouring square of a given square.
	 * 
	 * @param origin		  the square of interest
	 * @param destination   the square to check if it is neighbouring the origin square
	 *                      or not
	 * @return {@code true} if the square to check is neighbouring the given square
	 *         and {@code false} otherwise
	 */
	public boolean isNeighbouringSquare(Square origin, Square destination) {
		checkBounds(origin, destination);
		// A square is never its own neighbour.
		if (origin.equals(destination)) {
			return false;
		}

		int absRowDifference = Math.abs(origin.getRow() - destination.getRow());
		int absColumnDifference = Math.abs(origin.getColumn() - destination.getColumn());
		// Diagonal contact counts as neighbouring, so an interior square has eight neighbours.
		if (absRowDifference <= 1 && absColumnDifference <= 1) {
			return true;
		}

		return false;
	}

	/**
	 * Tells if two squares are aligned on a given column.
	 * 
	 * @param origin	    the origin square
	 * @param destination   the destination square
	 * @return {@code true} if the two squares are aligned on a given column and
	 *         {@code false} otherwise
	 */
	public boolean isColumn(Square origin, Square destination) {
		checkBounds(origin, destination);
		if (origin.equals(destination)) {
			return false;
		}

		if (origin.getColumn() == destination.getColumn()) {
			return true;
		}

		return false;
	}

	/**
	 * Tells if the squares between two given squares lying on the same column are
	 * free or not.
	 * 
	 * @param origin	  the origin square
	 * @param destination the destination square
	 * @return {@code true} if the two squares lie on the same column and all the
	 *         squares between are free and {@code false} otherwise
	 */
	public boolean isFreeColumn(Square origin, Square destination) {
		checkBounds(origin, destination);

		if (!isColumn(origin, destination)) {
			return false;
		}

		// Only the squares strictly between the two ends are checked; the end squares may be
		// occupied. Adjacent squares have nothing between them and give true.
		int startRow = origin.getRow();
		int endRow = destination.getRow();
		int column = origin.getColumn();
		if (startRow < endRow) {
			for (int row = startRow + 1; row < endRow; row++) {
				if (pieces[row][column] != null) {
					return false;
				}
			}
		} else {
			for (int row = startRow - 1; row > endRow; row--) {
				if (pieces[row][column] != null) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Tells if two squares are aligned on a given rank.
	 * 
	 * @param origin	    the origin square
	 * @param destination   the destination square
	 * @return {@code true} if the two squares are aligned on a given rank and
	 *         {@code false} otherwise
	 */
	public boolean isRank(Square origin, Square destination) {
		checkBounds(origin, destination);
		if (origin.equals(destination)) {
			return false;
		}

		if (origin.getRow() == destination.getRow()) {
			return true;
		}

		return false;
	}

	/**
	 * Tells if the squares between two given squares lying on the same rank are
	 * free or not.
	 * 
	 * @param origin	  the origin square
	 * @param destination the destination square
	 * @return {@code true} if the two squares lie on the same rank and all the
	 *         squares between are free and {@code false} otherwise
	 */
	public boolean isFreeRank(Square origin, Square destination) {
		checkBounds(origin, destination);

		if (!isRank(origin, destination)) {
			return false;
		}

		// As in isFreeColumn, only the squares strictly between the two ends are checked.
		int row = origin.getRow();
		int startColumn = origin.getColumn();
		int endColumn = destination.getColumn();
		if (startColumn < endColumn) {
			for (int column = startColumn + 1; column < endColumn; column++) {
				if (pieces[row][column] != null) {
					return false;
				}
			}
		} else {
			for (int column = startColumn - 1; column > endColumn; column--) {
				if (pieces[row][column] != null) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Tells if two squares are on a same diagonal.
	 * 
	 * @param origin	    the origin square
	 * @param destination   the destination square
	 * @return {@code true} if the two squares are aligned on a diagonal and
	 *         {@code false} otherwise
	 */
	public boolean isDiagonal(Square origin, Square destination) {
		checkBounds(origin, destination);
		if (origin.equals(destination)) {
			return false;
		}

		int absRowDifference = Math.abs(origin.getRow() - destination.getRow());
		int absColumnDifference = Math.abs(origin.getColumn() - destination.getColumn());
		// For example, (2, 3) and (5, 6) both differ by 3 and lie on a diagonal.
		if (absRowDifference == absColumnDifference) {
			return true;
		}

		return false;
	}

	/**
	 * Tells if the squares between two given squares lying on the same diagonal are
	 * free or not.
	 * 
	 * @param origin      the origin square
	 * @param destination the destination square
	 * @return {@code true} if the two squares lie on the same diagonal and all the
	 *         squares between are free and {@code false} otherwise
	 */
	public boolean isFreeDiagonal(Square origin, Square destination) {
		checkBounds(origin, destination);

		if (!isDiagonal(origin, destination)) {
			return false;
		}

		int startRow = origin.getRow();
		int endRow = destination.getRow();
		int startColumn = origin.getColumn();
		int endColumn = destination.getColumn();
		int rowIncrement = startRow < endRow ? 1 : -1;
		int columnIncrement = startColumn < endColumn ? 1 : -1;
		// The row and column distances are equal here, so either one gives the count. For example,
		// (0, 0) to (3, 3) checks (1, 1) and (2, 2).
		int nIntermediateSquares = Math.abs(startRow - endRow) - 1;
		int row = startRow + rowIncrement;
		int column = startColumn + columnIncrement;
		for (int i = 0; i < nIntermediateSquares; i++) {
			if (pieces[row][column] != null) {
				return false;
			}

			row += rowIncrement;
			column += columnIncrement;
		}

		return true;
	}

	public boolean isLShapedPath(Square origin, Square destination) {
		checkBounds(origin, destination);

		// an L-shaped path is one square along one axis and two along the other
		int absRowDifference = Math.abs(origin.getRow() - destination.getRow());
		int absColumnDifference = Math.abs(origin.getColumn() - destination.getColumn());
		// Two equal squares give 0 and 0, which matches neither condition, so no equality check is
		// needed.
		boolean oneRowAndTwoColumns = absRowDifference == 1 && absColumnDifference == 2;
		boolean twoRowsAndOneColumn = absRowDifference == 2 && absColumnDifference == 1;

		if (oneRowAndTwoColumns || twoRowsAndOneColumn) {
			return true;
		}

		return false;
	}

	/**
	 * Tells if any two elements of a given set of squares have the same row.
	 * 
	 * @param squares the set of squares
	 * @return {@code true} if at least two squares have the same row and
	 *         {@code false} otherwise
	 */
	public boolean hasSameRow(Square[] squares) {
		checkBounds(squares);

		// Each pair is compared once. An empty or one-element array has no pairs and gives false.
		for (int i = 0; i < squares.length - 1; i++) {
			Square square = squares[i];
			for (int j = i + 1; j < squares.length; j++) {
				if (squares[j].getRow() == square.getRow()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Tells if any two elements of a given set of squares have the same column.
	 * 
	 * @param squares the set of squares
	 * @return {@code true} if at least two squares have the same column and
	 *         {@code false} otherwise
	 */
	public boolean hasSameColumn(Square[] squares) {
		checkBounds(squares);

		for (int i = 0; i < squares.length - 1; i++) {
			Square square = squares[i];
			for (int j = i + 1; j < squares.length; j++) {
				if (squares[j].getColumn() == square.getColumn()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the neighbouring squares of a given square.
	 * 
	 * @param origin the square of interest
	 * @return list of neighbouring squares of the given square
	 */
	public List<Square> getNeighbouringSquares(Square origin) {
		List<Square> squares = new ArrayList<Square>();

		// The range is clamped to the board, so a corner square yields 3 squares and an edge
		// square yields 5. No bounds check is made on origin itself.
		int startRow = Math.max(origin.getRow() - 1, 0);
		int endRow = Math.min(origin.getRow() + 1, getRowCount() - 1);
		int startColumn = Math.max(origin.getColumn() - 1, 0);
		int endColumn = Math.min(origin.getColumn() + 1, getColumnCount() - 1);

		for (int row = startRow; row <= endRow; row++) {
			for (int column = startColumn; column <= endColumn; column++) {
				Square candidateSquare = new Square(row, column);
				if (!candidateSquare.equals(origin)) {
					squares.add(candidateSquare);
				}
			}
		}

		return squares;
	}

	/**
	 * Returns all the free squares to which any piece can be moved from a given
	 * square along the same column as if it were the only one on the board.
	 * 
	 * @param origin the origin square
	 * @return all free squares along the same column
	 */
	public List<Square> getFreeColumnSquaresFrom(Square origin) {
		checkBounds(origin);

		List<Square> squares = new ArrayList<Square>();

		// up
		squares.addAll(getFreeSquaresFrom(origin, -1, 0));

		// down
		squares.addAll(getFreeSquaresFrom(origin, 1, 0));

		return squares;
	}

	/**
	 * Returns all the free squares to which any piece can be moved from a given
	 * square along the same rank as if it were the only one on the board.
	 * 
	 * @param origin the origin square
	 * @return all free squares along the same rank
	 */
	public List<Square> getFreeRankSquaresFrom(Square origin) {
		checkBounds(origin);

		List<Square> squares = new ArrayList<Square>();

		// left
		squares.addAll(getFreeSquaresFrom(origin, 0, -1));

		// right
		squares.addAll(getFreeSquaresFrom(origin, 0, 1));

		return squares;
	}

	/**
	 * Returns all the free squares to which any piece can be moved from a given
	 * square along any diagonal as if it were the only one on the board.
	 * 
	 * @param origin the origin square
	 * @return all free squares along any diagonal
	 */
	public List<Square> getFreeDiagonalSquaresFrom(Square origin) {
		checkBounds(origin);

		List<Square> squares = new ArrayList<Square>();

		// upper-left
		squares.addAll(getFreeSquaresFrom(origin, -1, -1));

		// upper-right
		squares.addAll(getFreeSquaresFrom(origin, -1, 1));

		// lower-left
		squares.addAll(getFreeSquaresFrom(origin, 1, -1));

		// lower-right
		squares.addAll(getFreeSquaresFrom(origin, 1, 1));

		return squares;
	}

	/**
	 * Returns all the free squares to which any piece can be moved from a given
	 * square along any L-shaped path as if it were the only one on the board.
	 * 
	 * @param origin the origin square
	 * @return all free squares along any L-shaped path
	 */
	public List<Square> getLShapedPathSquaresFrom(Square origin) {
		// Offsets falling off the board are dropped. Occupied destinations are kept, and origin is
		// not bounds-checked.
		List<Square> squares = new ArrayList<Square>();

		addRelativeSquareToList(origin, -2, -1, squares);
		addRelativeSquareToList(origin, -2, 1, squares);
		addRelativeSquareToList(origin, 2, -1, squares);
		addRelativeSquareToList(origin, 2, 1, squares);
		addRelativeSquareToList(origin, -1, -2, squares);
		addRelativeSquareToList(origin, -1, 2, squares);
		addRelativeSquareToList(origin, 1, -2, squares);
		addRelativeSquareToList(origin, 1, 2, squares);

		return squares;
	}

	public void checkBounds(Square square1, Square square2) {
		checkBounds(square1);
		checkBounds(square2);
	}

	public void checkBounds(Square square) {
		if (square == null) {
			throw new IllegalArgumentException("Square cannot be null.");
		}

		checkBounds(square.getRow(), square.getColumn());
	}

	/**
	 * An out-of-range row is reported before the column is looked at.
	 */
	public void checkBounds(int row, int column) {
		checkRowBounds(row);
		checkColumnBounds(column);
	}

	private void checkRowBounds(int row) {
		if (row < 0 || row >= getRowCount()) {
			throw new IllegalArgumentException("Square row out of bounds.");
		}
	}

	private void checkColumnBounds(int column) {
		if (column < 0 || column >= getColumnCount()) {
			throw new IllegalArgumentException("Square column out of bounds.");
		}
	}

	private void checkBounds(Square[] squares) {
		for (Square square : squares) {
			checkBounds(square);
		}
	}

	/**
	 * At least one increment must be nonzero. With both zero, the position never changes, and the
	 * loop only ends if origin holds a piece.
	 */
	private List<Square> getFreeSquaresFrom(Square origin, int rowIncrement, int columnIncrement) {
		List<Square> squares = new ArrayList<Square>();

		int row = origin.getRow() + rowIncrement;
		int column = origin.getColumn() + columnIncrement;
		while (row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
			squares.add(new Square(row, column));
			// The blocking square is added before the loop stops, so a walk ends on an occupied
			// square or at the board edge.
			if (pieces[row][column] != null) {
				break;
			}

			row += rowIncrement;
			column += columnIncrement;
		}

		return squares;
	}

	/**
	 * The row is tested before the column is computed; either one falling outside the board drops
	 * the square without error.
	 */
	private void addRelativeSquareToList(Square origin, int rowOffset, int columnOffset, List<Square> squares) {
		int row = origin.getRow() + rowOffset;
		if (row < 0 || row >= getRowCount()) {
			return;
		}
		
		int column = origin.getColumn() + columnOffset;
		if (column < 0 || column >= getColumnCount()) {
			return;
		}

		squares.add(new Square(row, column));
	}

}
