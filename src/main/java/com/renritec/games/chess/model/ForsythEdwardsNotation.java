/*
 * Converts a chess game to and from a one-line, six-field text description, and builds a new
 * ChessGame from such a line. Writing joins, in order, the piece placement, the colour to move,
 * castling availability, the en passant square, the ply clock and the next move number. Reading
 * splits the line on spaces and hands each token to a matching process method. Those methods all
 * fill in the one ChessGameState created from the placement field, so the placement must be read
 * first. Piece letters and square names come from the inherited getPieceDescription,
 * getPieceClass, getSquareDescription and getSquare.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Piece;
import com.renritec.games.model.RectangularBoard;
import com.renritec.games.model.Square;

import java.util.regex.Pattern;

import org.apache.commons.lang.CharUtils;

/**
 * Chess game notation scheme for describing an entire game state in a single line.
 * 
 */
public class ForsythEdwardsNotation extends ChessNotation
{
	/**
	 * Written for an empty castling field and for a missing en passant square, and accepted back
	 * in both places.
	 */
	private static final String NULL_DESCRIPTION = "-";
	private static final String ROW_DESCRIPTION_SEPARATOR = "/";
	private static final String BLACK_DESCRIPTION = "b";
	private static final String WHITE_DESCRIPTION = "w";
	/**
	 * The four castling letters are always written in K, Q, k, q order, and the parsing regex
	 * accepts them only in that order.
	 */
	private static final String WHITE_KINGSIDE_CASTLE_DESCRIPTION = "K";
	private static final String WHITE_QUEENSIDE_CASTLE_DESCRIPTION = "Q";
	private static final String BLACK_KINGSIDE_CASTLE_DESCRIPTION = "k";
	private static final String BLACK_QUEENSIDE_CASTLE_DESCRIPTION = "q";
	
	/**
	 * Created on the first getInstance call and returned on every later call; it holds no game
	 * state.
	 */
	private static ForsythEdwardsNotation instance;
	
	/**
	 * Singleton implementation, prevent instantiation.
	 */
	private ForsythEdwardsNotation()
	{}
	
	/**
	 * Return the one ForsythEdwardsNotation object.
	 */
	public static ForsythEdwardsNotation getInstance()
	{
		if (instance == null)
		{
			instance = new ForsythEdwardsNotation();
		}
		
		return instance;
	}
	
	/**
	 * Return the full notation description for the given chess game.
	 * 
	 * This includes the piece placements, active color, castling availability, en passant target square,
	 * halfmove clock, and fullmove number fields.
	 * 
	 */
	public String getPositionDescription(ChessGame game)
	{
		// Takes the move number and ply clock from the game, since the state object alone does not
		// carry them.
		return getPositionDescription(game.getState(), game.getNextMoveNumber(), game.getCurrentPlyClock());
	}

	/**
	 * Return the full notation description for the given chess game's current state.
	 * 
	 * This includes the piece placements, active color, castling availability, en passant target square,
	 * halfmove clock, and fullmove number fields.
	 * 
	 * @param gameState The chess game's current state. Used to encode most state into the string.
	 * @param nextMoveNumber The game's next move number. Used to encode this into the string.
	 * @param plyClock The game's current ply clock. Used to encode this into the string.
	 */
	public String getPositionDescription(ChessGameState gameState, int nextMoveNumber, int plyClock)
	{
		String positionDescription = getPiecePlacementDescription(gameState);
		positionDescription += " " + getColorToMoveDescription(gameState);
		positionDescription += " " + getCastlingAvailabilityDescription(gameState);
		positionDescription += " " + getEnPassantSquareDescription(gameState);
		// The ply clock (halfmove clock) comes before the move number, so getGame reads token 4 as
		// the clock and token 5 as the move number.
		positionDescription += " " + plyClock;
		positionDescription += " " + nextMoveNumber;
		
		return positionDescription;
	}
	
