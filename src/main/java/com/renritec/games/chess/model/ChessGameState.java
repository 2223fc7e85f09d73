/*
 * Holds a chess position: the board, the side to move, an en-passant target square and a link back
 * to the owning game. Castling rights are not stored as flags. They are derived from whether each
 * king and rook stands on its start square with its moved flag clear, and setting a right rewrites
 * those flags. Pieces reach the board through the state they hold, so cloning rebinds every piece
 * on the copied board to the copy. Two comparisons exist: full equality, and a looser one that
 * ignores the moved flags of rooks and kings except as they affect castling.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.GameState;
import com.renritec.games.model.Piece;
import com.renritec.games.model.Piece.PieceColor;
import com.renritec.games.model.RectangularBoard;
import com.renritec.games.model.Square;
import com.renritec.utils.Utils;

public class ChessGameState extends GameState {

    /**
     * getRookStartSquare maps queen side to column 0 and king side to column 7.
     */
    public enum BoardSide {
        QUEEN_SIDE,
        KING_SIDE;
    }

    /**
     * Null when no en-passant capture is available; ChessPiece.move clears it on every move and
     * ChessPiece.unmove restores the value saved in the Move.
     */
    private Square enPassantSquare;
    /**
     * Neither constructor sets this, so it stays null until setGame is called; clone needs it set
     * because it reads the ply count and ply clock from it.
     */
    private ChessGame game;

    /**
     * Black fills rows 0 and 1, white fills rows 7 and 6, and white moves first. Rooks and kings
     * are created with false as their third argument, so all four castles read as possible through
     * isCastlePossible.
     */
    public ChessGameState() {
        super(new RectangularBoard(ChessGame.ROW_COUNT, ChessGame.COLUMN_COUNT), PieceColor.WHITE);
        // position the black pieces:
        board.setPiece(new Rook(PieceColor.BLACK, this, false), 0, 0);
        board.setPiece(new Knight(PieceColor.BLACK, this), 0, 1);
        board.setPiece(new Bishop(PieceColor.BLACK, this), 0, 2);
        board.setPiece(new Queen(PieceColor.BLACK, this), 0, 3);
        board.setPiece(new King(PieceColor.BLACK, this, false), 0, 4);
        board.setPiece(new Bishop(PieceColor.BLACK, this), 0, 5);
        board.setPiece(new Knight(PieceColor.BLACK, this), 0, 6);
        board.setPiece(new Rook(PieceColor.BLACK, this, false), 0, 7);
        for (int column = 0; column < ChessGame.COLUMN_COUNT; column++) {
            board.setPiece(new Pawn(PieceColor.BLACK, this), 1, column);
        }
        // position the white pieces:
        board.setPiece(new Rook(PieceColor.WHITE, this, false), 7, 0);
        board.setPiece(new Knight(PieceColor.WHITE, this), 7, 1);
        board.setPiece(new Bishop(PieceColor.WHITE, this), 7, 2);
        board.setPiece(new Queen(PieceColor.WHITE, this), 7, 3);
        board.setPiece(new King(PieceColor.WHITE, this, false), 7, 4);
        board.setPiece(new Bishop(PieceColor.WHITE, this), 7, 5);
        board.setPiece(new Knight(PieceColor.WHITE, this), 7, 6);
        board.setPiece(new Rook(PieceColor.WHITE, this, false), 7, 7);
        for (int column = 0; column < ChessGame.COLUMN_COUNT; column++) {
            board.setPiece(new Pawn(PieceColor.WHITE, this), 6, column);
        }
        // there is no en-passant:
        this.enPassantSquare = null;
    }

    /**
     * The board is handed to the superclass before its size is checked; a wrong row or column
     * count throws IllegalArgumentException.
     */
    public ChessGameState(RectangularBoard board, PieceColor colorToMove, Square enPassantSquare) {
        super(board, colorToMove);
        if (board.getRowCount() != ChessGame.ROW_COUNT || board.getColumnCount() != ChessGame.COLUMN_COUNT) {
            throw new IllegalArgumentException("Error! The supplied board has an incorrect number of rows or columns.");
        }
        this.enPassantSquare = enPassantSquare;
    }

    public Square getEnPassantSquare() {
        return enPassantSquare;
    }

    public void setEnPassantSquare(Square enPassantSquare) {
        this.enPassantSquare = enPassantSquare;
    }

    public ChessGame getGame() {
        return game;
    }

    public void setGame(ChessGame game) {
        this.game = game;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (!super.equals(otherObject)) {
            return false;
        }
        if (!(otherObject instanceof ChessGameState)) {
            return false;
        }
        ChessGameState otherGameState = (ChessGameState) otherObject;
        return Utils.nullableEquals(enPassantSquare, otherGameState.getEnPassantSquare());
    }

    /**
     * Squares must hold matching pieces, but rooks and kings are compared without their moved
     * flags. The en-passant square must match, and so must each of the four castling
     * possibilities. For example, a rook that left its corner and came back matches an unmoved
     * rook square by square. If its king is still unmoved, the castling check still tells the two
     * states apart.
     */
    public boolean equalsIgnoreMoved(ChessGameState otherGameState) {
        RectangularBoard otherBoard = otherGameState.getBoard();
        if (this.board.getRowCount() != otherBoard.getRowCount()) {
            return false;
        }
        if (this.board.getColumnCount() != otherBoard.getColumnCount()) {
            return false;
        }
        for (int row = 0; row < this.board.getRowCount(); row++) {
            for (int column = 0; column < this.board.getColumnCount(); column++) {
                // The casts assume that every occupant of either board is a ChessPiece.
                ChessPiece piece = (ChessPiece) this.board.getPiece(row, column);
                ChessPiece otherPiece = (ChessPiece) otherBoard.getPiece(row, column);
                boolean samePiece;
                if (piece == null) {
                    samePiece = otherPiece == null;
                } else if (piece instanceof Rook) {
                    samePiece = ((Rook) piece).equalsIgnoreMoved(otherPiece);
                } else if (piece instanceof King) {
                    samePiece = ((King) piece).equalsIgnoreMoved(otherPiece);
                } else {
                    samePiece = piece.equals(otherPiece);
                }
                if (!samePiece) {
                    return false;
                }
            }
        }
        if (!Utils.nullableEquals(this.enPassantSquare, otherGameState.getEnPassantSquare())) {
            return false;
        }
        // These checks put back what ignoring the moved flags dropped, so states with different
        // castling rights never compare equal here.
        if (!this.isSameCastlePossibility(PieceColor.BLACK, BoardSide.QUEEN_SIDE, otherGameState)) {
            return false;
        }
        if (!this.isSameCastlePossibility(PieceColor.BLACK, BoardSide.KING_SIDE, otherGameState)) {
            return false;
        }
        if (!this.isSameCastlePossibility(PieceColor.WHITE, BoardSide.QUEEN_SIDE, otherGameState)) {
            return false;
        }
        if (!this.isSameCastlePossibility(PieceColor.WHITE, BoardSide.KING_SIDE, otherGameState)) {
            return false;
        }
        return true;
    }

    @Override
    public ChessGameState clone() {
        ChessGameState clone = (ChessGameState) super.clone();
        RectangularBoard clonedBoard = clone.board;
        for (Square square : clonedBoard) {
            ChessPiece piece = (ChessPiece) clonedBoard.getPiece(square);
            if (piece != null) {
                piece.setGameState(clone);
            }
        }
        // A fresh ChessGame wraps the copy with this game's ply count and ply clock.
        clone.game = new ChessGame(clone, game.getCurrentPlyCount(), game.getCurrentPlyClock());
        return clone;
    }

    /**
     * Kings start on column 4 of their colour's home row: row 7 for white and row 0 for black.
     */
    public static Square getKingStartSquare(PieceColor kingColor) {
        return new Square(getPiecesStartRow(kingColor), 4);
    }

    public static Square getRookStartSquare(PieceColor rookColor, BoardSide boardSide) {
        int rookRow = getPiecesStartRow(rookColor);
        int rookColumn = boardSide == BoardSide.QUEEN_SIDE ? 0 : 7;
        return new Square(rookRow, rookColumn);
    }

    /**
     * Castling on a side counts as possible only when both that colour's king and that side's rook
     * are on their start squares and unmoved. Pieces between them and checks are not considered
     * here.
     */
    public boolean isCastlePossible(PieceColor castlingSideColor, BoardSide boardSide) {
        Piece piece = this.board.getPiece(getKingStartSquare(castlingSideColor));
        if (piece == null || !(piece instanceof King) || ((King) piece).isMoved()) {
            return false;
        }
        piece = this.board.getPiece(getRookStartSquare(castlingSideColor, boardSide));
        if (piece == null || !(piece instanceof Rook) || ((Rook) piece).isMoved()) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites moved flags to encode a castling right. Turning the right off marks the rook moved,
     * and turning it on marks both the king and the rook unmoved. With no rook on the start
     * square, false is accepted silently and true throws. For example, (WHITE, KING_SIDE, false)
     * with rooks on both white corners marks only the column-7 rook moved, so white queen-side
     * castling stays possible.
     */
    public void setCastlePossible(PieceColor castlingSideColor, BoardSide boardSide, boolean isCastlePossible) {
        Piece piece = this.board.getPiece(getRookStartSquare(castlingSideColor, boardSide));
        boolean noRookThere = (piece == null || !(piece instanceof Rook));
        if (noRookThere) {
            if (isCastlePossible) {
                throw new IllegalArgumentException("Error! The rook has already moved.");
            }
        } else {
            // The king is checked first, so a refusal leaves both flags as they were.
            if (isCastlePossible) {
                Piece king = this.board.getPiece(getKingStartSquare(castlingSideColor));
                boolean noKingThere = (king == null || !(king instanceof King));
                if (noKingThere) {
                    throw new IllegalArgumentException("Error! The king has already moved.");
                }
                ((King) king).setMoved(false);
            }
            ((Rook) piece).setMoved(!isCastlePossible);
        }
    }

    /**
     * Matches the constructor's layout: black on row 0, white on row 7.
     */
    private static int getPiecesStartRow(PieceColor color) {
        return color == PieceColor.BLACK ? 0 : 7;
    }

    private boolean isSameCastlePossibility(PieceColor castlingSideColor, BoardSide boardSide,
                                            ChessGameState otherGameState) {
        if (this.isCastlePossible(castlingSideColor, boardSide) !=
                otherGameState.isCastlePossible(castlingSideColor, boardSide)) {
            return false;
        }
        return true;
    }
}
