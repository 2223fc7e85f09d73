package com.renritec.games.chess.controller;

import com.renritec.utils.SoundFile;

/**
 * The sounds used by ChessGameSoundController. An illegal move whose animation duration is at or
 * below the threshold gets the short sound; a longer one gets the long sound. Draws, wins by time
 * forfeit and other wins each have their own sound.
 */
public interface IChessSoundTheme {

    /**
     * Possible threshold for determining an illegal move sound to play.
     */
    public int getShortIllegalMoveDurationThreshold();

    /**
     * Illegal move sound for an illegal move of long duration.
     */
    public SoundFile getIllegalMoveLongSound();

    /**
     * Illegal move sound for an illegal move of short duration.
     */
    public SoundFile getIllegalMoveShortSound();

    /**
     * White move sound.
     */
    public SoundFile getWhiteMoveSound();

    /**
     * Black move sound.
     */
    public SoundFile getBlackMoveSound();

    /**
     * Capture sound.
     */
    public SoundFile getCaptureSound();

    /**
     * Knight capture sound.
     */
    public SoundFile getKnightCaptureSound();

    /**
     * Knight attack sound.
     */
    public SoundFile getKnightAttackSound();

    /**
     * Check sound.
     */
    public SoundFile getCheckSound();

    /**
     * Promotion sound.
     */
    public SoundFile getPromotionSound();

    /**
     * Transition sound.
     */
    public SoundFile getTransitionSound();

    /**
     * New game sound.
     */
    public SoundFile getNewGameSound();

    /**
     * Time trouble sound.
     */
    public SoundFile getTimeTroubleSound();

    /**
     * Timeout forfeit sound.
     */
    public SoundFile getTimeoutSound();

    /**
     * Win sound.
     */
    public SoundFile getWinSound();

    /**
     * Draw sound.
     */
    public SoundFile getDrawSound();

}
