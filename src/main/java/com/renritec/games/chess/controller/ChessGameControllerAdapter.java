/*
 * Gives empty bodies for the four chess animation callbacks on top of the generic adapter, so a
 * listener overrides only what it needs, as the sound controller's listener does.
 */
package com.renritec.games.chess.controller;

import com.renritec.games.controller.GameControllerAdapter;
import com.renritec.games.controller.MoveAnimationEvent;

public class ChessGameControllerAdapter extends GameControllerAdapter implements IChessGameControllerListener {

    @Override
    public void beginCastleRookMoveAnimation(MoveAnimationEvent event) {
    }

    @Override
    public void endCastleRookMoveAnimation(MoveAnimationEvent event) {
    }

    @Override
    public void beginPromotionMoveAnimation(MoveAnimationEvent event) {
    }

    @Override
    public void endPromotionMoveAnimation(MoveAnimationEvent event) {
    }

}
