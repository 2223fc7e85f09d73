package com.renritec.games.controller;

import com.renritec.games.model.Move;

/**
 * An animation of a move, either a new move or one replayed while navigating through the game.
 */
public class MoveAnimationEvent extends AnimationEvent {

    private final Move move;
    private final boolean isNewMove;

    public MoveAnimationEvent(int duration, Move move, boolean isNewMove) {
        super(duration);
        this.move = move;
        this.isNewMove = isNewMove;
    }

    public Move getMove() {
        return move;
    }

    public boolean isNewMove() {
        return isNewMove;
    }

}
