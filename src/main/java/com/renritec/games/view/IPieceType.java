package com.renritec.games.view;

/**
 * A marker interface for the types of piece pieces supported by a particular view implementation.
 * Typically, this interface would be implemented by an enumeration.
 * <p>
 * For example, when drawing a chess game, you'd probably have the following pieces:
 * 
 * <pre>
 * static enum ChessPieces implements IPieceType {
 *    WHITE_ROOK, WHITE_KNIGHT, WHITE_BISHOP, WHITE_QUEEN, WHITE_KING, WHITE_PAWN,
 *    BLACK_ROOK, BLACK_KNIGHT, BLACK_BISHOP, BLACK_QUEEN, BLACK_KING, BLACK_PAWN;
 * }
 * </pre>
 */
public interface IPieceType {
   
}
