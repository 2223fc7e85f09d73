/*
 * Builds the chess sound theme by resolving each sound effect's path inside the plugin bundle,
 * measuring its duration and wrapping both in a SoundFile, all during construction. The
 * constructor first makes sure a scratch directory exists under the plugin state location, because
 * every duration measurement is handed that directory. The getters then only return the preloaded
 * SoundFile objects, so a sound whose loading failed comes back as null.
 */
package com.renritec.games.rcp;

import com.renritec.games.chess.controller.IChessSoundTheme;
import com.renritec.utils.SoundFile;
import com.renritec.utils.SoundUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A concrete chess sound theme implementation which loads its sounds from the plugin bundle, using a scratch
 * directory in the plugin's state area.
 */
class PluginChessSoundTheme implements IChessSoundTheme {

	/**
	 * Paths are relative to the plugin bundle and are resolved through RenritecPlugin.getFile.
	 */
	private static final String SOUND_DIR = "rsc/sounds/";
	
	private static final String BLACK_MOVE = SOUND_DIR + "blackMove.ogg";
	private static final String CAPTURE = SOUND_DIR + "capture.ogg";
	private static final String CHECK = SOUND_DIR + "check.ogg";
	private static final String DRAW = SOUND_DIR + "draw.ogg";
	private static final String ILLEGAL_MOVE_LONG = SOUND_DIR + "illegalMoveLong.ogg";
	private static final String ILLEGAL_MOVE_SHORT = SOUND_DIR + "illegalMoveShort.ogg";
	private static final String KNIGHT_ATTACK = SOUND_DIR + "knightAttack.ogg";
	private static final String KNIGHT_CAPTURE = SOUND_DIR + "knightCapture.ogg";
	private static final String NEW_GAME = SOUND_DIR + "newGame.ogg";
	private static final String PROMOTION = SOUND_DIR + "promotion.ogg";
	private static final String TIMEOUT = SOUND_DIR + "timeout.ogg";
	private static final String TIME_TROUBLE = SOUND_DIR + "timeTrouble.ogg";
	private static final String TRANSITION = SOUND_DIR + "transition.ogg";
	private static final String WHITE_MOVE = SOUND_DIR + "whiteMove.ogg";
	private static final String WIN = SOUND_DIR + "win.ogg";

	private static final String SOUNDS_SCRATCH_AREA = "sounds";
	
	/**
	 * Returned unchanged by getShortIllegalMoveDurationThreshold; the controller uses it to choose
	 * between the short and long illegal-move sounds.
	 */
	private static final int ILLEGAL_MOVE_DURATION_THRESHOLD = 700;		// 0.7 secs
	
	// These sounds are loaded at initialization time.
	private SoundFile blackMoveSound;
	private SoundFile captureSound;
	private SoundFile checkSound;
	private SoundFile drawSound;
	private SoundFile illegalMoveLongSound;
	private SoundFile illegalMoveShortSound;
	private SoundFile knightAttackSound;
	private SoundFile knightCaptureSound;
	private SoundFile newGameSound;
	private SoundFile promotionSound;
	private SoundFile timeoutSound;
	private SoundFile timeTroubleSound;
	private SoundFile transitionSound;
	private SoundFile whiteMoveSound;
	private SoundFile winSound;
	
	private File soundsScratchDir;
	
