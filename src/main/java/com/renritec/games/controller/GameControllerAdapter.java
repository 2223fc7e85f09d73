package com.renritec.games.controller;

/**
 * Empty implementations of the controller events, so a subclass only overrides the callbacks it needs.
 */
public class GameControllerAdapter implements IGameControllerListener {

    @Override
    public void pieceDraggedOffBoard(AnimationEvent event) {
    }

    @Override
    public void illegalMoveAttempted(AnimationEvent event) {
    }

    @Override
    public void beginTransitionAnimation(AnimationEvent event) {
    }

    @Override
    public void endTransitionAnimation(AnimationEvent event) {
    }

    @Override
    public void beginMoveAnimation(MoveAnimationEvent event) {
    }

    @Override
    public void endMoveAnimation(MoveAnimationEvent event) {
    }

}
