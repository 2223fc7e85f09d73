/*
 * Holds a position as a board plus the color to move; a Game keeps one of these as its state at
 * the current position.
 */
package com.renritec.games.model;

public class GameState implements Cloneable {

	protected RectangularBoard board;
	protected Piece.PieceColor colorToMove;

	public GameState(RectangularBoard board, Piece.PieceColor colorToMove) {
		this.board = board;
		this.colorToMove = colorToMove;
	}

	public RectangularBoard getBoard() {
		return board;
	}

	public Piece.PieceColor getColorToMove() {
		return colorToMove;
	}
	
	public void setColorToMove(Piece.PieceColor colorToMove) {
		this.colorToMove = colorToMove;
	}
	
	/**
	 * This needs a non-null colorToMove, because it calls getOppositeColor on it.
	 */
	public void switchColorToMove() {
		colorToMove = colorToMove.getOppositeColor();
	}
	
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject == null || (!(otherObject instanceof GameState)))
            return false;
		GameState otherGameState = (GameState) otherObject;
		if (!otherGameState.board.equals(board) 
				|| !otherGameState.colorToMove.equals(colorToMove))
            return false;
		return true;
	}

	@Override
	public GameState clone() {
		GameState clone;
		try {
			clone = (GameState) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// Builds a new board of the same size and fills it with cloned pieces, so that later
		// changes to the clone's board leave the original board unchanged; empty squares are
		// simply left unset.
		RectangularBoard clonedBoard = new RectangularBoard(board.getRowCount(), board.getColumnCount());
		for (Square square : board) {
			Piece piece = board.getPiece(square);
			if (piece != null) clonedBoard.setPiece(piece.clone(), square);
		}
		// The shallow copy from super.clone still shares the original board, so the board is
		// swapped for the new one here, while colorToMove is copied as is.
		clone.board = clonedBoard;
		return clone;
	}
}
