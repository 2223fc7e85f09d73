package com.renritec.games.controller;

/**
 * The animations and user events of a {@link GameController}. Each begin/end pair is fired around one animation.
 */
public interface IGameControllerListener {

    /**
     * Called when the user drops a dragged piece off the board.
     */
    public void pieceDraggedOffBoard(AnimationEvent event);

    /**
     * Called when the user drops a piece on a square it may not move to.
     */
    public void illegalMoveAttempted(AnimationEvent event);

    public void beginTransitionAnimation(AnimationEvent event);

    public void endTransitionAnimation(AnimationEvent event);

    public void beginMoveAnimation(MoveAnimationEvent event);

    public void endMoveAnimation(MoveAnimationEvent event);

}
