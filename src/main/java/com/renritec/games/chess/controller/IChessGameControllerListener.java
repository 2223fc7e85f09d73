package com.renritec.games.chess.controller;

import com.renritec.games.controller.IGameControllerListener;
import com.renritec.games.controller.MoveAnimationEvent;

/**
 * Chess-only animation events. ChessGameController fires each begin/end pair around one animation,
 * and fires the end event before it continues its own play callback.
 */
public interface IChessGameControllerListener extends IGameControllerListener {

    /**
     * Called when a rook move for a castle move is about to be animated. This method is called just before the animation of a
     * castle rook move begins.
     */
    public void beginCastleRookMoveAnimation(MoveAnimationEvent event);

    /**
     * Called when a rook move for a castle move has just been animated. This method is called just after the animation of a castle
     * rook move ends.
     */
    public void endCastleRookMoveAnimation(MoveAnimationEvent event);

    /**
     * Called when a promotion move is about to be animated. This method is called just before the animation of a promotion effect
     * begins.
     */
    public void beginPromotionMoveAnimation(MoveAnimationEvent event);

    /**
     * Called when a promotion move has just been animated. This method is called just after the animation of a promotion effect
     * ends.
     */
    public void endPromotionMoveAnimation(MoveAnimationEvent event);

}
