package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Square;

import java.util.List;

/**
 * The Knight chess piece.
 * 
 * Moves in an L shape: two squares in one direction and one square perpendicular to it.
 * Note the Knight can jump over pieces.
 * 
 */
public class Knight extends PromoteablePiece
{
	public Knight(PieceColor color, ChessGameState gameState)
	{
		super(color, gameState);
	}
	
	/*
	 * Moves in an L shape: two squares in one direction and one square perpendicular to it.
	 * Note the Knight can jump over pieces.
	 */
	@Override
	public boolean canMove(Move move)
	{
		// Only the shape of the path is tested. Squares in between are never looked at, which is
		// what lets the Knight jump.
		return getBoard().isLShapedPath(move.getOrigin(), move.getDestination());
	}

	@Override
	public List<Square> getDestinationsFrom(Square origin)
	{
		return getBoard().getLShapedPathSquaresFrom(origin);
	}
}