	/**
	 * Create a chess game from the given full position description.
	 * 
	 * @param positionDescription This should be a position descriptor defined by the Forsyth-Edwards scheme.
	 * This should include the piece placements, active color, castling availability, en passant target square,
	 * halfmove clock, and fullmove number fields.
	 */
	public ChessGame getGame(String positionDescription)
	{
		// Splits on single spaces. A line with fewer than six tokens fails when a missing index is
		// read, and a non-numeric clock or move number makes Integer.parseInt throw
		// NumberFormatException.
		String[] tokens = positionDescription.split(" ");
		
		// Must run first: it creates the state that the next three calls change.
		ChessGameState gameState = processPiecePlacementDescription(tokens[0]);
		processColorToMoveDescription(tokens[1], gameState);
		processCastlingAvailabilityDescription(tokens[2], gameState);
		processEnPassantSquareDescription(tokens[3], gameState);
		
		int initialPlyClock = Integer.parseInt(tokens[4]);
		int nextMoveNumber = Integer.parseInt(tokens[5]);
		// Counts plies already played. For example, move number 5 with black to move gives 2 * 4 +
		// 1 = 9.
		int initialPlyCount = 2 * (nextMoveNumber - 1);
		
		// Depends on processColorToMoveDescription having already set the colour from token 1.
		if (gameState.getColorToMove() == Piece.PieceColor.BLACK)
		{
			initialPlyCount++;
		}
		
		return new ChessGame(gameState, initialPlyCount, initialPlyClock);
	}
	
	private String getPiecePlacementDescription(ChessGameState gameState)
	{
		StringBuilder piecePlacementDescription = new StringBuilder();
		
		RectangularBoard board = gameState.getBoard();
		
		// Row 0 is written first; King treats row 0 as black's back rank.
		for (int row = 0; row < board.getRowCount(); row++)
		{
			// Length of the current run of empty squares, written as a digit before the next piece
			// or at the end of the row. A row with one piece in column 3 gives "3", the piece
			// letter, then "4".
			int nEmptySquares = 0;
			
			for (int column = 0; column < board.getColumnCount(); column++)
			{
				
				ChessPiece piece = (ChessPiece) board.getPiece(row, column);
				
				if (piece == null)
				{
					nEmptySquares++;
				}
				else
				{
					if (nEmptySquares != 0)
					{
						piecePlacementDescription.append(nEmptySquares);
						nEmptySquares = 0;
					}
					
					// The piece letter is written as given for white and lowercased for black.
					String pieceDescription = getPieceDescription(piece.getClass()).toString();
					
					if (piece.getColor() == Piece.PieceColor.BLACK)
					{
						pieceDescription = pieceDescription.toLowerCase();
					}
					
					piecePlacementDescription.append(pieceDescription);
				}
			}
			
			if (nEmptySquares != 0)
			{
				piecePlacementDescription.append(nEmptySquares);
			}
			
			// Puts a separator between rows but not after the last one.
			if (row != (board.getRowCount() - 1))
			{
				piecePlacementDescription.append(ROW_DESCRIPTION_SEPARATOR);
			}
		}
		
		return piecePlacementDescription.toString();
	}
	
