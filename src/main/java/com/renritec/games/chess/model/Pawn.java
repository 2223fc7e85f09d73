/*
 * Implements pawn movement for both colors: black advances toward higher row numbers and white
 * toward row 0. canMove checks a proposed move, getDestinationsFrom lists candidate squares, and
 * move and unmove apply and revert a move, storing what the revert needs as unmove infos on the
 * Move. The en passant square in the shared ChessGameState links these methods. move sets it after
 * a double step and clears it otherwise, while canMove, the capture listing, getAttackedSquare and
 * unmove read it to spot en passant captures. A PromotionMove onto the last row replaces the pawn
 * with a newly built piece.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.Square;

import java.util.ArrayList;
import java.util.List;

public class Pawn extends ChessPiece {
  
  public Pawn(PieceColor color, ChessGameState gameState) {
    super(color, gameState);
  }

  @Override
  public boolean canMove(Move move) {
    Square origin = move.getOrigin();
    Square destination = move.getDestination();
    // Normalised so that forward is positive for both colors: a white pawn going from row 6 to row
    // 4 gives 4 - 6 = -2, which is flipped to 2.
    int rowDifference = destination.getRow() - origin.getRow();
    if (color == PieceColor.WHITE) {
      rowDifference = -rowDifference;
    }
    int absColumnDifference = Math.abs(destination.getColumn() - origin.getColumn());

    if (rowDifference <= 0 || rowDifference > 2) {
      // Doesn't move forward 1-2 squares
      return false;
    }
    if (rowDifference == 1) {
      if (absColumnDifference > 1) {
        // Diagonal move too long
        return false;
      }
      // A straight single step needs an empty target, while a diagonal step needs an occupied
      // target or the current en passant square.
      if (absColumnDifference == 0) {
        if (getBoard().getPiece(destination) != null) {
          // Direct forward move blocked
          return false;
        }
      }
      else if (absColumnDifference == 1) {
        if (getBoard().getPiece(destination) == null) {
          if (!destination.equals(gameState.getEnPassantSquare())) {
            // No enemy piece to capture
            return false;
          }
        }
      }
    }
    else if (rowDifference == 2) {
      // A double step is only allowed straight ahead from the start row, for example row 1 for
      // black.
      if (origin.getRow() != getStartRow() || absColumnDifference != 0) {
        return false;
      }
      int intermediateSquareRow;
      if (color == PieceColor.BLACK) {
        intermediateSquareRow = origin.getRow() + 1;
      }
      else {
        intermediateSquareRow = origin.getRow() - 1;
      }
      // The square passed over must also be empty, so a pawn cannot jump over a piece.
      Square intermediateSquare = new Square(intermediateSquareRow, origin.getColumn());
      if (getBoard().getPiece(intermediateSquare) != null || getBoard().getPiece(destination) != null) {
        // Direct forward move 1-2 squares blocked
        return false;
      }
    }
    // This check runs for single and double steps alike, so any move onto the last row must name
    // the promotion piece.
    if (destination.getRow() == getPromotionRow()) {
      if (!(move instanceof PromotionMove)) {
        // Pawn promotion missing
        return false;
      }
    }
    return true;
  }

  @Override
  public List<Square> getDestinationsFrom(Square origin) {
    List<Square> destinations = new ArrayList<Square>();
    int increment;
    if (color == PieceColor.BLACK) {
      increment = 1;
    }
    else {
      increment = -1;
    }
    // Front squares are only checked for occupancy, and the double step is offered only when the
    // single step is free too.
    Square frontSquare = new Square(origin.getRow()+increment, origin.getColumn());
    if (getBoard().getPiece(frontSquare) == null) {
      destinations.add(frontSquare);
      if (origin.getRow() == getStartRow()) {
        Square frontFrontSquare = new Square(origin.getRow()+2*increment, origin.getColumn());
        if (getBoard().getPiece(frontFrontSquare) == null) {
          destinations.add(frontFrontSquare);
        }
      }
    }
    // Both diagonals go through addCaptureDestination, which drops columns that fall off the board
    // edge.
    Square diagonalSquare = new Square(origin.getRow()+increment, origin.getColumn()-1);
    addCaptureDestination(origin, diagonalSquare, destinations);
    diagonalSquare = new Square(origin.getRow()+increment, origin.getColumn()+1);
    addCaptureDestination(origin, diagonalSquare, destinations);
    return destinations;
  }
  
  /**
   * Row index this color promotes on: the last row for black (7 on an 8-row board) and row 0 for
   * white.
   */
  public int getPromotionRow() {
    if (color == PieceColor.BLACK) {
      return getBoard().getRowCount()-1;
    }
    else {
      return 0;
    }
  }
  
  /**
   * Turns a plain move onto the promotion row into a queen promotion; any other move is returned
   * unchanged.
   */
  public Move getDefaultPromotionMove(Move move) {
    if (move.getDestination().getRow() == getPromotionRow()) {
      return new PromotionMove(move.getOrigin(), move.getDestination(), Queen.class);
    }
    else {
      return move;
    }
  }
  
  @Override
  protected void move(Move move) {
    checkMove(move);

    Square origin = move.getOrigin();
    Square destination = move.getDestination();
    // The origin is cleared first, and the piece at the destination is still read below before it
    // is overwritten.
    getBoard().setPiece(null, origin);
    
    int absColumnDifference = Math.abs(origin.getColumn() - destination.getColumn());
    // Only a diagonal step onto the en passant square captures en passant. The taken pawn stands
    // beside the origin, at the origin row and destination column, not on the destination.
    boolean isEnPassantCapture = destination.equals(gameState.getEnPassantSquare());
    if (absColumnDifference == 1 && isEnPassantCapture) {
      Square capturedPawnSquare = new Square(origin.getRow(), destination.getColumn());
      Pawn capturedPawn = (Pawn) getBoard().getPiece(capturedPawnSquare);
      move.addUnmoveInfo(UnmoveInfoProperties.CAPTURED_PIECE, capturedPawn);
      getBoard().setPiece(null, capturedPawnSquare);
    }

    // The previous en passant square is saved before it is replaced, and unmove uses it both to
    // restore the state and to detect an en passant capture.
    move.addUnmoveInfo(UnmoveInfoProperties.EN_PASSANT_SQUARE, gameState.getEnPassantSquare());
    int absRowDifference = Math.abs(origin.getRow() - destination.getRow());
    // After a double step, the en passant square is the one passed over; for example, white moving
    // from row 6 to row 4 gives row 5. Every other pawn move clears it.
    if (absRowDifference == 2) {
      // En-Passant possible
      int enPassantSquareRow;
      if (color == PieceColor.BLACK) {
        enPassantSquareRow = destination.getRow() - 1;
      }
      else {
        enPassantSquareRow = destination.getRow() + 1;
      }
      gameState.setEnPassantSquare(new Square(enPassantSquareRow, destination.getColumn()));
    }
    else {
      gameState.setEnPassantSquare(null);
    }
    // For ordinary moves, the captured piece is whatever stood on the destination, possibly null.
    // This must run before the destination is overwritten below.
    if (!isEnPassantCapture) {
      move.addUnmoveInfo(UnmoveInfoProperties.CAPTURED_PIECE, getBoard().getPiece(destination));
    }
    
    // The pawn itself is saved so that the promoted piece's unmove can put it back.
    if (move instanceof PromotionMove) {
      Class<? extends PromoteablePiece> promotedPiece = ((PromotionMove) move).getPromotedPiece();
      move.addUnmoveInfo(PromoteablePiece.PromoteablePieceUnmoveInfoProperties.PROMOTED_PAWN, this);
      getBoard().setPiece(createNewPiece(promotedPiece), destination);
    }
    else {
      getBoard().setPiece(this, destination);
    }
  }
  
  @Override
  protected void unmove(Move move) {
    checkUnmove(move);

    Square origin = move.getOrigin();
    Square destination = move.getDestination();
    
    Square enPassantSquare = (Square) move.getUnmoveInfo(UnmoveInfoProperties.EN_PASSANT_SQUARE);
    // A destination equal to the en passant square saved before the move marks an en passant
    // capture, which needs its own undo because the captured pawn was not on the destination.
    if (enPassantSquare != null && destination.equals(enPassantSquare)) {
      getBoard().setPiece(null, destination);
      getBoard().setPiece(this, origin);
      Pawn capturedPawn = (Pawn) move.getUnmoveInfo(UnmoveInfoProperties.CAPTURED_PIECE);
      Square capturedPawnSquare = new Square(origin.getRow(), destination.getColumn());
      getBoard().setPiece(capturedPawn, capturedPawnSquare);
      gameState.setEnPassantSquare(enPassantSquare);
      // This branch restores the board and the en passant state by hand, so the stored infos are
      // cleared here.
      move.clearUnmoveInfos();
    }
    else {
      super.unmove(move);
    }
  }

  @Override
  protected boolean attacksSquare(Square pieceSquare, Square attackedSquare) {
    // Only the two forward diagonal squares count as attacked; straight pushes never do.
    int rowDifference = attackedSquare.getRow() - pieceSquare.getRow();
    int expectedRowDifference;
    if (color == PieceColor.BLACK) {
      expectedRowDifference = 1;
    }
    else {
      expectedRowDifference = -1;
    }
    if (rowDifference != expectedRowDifference) {
      return false;
    }
    int absColumnDifference = Math.abs(attackedSquare.getColumn() - pieceSquare.getColumn());
    if (absColumnDifference == 1) {
      return true;
    }
    return false;
  }
  
  @Override
  protected Square getAttackedSquare(Move move) {
    // For an en passant capture, the piece taken is beside the origin rather than on the
    // destination.
    if (move.getDestination().equals(gameState.getEnPassantSquare())) {
      return new Square(move.getOrigin().getRow(), move.getDestination().getColumn());
    }
    else {
      return super.getAttackedSquare(move);
    }
  }

  /**
   * True whenever the move lands on the current en passant square, whatever its column offset.
   */
  boolean isEnPassantMove(Move move) {
    return move.getDestination().equals(gameState.getEnPassantSquare());
  }

  /**
   * Row that pawns of this color start on: 1 for black, and the second to last row for white (6 on
   * an 8-row board).
   */
  private int getStartRow() {
    if (color == PieceColor.BLACK) {
      return 1;
    }
    else {
      return getBoard().getRowCount()-2;
    }
  }
  
  /**
   * Builds a piece of the given class with this pawn's color and game state; a Rook built here
   * uses the constructor that marks it as moved. Any other class throws IllegalArgumentException.
   */
  private Piece createNewPiece(Class<? extends PromoteablePiece> promotedPiece) {
    if (promotedPiece == Queen.class) {
      return new Queen(color, gameState);
    }
    if (promotedPiece == Rook.class) {
      return new Rook(color, gameState);
    }
    if (promotedPiece == Bishop.class) {
      return new Bishop(color, gameState);
    }
    if (promotedPiece == Knight.class) {
      return new Knight(color, gameState);
    }
    throw new IllegalArgumentException("Invalid promoting piece: " + promotedPiece + ".");
  }

  /**
   * Adds the diagonal square when its column lies on the board and it holds any piece or is the en
   * passant square; the row is not checked here.
   */
  private void addCaptureDestination(Square origin, Square diagonalSquare,
      List<Square> destinations) {
    int destinationColumn = diagonalSquare.getColumn();
    if (destinationColumn >= 0 && destinationColumn < getBoard().getColumnCount()) {
      if (getBoard().getPiece(diagonalSquare) != null) {
        destinations.add(diagonalSquare);
      }
      else if (diagonalSquare.equals(gameState.getEnPassantSquare())) {
        destinations.add(diagonalSquare);
      }
    }
  }
}
