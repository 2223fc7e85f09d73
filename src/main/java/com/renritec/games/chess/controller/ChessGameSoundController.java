/*
 * Plays theme sounds in step with the board controller's animations through a listener registered
 * at construction. Each animation event picks one sound from the move's traits. The game is asked
 * about the event's move when it is new, and about its previous move when the move is replayed.
 * Sounds are played at once with play, or handed the animation duration through playAtBegin or
 * playAtFinish. Castles that end the game or give check are voiced on the rook's event instead of
 * the king's. Promotions get a second sound on the promotion event.
 */
package com.renritec.games.chess.controller;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.model.ChessGameResultReason;
import com.renritec.games.chess.model.Knight;
import com.renritec.games.chess.model.PromoteablePiece;
import com.renritec.games.chess.model.PromotionMove;
import com.renritec.games.controller.AnimationEvent;
import com.renritec.games.controller.MoveAnimationEvent;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.Piece;
import com.renritec.utils.SoundFile;
import com.renritec.utils.SoundPlayer;

public class ChessGameSoundController {

    /**
     * Read from the controller once at construction; every move query below goes to it.
     */
    private ChessGame game;

    private IChessSoundTheme soundTheme;
    private SoundPlayer soundPlayer;

    /**
     * Registered through addChessGameControllerListener, so it receives both the generic and the
     * chess animation events.
     */
    private class InternalChessGameControllerListener extends ChessGameControllerAdapter {

        /**
         * Dragging a piece off the board gives the same sound as an illegal move.
         */
        @Override
        public void pieceDraggedOffBoard(AnimationEvent event) {
            handleIllegalMove(event);
        }

        @Override
        public void illegalMoveAttempted(AnimationEvent event) {
            handleIllegalMove(event);
        }

        /**
         * The order of the tests sets priority. Promotion comes first, then game end, knight
         * attack, check, knight capture, capture, and finally a plain move. A castle that ends the
         * game or gives check plays its sound on the rook's animation instead.
         */
        @Override
        public void beginMoveAnimation(MoveAnimationEvent event) {
            // A promotion plays only a capture or plain move sound here, and
            // beginPromotionMoveAnimation adds its own sound later. For a new move, the capture
            // test here calls game.isCapture rather than isCaptureMove.
            if (isPromotion(event)) {
                if (isCaptureUnchecked(event)) {
                    handleCaptureMove(event);
                } else {
                    handleNormalMove(event);
                }
            } else if (isGameEnding(event)) {
                // Example: for a castle that ends the game, this method stays silent, and
                // beginCastleRookMoveAnimation plays the ending sound when the rook starts moving.
                if (isCastle(event)) {
                    // handled by beginCastleRookMoveAnimation
                } else {
                    handleGameEndingMove(event);
                }
            } else if (isKnightAttack(event)) {
                handleKnightAttackMove();
            } else if (isCheck(event)) {
                if (isCastle(event)) {
                    // handled by beginCastleRookMoveAnimation
                } else {
                    handleCheckMove(event);
                }
            } else if (isKnightCapture(event)) {
                handleKnightCaptureMove(event);
            } else if (isCapture(event)) {
                handleCaptureMove(event);
            } else {
                handleNormalMove(event);
            }
        }

        @Override
        public void beginTransitionAnimation(AnimationEvent event) {
            // A transition that leaves the game finished plays the ending sound, timed to the
            // event's duration, instead of the transition sound.
            if (game.isFinished()) {
                playGameEndingSound(game.getResult(), event.getDuration());
            } else {
                soundPlayer.playAtFinish(soundTheme.getTransitionSound(), event.getDuration());
            }
        }

        @Override
        public void beginCastleRookMoveAnimation(MoveAnimationEvent event) {
            // Same priority as the main move: game end, then check, then the mover's plain move
            // sound. A castle that does neither therefore plays the move sound for both the king
            // and the rook.
            if (isGameEnding(event)) {
                handleGameEndingMove(event);
            } else if (isCheck(event)) {
                handleCheckMove(event);
            } else {
                handleNormalMove(event);
            }
        }

        @Override
        public void beginPromotionMoveAnimation(MoveAnimationEvent event) {
            @SuppressWarnings("unchecked")
            Class<? extends PromoteablePiece> promotedPiece = ((PromotionMove)event.getMove()).getPromotedPiece();
            // A knight promotion plays the knight attack sound even when the move also gives
            // check.
            if (promotedPiece == Knight.class) {
                handleKnightAttackMove();
            } else if (isCheck(event)) {
                handleCheckMove(event);
            } else {
                // Played at once with play, not timed to the crossfade duration.
                soundPlayer.play(soundTheme.getPromotionSound());
            }
        }

