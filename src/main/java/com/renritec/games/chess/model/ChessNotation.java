/*
 * Extends algebraic square notation to the chess board size and keeps a two-way mapping between
 * piece classes and single letters. A piece class can be turned into its letter, and a letter back
 * into its class. The default table uses R, N, B, Q, K and P.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.AlgebraicNotation;
import com.renritec.utils.BidirectionalMap;

public class ChessNotation extends AlgebraicNotation {

    private BidirectionalMap<Class<? extends ChessPiece>, Character> pieceCharacters;

    public ChessNotation() {
        super(ChessGame.ROW_COUNT, ChessGame.COLUMN_COUNT);
        pieceCharacters = new BidirectionalMap<>();
        pieceCharacters.put(Rook.class, 'R');
        pieceCharacters.put(Knight.class, 'N');
        pieceCharacters.put(Bishop.class, 'B');
        pieceCharacters.put(Queen.class, 'Q');
        pieceCharacters.put(King.class, 'K');
        pieceCharacters.put(Pawn.class, 'P');
    }

    /**
     * The supplied map replaces the default letters entirely; nothing from the default table is
     * added to it.
     */
    public ChessNotation(BidirectionalMap<Class<? extends ChessPiece>, Character> pieceCharacters) {
        super(ChessGame.ROW_COUNT, ChessGame.COLUMN_COUNT);
        this.pieceCharacters = pieceCharacters;
    }

    public Character getPieceDescription(Class<? extends ChessPiece> pieceClass) {
        return this.pieceCharacters.getValue(pieceClass);
    }

    public Class<? extends ChessPiece> getPieceClass(Character pieceDescription) {
        return this.pieceCharacters.getKey(pieceDescription);
    }
}
