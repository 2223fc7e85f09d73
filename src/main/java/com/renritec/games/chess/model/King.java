package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Square;

import java.util.ArrayList;
import java.util.List;

/**
 * The King chess piece.
 * 
 * Moves normally by one square in any direction.
 * Castling is also possible using the King and a Rook piece.
 * 
 */
public class King extends ChessPiece
{
	/**
	 * While false, castling can be offered. Any move made through move() sets it to true.
	 */
	private boolean moved;
	
	/**
	 * Keys for the data stored on a Move so that unmove can restore the state.
	 */
	private enum KingUnmoveInfoProperties
	{
		FIRST_MOVE,
		ROOK_MOVE
	}
	
	/**
	 * By default, the King is considered moved (to prevent castling).
	 */
	public King(PieceColor color, ChessGameState gameState)
	{
		super(color, gameState);
		moved = true;
	}
	
	/**
	 * Use this constructor to set whether the piece has moved.
	 * If the piece hasn't moved, it signifies it might be available for castling.
	 */
	public King(PieceColor color, ChessGameState gameState, boolean moved)
	{
		super(color, gameState);
		this.moved = moved;
	}

	/**
	 * Return whether the King has moved.
	 * This indicates whether the piece might be available to castle.
	 */
	public boolean isMoved()
	{
		return moved;
	}

	/**
	 * Set whether the King has moved.
	 * This indicates whether the piece might be available to castle.
	 * 
	 * Note that if the player moved the piece back to the original square, the moved value should be true.
	 */
	public void setMoved(boolean moved)
	{
		this.moved = moved;
	}

	/*
	 * Moves normally by one square in any direction.
	 * 
	 * This also returns true if the king is castling.
	 */
	@Override
	public boolean canMove(Move move)
	{
		Square origin = move.getOrigin();
		Square destination = move.getDestination();
		
		if (getBoard().isNeighbouringSquare(origin, destination))
		{
			return true;
		}
		
		return canCastle(origin, destination);
	}

	/*
	 * Moves normally by one square in any direction.
	 * 
	 * This also returns the possible moves if the King could castle.
	 */
	@Override
	public List<Square> getDestinationsFrom(Square origin)
	{
		List<Square> destinations = new ArrayList<Square>();
		destinations.addAll(getBoard().getNeighbouringSquares(origin));

		// The castling candidates are two columns to each side. addCastleDestination bounds-checks
		// them before canCastle reads them.
		Square destination = new Square(origin.getRow(), origin.getColumn() - 2);
		addCastleDestination(origin, destination, destinations);
		
		destination = new Square(origin.getRow(), origin.getColumn() + 2);
		addCastleDestination(origin, destination, destinations);
		
		return destinations;
	}
	
	/**
	 * Returns true iff the two objects are both King pieces and are equivalent.
	 * 
	 * This adds an additional check to whether the piece has moved.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (!super.equals(object))
		{
			return false;
		}
		
		// The cast relies on super.equals having already returned false for anything that is not a
		// King.
		if (((King)object).moved == this.moved)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true iff the two objects are both King pieces and are equivalent.
	 * 
	 * This ignores the check as to whether the piece has moved.
	 */
	public boolean equalsIgnoreMoved(ChessPiece otherPiece)
	{
		return super.equals(otherPiece);
	}
	
	@Override
	protected void move(Move move)
	{
		checkMove(move);
		
		// A king move that passes checkMove and shifts two columns can only be a castle, since
		// ordinary king moves reach only neighbouring squares.
		if (isCastleMove(move))
		{
			// Move the corresponding rook, at the same time.
			Move rookMove = getRookCastleMove(move);
			// The rook move is stored on the king's Move, so unmove can find it and undo it.
			Rook rook = (Rook) getBoard().getPiece(rookMove.getOrigin());
			rook.move(rookMove);
			move.addUnmoveInfo(KingUnmoveInfoProperties.ROOK_MOVE, rookMove);
			
			// Move the King as normal without checking again.
			getBoard().setPiece(null, move.getOrigin());
			getBoard().setPiece(this, move.getDestination());
		}
		else
		{
			super.move(move);
			// This records whether this was the king's first move, using the value of moved before
			// it is set to true below.
			move.addUnmoveInfo(KingUnmoveInfoProperties.FIRST_MOVE, !moved);
		}
		
		moved = true;
	}
	
	@Override
	protected void unmove(Move move)
	{
		checkUnmove(move);
		
		if (isCastleMove(move))
		{
			// Move the King as normal without checking again.
			getBoard().setPiece(null, move.getDestination());
			getBoard().setPiece(this, move.getOrigin());
			// Castling requires an unmoved king, so undoing a castle always restores moved to
			// false.
			moved = false;
			
			// Move the corresponding Rook, at the same time.
			Move rookMove = (Move) move.getUnmoveInfo(KingUnmoveInfoProperties.ROOK_MOVE);
			// After the castle, the rook stands on the destination of the stored rook move.
			Rook rook = (Rook) getBoard().getPiece(rookMove.getDestination());
			rook.unmove(rookMove);
			
			move.clearUnmoveInfos();
		}
		else
		{
			// For example, a first move stored true, so undoing it restores moved to false.
			moved = !(boolean)move.getUnmoveInfo(KingUnmoveInfoProperties.FIRST_MOVE);
			super.unmove(move);
		}
	}

