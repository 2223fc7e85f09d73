/*
 * Lists the ways a chess game can end, for use as the reason attached to a chess game result.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.IGameResultReason;

public enum ChessGameResultReason implements IGameResultReason {

    CHECKMATE,
    RESIGNATION,
    TIME_FORFEIT,
    STALEMATE,
    DEAD_POSITION,
    POSITION_REPETITION,
    FIFTY_MOVE_RULE,
    COMMON_AGREEMENT;
}