	/**
	 * Creates the implementation and initializes with requisite resources.
	 */
	public PluginChessSoundTheme() {
		File pluginStateArea = RenritecPlugin.getInstance().getStateLocation().toFile();
		// This directory must be set before the try block below, since getSoundFile passes it to
		// SoundUtils for every sound.
		soundsScratchDir = new File(pluginStateArea, SOUNDS_SCRATCH_AREA);
		if (!soundsScratchDir.exists()) {
			// mkdir creates only this last directory level, so the plugin state area itself is
			// expected to exist already.
			soundsScratchDir.mkdir();
		}

		// The sounds load one after another in a single try, so the first failure skips every load
		// after it: if check.ogg fails, checkSound and all fields assigned later stay null.
		try {
			blackMoveSound = getSoundFile(BLACK_MOVE);
			// Unlike the one-argument overload, which passes 0 for both, this supplies explicit
			// start and end silence values to the SoundFile.
			captureSound = getSoundFile(CAPTURE, 0L, 379L);
			checkSound = getSoundFile(CHECK);
			drawSound = getSoundFile(DRAW);
			illegalMoveLongSound = getSoundFile(ILLEGAL_MOVE_LONG);
			illegalMoveShortSound = getSoundFile(ILLEGAL_MOVE_SHORT);
			knightAttackSound = getSoundFile(KNIGHT_ATTACK);
			knightCaptureSound = getSoundFile(KNIGHT_CAPTURE);
			newGameSound = getSoundFile(NEW_GAME);
			promotionSound = getSoundFile(PROMOTION);
			timeoutSound = getSoundFile(TIMEOUT);
			timeTroubleSound = getSoundFile(TIME_TROUBLE);
			transitionSound = getSoundFile(TRANSITION);
			// Like the capture sound, this uses explicit silence values: 50 at the start and 430
			// at the end.
			whiteMoveSound = getSoundFile(WHITE_MOVE, 50L, 430L);
			winSound = getSoundFile(WIN);
		} catch (Exception e) {
			// The error is logged rather than rethrown, so construction always completes, possibly
			// with some sounds left null.
			RenritecLog.logError("Error loading chess sound theme.", e);
		}
	}
	
	/**
	 * Each getter returns the field set in the constructor, which is null if loading stopped
	 * before that sound.
	 */
	@Override
	public SoundFile getBlackMoveSound() {
		return blackMoveSound;
	}

	@Override
	public SoundFile getCaptureSound() {
		return captureSound;
	}

	@Override
	public SoundFile getCheckSound() {
		return checkSound;
	}

	@Override
	public SoundFile getDrawSound() {
		return drawSound;
	}

	@Override
	public SoundFile getIllegalMoveLongSound() {
		return illegalMoveLongSound;
	}

	@Override
	public SoundFile getIllegalMoveShortSound() {
		return illegalMoveShortSound;
	}

	@Override
	public SoundFile getKnightAttackSound() {
		return knightAttackSound;
	}

	@Override
	public SoundFile getKnightCaptureSound() {
		return knightCaptureSound;
	}

	@Override
	public SoundFile getNewGameSound() {
		return newGameSound;
	}

	@Override
	public SoundFile getPromotionSound() {
		return promotionSound;
	}

	@Override
	public SoundFile getTimeoutSound() {
		return timeoutSound;
	}

	@Override
	public SoundFile getTimeTroubleSound() {
		return timeTroubleSound;
	}

	@Override
	public SoundFile getTransitionSound() {
		return transitionSound;
	}

	@Override
	public SoundFile getWhiteMoveSound() {
		return whiteMoveSound;
	}

	@Override
	public SoundFile getWinSound() {
		return winSound;
	}
	
	@Override
	public int getShortIllegalMoveDurationThreshold() {
		return ILLEGAL_MOVE_DURATION_THRESHOLD;
	}

	/**
	 * Convenience overload for sounds that need no silence values; it passes 0 for both.
	 */
	private SoundFile getSoundFile(String fileName) throws URISyntaxException, IOException, UnsupportedAudioFileException {
		return getSoundFile(fileName, 0L, 0L);
	}

	private SoundFile getSoundFile(String fileName, long startSilence, long endSilence) throws URISyntaxException, IOException, UnsupportedAudioFileException {
		// Resolves the bundle-relative path through the plugin instance; any URI, I/O or
		// audio-format error propagates to the constructor's catch.
		File file = RenritecPlugin.getInstance().getFile(fileName);
		long duration = SoundUtils.getSoundDuration(file, soundsScratchDir);
		
		return new SoundFile(file, duration, startSilence, endSilence);
	}
}
