package com.renritec.games.chess.view;

import com.renritec.games.view.IPieceType;

/**
 * The pieces that a chess board shows.
 */
public enum ChessPieceType implements IPieceType {
    WHITE_KING, WHITE_QUEEN, WHITE_ROOK, WHITE_BISHOP, WHITE_KNIGHT, WHITE_PAWN,
    BLACK_KING, BLACK_QUEEN, BLACK_ROOK, BLACK_BISHOP, BLACK_KNIGHT, BLACK_PAWN;
}