	boolean isCastleMove(Move move)
	{
		if (isQueensideCastleMove(move) ||
			isKingsideCastleMove(move))
		{
			return true;
		}
		
		return false;
	}
	
	/*
	 * To the left by two squares, so the King is closest to the left-hand rook.
	 */
	boolean isQueensideCastleMove(Move move)
	{
		// Only the column shift is tested; the row and board position are checked by canCastle.
		if (move.getOrigin().getColumn() - move.getDestination().getColumn() == 2)
		{
			return true;
		}
		
		return false;
	}
	
	/*
	 * To the right by two squares, so the King is closest to the right-hand rook.
	 */
	boolean isKingsideCastleMove(Move move)
	{
		if (move.getOrigin().getColumn() - move.getDestination().getColumn() == -2)
		{
			return true;
		}
		
		return false;
	}
	
	Move getRookCastleMove(Move move)
	{
		Square origin = move.getOrigin();
		Square destination = move.getDestination();
		
		// For example, with the king at column 4 on 8 columns, a move to 6 sends the rook from 7
		// to 5, and a move to 2 sends it from 0 to 3.
		int columnDifference = destination.getColumn() - origin.getColumn();
		
		Square intermediateSquare;
		Square rookSquare;
		if (columnDifference == -2)
		{
			intermediateSquare = new Square(origin.getRow(), origin.getColumn() - 1);
			rookSquare = new Square(origin.getRow(), 0);
		}
		else
		{
			intermediateSquare = new Square(origin.getRow(), origin.getColumn() + 1);
			rookSquare = new Square(origin.getRow(), getBoard().getColumnCount() - 1);
		}
		
		return new Move(rookSquare, intermediateSquare);
	}
	
	private boolean canCastle(Square origin, Square destination)
	{
		if (moved)
		{
			return false;
		}
		
		// Black castles on row 0 and white on the last row, which matches the row order used in
		// the notation.
		int castleRow = (color == PieceColor.BLACK ? 0 : getBoard().getRowCount() - 1);

		if ((origin.getRow() != castleRow) || (destination.getRow() != castleRow))
		{
			return false;
		}

		int columnDifference = destination.getColumn() - origin.getColumn();

		if (Math.abs(columnDifference) != 2)
		{
			return false;
		}
		
		ChessGame game = gameState.getGame();

		// The King cannot castle out of an attacked square.
		if (game.isSquareAttacked(origin, color.getOppositeColor()))
		{
			return false;
		}
		
		Square farAwaySquare = null;
		Square intermediateSquare;
		ChessPiece rook;
		if (columnDifference == -2)
		{
			intermediateSquare = new Square(origin.getRow(), origin.getColumn() - 1);
			// Queenside, column 1 must also be empty, but unlike the square beside the king it is
			// not tested for attack.
			farAwaySquare = new Square(origin.getRow(), 1);
			rook = (ChessPiece) getBoard().getPiece(origin.getRow(), 0);
		}
		else
		{
			intermediateSquare = new Square(origin.getRow(), origin.getColumn() + 1);
			rook = (ChessPiece) getBoard().getPiece(origin.getRow(), getBoard().getColumnCount() - 1);
		}
		
		if ((rook == null) || !(rook instanceof Rook))
		{
			return false;
		}
		
		// A rook moved once cannot be used for castling.
		if (((Rook) rook).isMoved())
		{
			return false;
		}
		
		// Check there are no pieces between the King and Rook.
		if (getBoard().getPiece(intermediateSquare) != null)
		{
			return false;
		}
		if (getBoard().getPiece(destination) != null)
		{
			return false;
		}
		if ((farAwaySquare != null) && (getBoard().getPiece(farAwaySquare) != null))
		{
			return false;
		}
		
		// Check the King does not pass across an attacked square.
		if (game.isSquareAttacked(intermediateSquare, color.getOppositeColor()))
		{
			return false;
		}

		return true;
	}
	
	private void addCastleDestination(Square origin, Square destination, List<Square> destinations)
	{
		int destinationColumn = destination.getColumn();
		
		// This keeps off-board candidates, such as column -2 from a king at column 0, out of
		// canCastle, which reads the destination square.
		if ((destinationColumn >= 0) && (destinationColumn < getBoard().getColumnCount()))
		{
			if (canCastle(origin, destination))
			{
				destinations.add(destination);
			}
		}
	}
}