        /**
         * Each is* helper chooses between the new-move query and the previous-move query by
         * event.isNewMove, so the same handler logic serves playing and replaying.
         */
        private boolean isCapture(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isCaptureMove(event.getMove()) : game.previousMoveWasCapture();
        }

        private boolean isCaptureUnchecked(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isCapture(event.getMove()) : game.previousMoveWasCapture();
        }

        private boolean isKnightCapture(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isKnightCaptureMove(event.getMove()) : game.previousMoveWasKnightCapture();
        }

        private boolean isKnightAttack(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isKnightAttackMove(event.getMove()) : game.previousMoveWasKnightAttack();
        }

        private boolean isCheck(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isCheckMove(event.getMove()) : game.previousMoveWasCheck();
        }

        private boolean isCastle(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isCastleMove(event.getMove()) : game.previousMoveWasCastle();
        }

        private boolean isPromotion(MoveAnimationEvent event) {
            return event.isNewMove() ? game.isPromotion(event.getMove()) : game.previousMoveWasPromotion();
        }

        private boolean isGameEnding(MoveAnimationEvent event) {
            // For a replayed move, the game's finished state answers whether the move ended the
            // game.
            return event.isNewMove() ? game.isGameEndingMove(event.getMove()) : game.isFinished();
        }

        private void handleIllegalMove(AnimationEvent event) {
            // Example: with a threshold of 300 and an event duration of 300, the short sound
            // plays; a duration of 301 gives the long one.
            if (event.getDuration() <= soundTheme.getShortIllegalMoveDurationThreshold()) {
                soundPlayer.play(soundTheme.getIllegalMoveShortSound());
            } else {
                soundPlayer.play(soundTheme.getIllegalMoveLongSound());
            }
        }

        private void handleNormalMove(MoveAnimationEvent event) {
            // For a new move, the mover is taken to be the color to move; for a replayed one, its
            // opposite.
            Piece.PieceColor movedColor = (event.isNewMove() ? game.getCurrentColorToMove() : game.getCurrentColorToMove().getOppositeColor());
            if (movedColor == Piece.PieceColor.WHITE) {
                soundPlayer.playAtFinish(soundTheme.getWhiteMoveSound(), event.getDuration());
            } else {
                soundPlayer.playAtFinish(soundTheme.getBlackMoveSound(), event.getDuration());
            }
        }

        private void handleCaptureMove(MoveAnimationEvent event) {
            soundPlayer.playAtFinish(soundTheme.getCaptureSound(), event.getDuration());
        }

        private void handleKnightCaptureMove(MoveAnimationEvent event) {
            soundPlayer.playAtFinish(soundTheme.getKnightCaptureSound(), event.getDuration());
        }

        private void handleKnightAttackMove() {
            soundPlayer.play(soundTheme.getKnightAttackSound());
        }

        private void handleCheckMove(MoveAnimationEvent event) {
            soundPlayer.playAtBegin(soundTheme.getCheckSound(), event.getDuration());
        }

        private void handleGameEndingMove(MoveAnimationEvent event) {
            // A new move's result is asked for that move; a replayed one uses the game's stored
            // result.
            ChessGameResult result = (event.isNewMove() ? game.getResult(event.getMove()) : game.getResult());
            playGameEndingSound(result, event.getDuration());
        }

    }

    /**
     * The listener is added here, so sounds follow every animation event from then on.
     */
    public ChessGameSoundController(ChessGameController gameController, IChessSoundTheme soundTheme, SoundPlayer soundPlayer) {
        this.game = gameController.getGame();
        this.soundTheme = soundTheme;
        this.soundPlayer = soundPlayer;
        gameController.addChessGameControllerListener(new InternalChessGameControllerListener());
    }

    public void playNewGameSound() {
        soundPlayer.play(soundTheme.getNewGameSound());
    }

    /**
     * An interval of 0 is used for a call made outside any animation.
     */
    public void playGameEndingSound(ChessGameResult result) {
        playGameEndingSound(result, 0);
    }

    private void playGameEndingSound(ChessGameResult result, int interval) {
        // A null result plays nothing.
        if (result != null) {
            GameOutcome outcome = result.getOutcome();
            SoundFile sound;
            // Any outcome other than a white or black win plays the draw sound. A win with reason
            // TIME_FORFEIT plays the timeout sound, and any other win plays the win sound.
            if (outcome != GameOutcome.WHITE_WINS && outcome != GameOutcome.BLACK_WINS) {
                sound = soundTheme.getDrawSound();
            } else if (result.getResultReason() == ChessGameResultReason.TIME_FORFEIT) {
                sound = soundTheme.getTimeoutSound();
            } else {
                sound = soundTheme.getWinSound();
            }
            soundPlayer.playAtBegin(sound, interval);
        }
    }

}
