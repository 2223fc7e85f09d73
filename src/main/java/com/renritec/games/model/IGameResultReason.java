package com.renritec.games.model;

/**
 * An interface for expressing an increasing level of detail regarding the result
 * of a game. E.g. in case of chess, we may want to distinguish between a game
 * result like WIN_BY_CHECKMATE and DRAW_BY_STALEMATE.
 */
public interface IGameResultReason {
}