	private ChessGameState processPiecePlacementDescription(String piecePlacementDescription)
	{
		// Currently only works for the standard board size.
		RectangularBoard board = new RectangularBoard(ChessGame.ROW_COUNT, ChessGame.COLUMN_COUNT);
		// The colour and en passant square here are placeholders. Later steps overwrite the
		// colour, and the en passant square stays null unless token 3 names a square.
		ChessGameState gameState = new ChessGameState(board, Piece.PieceColor.BLACK, null);
		
		// A row count other than eight is rejected before any square is filled in.
		String[] rowDescriptions = piecePlacementDescription.split(ROW_DESCRIPTION_SEPARATOR);
		if (rowDescriptions.length != ChessGame.ROW_COUNT)
		{
			throw new IllegalArgumentException("Error! Incorrect number of rows when processing piece placement data string.");
		}
		
		for (int row = 0; row < ChessGame.ROW_COUNT; row++)
		{
			String errorMessage = "Error processing piece placement description for row " + row + " :\n";
			
			String rowDescription = rowDescriptions[row];
			
			int column = 0;
			// column counts the squares covered so far, with each digit skipping that many empty
			// squares. A check that runs only before the next character cannot catch a final digit
			// that overshoots: "9" passes the loop and is rejected by the check after it.
			for (int i = 0; i < rowDescription.length(); i++)
			{
				if (column >= ChessGame.COLUMN_COUNT)
				{
					errorMessage += "this row specifies more than 8 columns.";
					throw new IllegalArgumentException(errorMessage);
				}
				
				char character = rowDescription.charAt(i);
				
				if (CharUtils.isAsciiNumeric(character))
				{
					column += CharUtils.toIntValue(character);
				}
				else
				{
					Piece.PieceColor color = Piece.PieceColor.WHITE;
					
					// A lowercase letter means a black piece. It is uppercased so getPieceClass
					// only sees one case.
					if (Character.isLowerCase(character))
					{
						color = Piece.PieceColor.BLACK;
						character = Character.toUpperCase(character);
					}
					
					Class<? extends ChessPiece> pieceClass = getPieceClass(character);
					if (pieceClass == null)
					{
						errorMessage += "unknown piece character: " + character;
						throw new IllegalArgumentException(errorMessage);
					}
					
					// For King, the third argument is the moved flag, so parsed kings start as
					// moved. Castling rights are carried separately, through setCastlePossible.
					ChessPiece piece = createPiece(pieceClass, color, gameState);
					board.setPiece(piece, row, column);
					
					column++;
				}
			}
			
			// Too few squares, for example "7", end here, as do digits that run past the edge.
			if (column != ChessGame.COLUMN_COUNT)
			{
				errorMessage += "this row does not specify exactly 8 columns.";
				throw new IllegalArgumentException(errorMessage);
			}
		}
		
		return gameState;
	}
	
	private String getColorToMoveDescription(ChessGameState gameState)
	{
		// Any colour other than black is written as "w".
		return (gameState.getColorToMove() == Piece.PieceColor.BLACK ? BLACK_DESCRIPTION : WHITE_DESCRIPTION);
	}
	
	private void processColorToMoveDescription(String colorToMoveDescription, ChessGameState gameState)
	{
		// Only exactly "b" or "w" is accepted. The match is case-sensitive.
		if (colorToMoveDescription.equals(BLACK_DESCRIPTION))
		{
			gameState.setColorToMove(Piece.PieceColor.BLACK);
		}
		else if (colorToMoveDescription.equals(WHITE_DESCRIPTION))
		{
			gameState.setColorToMove(Piece.PieceColor.WHITE);
		}
		else
		{
			throw new IllegalArgumentException("Error! Invalid color to move description.");
		}
	}
	
	private String getCastlingAvailabilityDescription(ChessGameState gameState)
	{
		StringBuilder castlingAvailabilityDescription = new StringBuilder();
		
		if (gameState.isCastlePossible(Piece.PieceColor.WHITE, ChessGameState.BoardSide.KING_SIDE))
		{
			castlingAvailabilityDescription.append(WHITE_KINGSIDE_CASTLE_DESCRIPTION);
		}
		
		if (gameState.isCastlePossible(Piece.PieceColor.WHITE, ChessGameState.BoardSide.QUEEN_SIDE))
		{
			castlingAvailabilityDescription.append(WHITE_QUEENSIDE_CASTLE_DESCRIPTION);
		}
		
		if (gameState.isCastlePossible(Piece.PieceColor.BLACK, ChessGameState.BoardSide.KING_SIDE))
		{
			castlingAvailabilityDescription.append(BLACK_KINGSIDE_CASTLE_DESCRIPTION);
		}
		
		if (gameState.isCastlePossible(Piece.PieceColor.BLACK, ChessGameState.BoardSide.QUEEN_SIDE))
		{
			castlingAvailabilityDescription.append(BLACK_QUEENSIDE_CASTLE_DESCRIPTION);
		}
		
		// No castling rights at all are written as "-", never as an empty field.
		if (castlingAvailabilityDescription.length() == 0)
		{
			castlingAvailabilityDescription.append(NULL_DESCRIPTION);
		}
		
		return castlingAvailabilityDescription.toString();
	}
	
	private void processCastlingAvailabilityDescription(String castlingAvailabilityDescription,
														ChessGameState gameState)
	{
		// Each letter may appear at most once and only in K, Q, k, q order. For example, "Kq" is
		// valid and "qK" is rejected.
		String pattern = "(K)?(Q)?(k)?(q)?";
		// The regex also matches the empty string, so that case is excluded explicitly. Because &&
		// binds tighter than ||, "-" is accepted on its own.
		boolean isValidDescription = Pattern.matches(pattern, castlingAvailabilityDescription) &&
										!castlingAvailabilityDescription.equals("") ||
								    castlingAvailabilityDescription.equals(NULL_DESCRIPTION);
		
		if (!isValidDescription)
		{
			throw new IllegalArgumentException("Error! Invalid castling availability description.");
		}
		
		// All four flags are set, not just the ones present. A "-" field contains none of the
		// letters, so it clears every right.
		boolean isWhiteKingsideCastlePossible = castlingAvailabilityDescription.contains(WHITE_KINGSIDE_CASTLE_DESCRIPTION);
		gameState.setCastlePossible(Piece.PieceColor.WHITE, ChessGameState.BoardSide.KING_SIDE, isWhiteKingsideCastlePossible);

		boolean isWhiteQueensideCastlePossible = castlingAvailabilityDescription.contains(WHITE_QUEENSIDE_CASTLE_DESCRIPTION);
		gameState.setCastlePossible(Piece.PieceColor.WHITE, ChessGameState.BoardSide.QUEEN_SIDE, isWhiteQueensideCastlePossible);
		
		boolean isBlackKingsideCastlePossible = castlingAvailabilityDescription.contains(BLACK_KINGSIDE_CASTLE_DESCRIPTION);
		gameState.setCastlePossible(Piece.PieceColor.BLACK, ChessGameState.BoardSide.KING_SIDE, isBlackKingsideCastlePossible);
		
		boolean isBlackQueensideCastlePossible = castlingAvailabilityDescription.contains(BLACK_QUEENSIDE_CASTLE_DESCRIPTION);
		gameState.setCastlePossible(Piece.PieceColor.BLACK, ChessGameState.BoardSide.QUEEN_SIDE, isBlackQueensideCastlePossible);
	}

	private String getEnPassantSquareDescription(ChessGameState gameState)
	{
		String enPassantSquareDescription;
		
		// A null square means no en passant target, and it is written as "-".
		Square enPassantSquare = gameState.getEnPassantSquare();
		
		if (enPassantSquare != null)
		{
			enPassantSquareDescription = getSquareDescription(enPassantSquare);
		}
		else
		{
			enPassantSquareDescription = NULL_DESCRIPTION;
		}
		
		return enPassantSquareDescription;
	}
	
	private void processEnPassantSquareDescription(String enPassantSquareDescription, ChessGameState gameState)
	{
		// For "-", the state keeps the null en passant square it was created with. Any other text
		// is parsed as a square by getSquare.
		if (!enPassantSquareDescription.equals(NULL_DESCRIPTION))
		{
			Square enPassantSquare = getSquare(enPassantSquareDescription);
			gameState.setEnPassantSquare(enPassantSquare);
		}
	}
	
	/**
	 * Maps each of the six piece classes to its constructor. For Rook and King, the third argument
	 * is true.
	 */
	private ChessPiece createPiece(Class<? extends ChessPiece> pieceClass, Piece.PieceColor color, ChessGameState gameState)
	{
		if (pieceClass == Rook.class)
		{
			return new Rook(color, gameState, true);
		}
		else if (pieceClass == Knight.class)
		{
			return new Knight(color, gameState);
		}
		else if (pieceClass == Bishop.class)
		{
			return new Bishop(color, gameState);
		}
		else if (pieceClass == Queen.class)
		{
			return new Queen(color, gameState);
		}
		else if (pieceClass == King.class)
		{
			return new King(color, gameState, true);
		}
		else if (pieceClass == Pawn.class)
		{
			return new Pawn(color, gameState);
		}
		
		// Reached only when getPieceClass returns a class other than the six handled above.
		throw new IllegalArgumentException("Error! Unknown chess piece class: " + pieceClass + ".");
	}
}
