package com.renritec.games.rcp.editors;

import com.renritec.games.chess.controller.IChessSoundTheme;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResultReason;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.IGameListener;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.rcp.ActiveEditorListener;
import com.renritec.rcp.IEditorAware;
import com.renritec.utils.IExceptionHandler;
import com.renritec.utils.ISoundLoopHandle;
import com.renritec.utils.SoundPlayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Tracks whether a game's current player has entered time trouble and oversees
 * the playing of a time trouble sound for as long as the current player is on
 * time trouble. The time trouble sound will also stop playing immediately if
 * certain other events happen (such as a player moving or the game ending for
 * any reason).
 */
public class TimeTroubleMonitor implements IEditorAware<LocalChessGameEditor> {
	
	/** The amount of time left on the clock before time trouble is considered
	 * to begin, in milliseconds.
	 */
	public static final long TIME_TROUBLE_THRESHOLD = 20000L;
	
	/** Time trouble can start only at discrete times. This will be the minimum
	 * amount of time between such start times, in milliseconds.  */
	private static final long MINIMUM_CLOCK_CHECK_INTERVAL = 50;
	
	private static TimeTroubleMonitor instance;
	/**
	 * Counts unmatched activate calls. The instance exists exactly while this is above zero.
	 */
	private static int activationCount = 0;
	
	private SoundPlayer soundPlayer;
	private IChessSoundTheme soundTheme;
	private IExceptionHandler exceptionHandler;
	private IPartListener partListener = new ActiveEditorListener<LocalChessGameEditor>(this);
	private ScheduledExecutorService scheduler;
	private LocalChessGameEditor activeEditor;
	private IGameListener gameListener = new InternalGameListener();
	
	/** A handle to whatever {@link TimeTroubleCheckTask} is currently waiting
	 * to be run (or is currently being run). This exists in order to enable the
	 * monitor to cancel a pending check (for instance, if the player moved and
	 * no longer has to check for time trouble), so that this can be cancelled
	 * ASAP, instead of being allowed to run and then needing to stop an
	 * already started timer. */
	private ScheduledFuture<?> future = null;
	
	/** The last started sound loop of the time trouble sound. */
	private ISoundLoopHandle soundLoopHandle = null;
	
	private TimeTroubleMonitor() {
		RenritecPlugin renritecPlugin = RenritecPlugin.getInstance();
		soundPlayer = renritecPlugin.getSoundPlayer();
		soundTheme = renritecPlugin.getChessSoundTheme();
		exceptionHandler = renritecPlugin.getDefaultExceptionHandler();
		PlatformUI
			.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage()
			.addPartListener(partListener);
		// A single thread runs every check, so TimeTroubleCheckTask.run never overlaps itself.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		System.out.println("Time monitor activated.");
	}
	
	/** Activates the time trouble monitor; the first activation (or the first
	 * one after the monitor was fully deactivated) creates the instance. */
	public static void activate() {
		if (activationCount == 0)
			instance = new TimeTroubleMonitor();
		activationCount++;
	}
	
	/** Deactivates the time trouble monitor; once every activation has been
	 * matched by a deactivation, the instance is disposed. */
	public static void deactivate() {
		activationCount--;
		// Disposal happens only on the transition to zero, so nested activations share one
		// monitor.
		if (activationCount == 0) {
			instance.dispose();
			instance = null;
		}
	}
	
	@Override
	public Class<LocalChessGameEditor> getEditorClass() {
		return LocalChessGameEditor.class;
	}

	@Override
	public LocalChessGameEditor getActiveEditor() {
		return activeEditor;
	}

	@Override
	public synchronized void setActiveEditor(LocalChessGameEditor activeEditor) {
		// Any playing alarm is stopped first, even when the same editor is set again.
		if (soundLoopHandle != null) {
			soundLoopHandle.cancel();
			soundLoopHandle = null;
		}
		// The old listener and pending check are dropped before switching, so events from the
		// previous game cannot reach the new one.
		if (this.activeEditor != null) {
			cancelTimeTroubleCheck();
			getGame().removeGameListener(gameListener);
			this.activeEditor = null;
		}
		// Clockless or finished games are not monitored. In that case activeEditor stays null, and
		// getClock and getGame must not be called.
		if (
			activeEditor != null &&
			activeEditor.getClock() != null &&
			!activeEditor.getGame().isOver()
			) {
			this.activeEditor = activeEditor;
			getGame().addGameListener(gameListener);
			// A zero delay checks at once, so an editor that becomes active already inside the
			// threshold sounds immediately.
			scheduleTimeTroubleCheck(0);
		}
	}
	
	private IClock getClock() {
		return activeEditor.getClock();
	}
	
	private ChessGame getGame() {
		return activeEditor.getGame();
	}
	
	/** Schedules it so that after the given number of milliseconds, the clock
	 * will be checked to see if it's now time trouble (and, if it, sound the
	 * time trouble alarm; if not, to maybe call itself again).
	 *  
	 * @param delay
	 *     The delay to wait in milliseconds.
	 */
	private void scheduleTimeTroubleCheck(long delay) {
		future = scheduler.schedule(new TimeTroubleCheckTask(), delay, TimeUnit.MILLISECONDS);
	}
	
	/** If a time trouble check is currently pending, cancels it.
	 */
	private void cancelTimeTroubleCheck() {
		if (future != null) {
			// cancel(true) also interrupts a task that is already running. The task checks
			// Thread.interrupted() under the lock to drop out.
			future.cancel(true);
			future = null;
		}
	}
	
	private boolean isTimeTrouble() {
		// Exactly 20000 ms left already counts as time trouble.
		if (getClock().getCurrentPlayerTime() <= TIME_TROUBLE_THRESHOLD) {
			return true;
		}
		return false;
	}
	
	private void dispose() {
		// Clearing the editor first stops the sound and detaches the game listener before the
		// scheduler shuts down.
		setActiveEditor(null);
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (!workbench.isClosing()) {
			/*
			 * If we're closing the workbench, the workbench window or page may
			 * or may not have been disposed yet and the listener will be
			 * discarded anyway, so we don't care about removing the listener.
			 */
			workbench.getActiveWorkbenchWindow().getActivePage().removePartListener(partListener);
		}
		// shutdownNow interrupts a running check. The scheduler is not used again after this.
		scheduler.shutdownNow();
		System.out.println("Time monitor deactivated.");
	}
	
	private class InternalGameListener extends GameAdapter {

		@Override
		public void moved(Game game) {
			/*
			 * Synchronized on the monitor so that no scheduled check can slip
			 * in while the move is being handled.
			 */
			synchronized (TimeTroubleMonitor.this) {
				// With no alarm playing, the already scheduled check simply continues against the
				// new current player's clock. If the player now to move is also within the
				// threshold, the loop keeps playing.
				if (soundLoopHandle != null && !isTimeTrouble()) {
					soundLoopHandle.cancel();
					soundLoopHandle = null;
					if (!getGame().isOver())
						scheduleTimeTroubleCheck(0);
				}
			}
		}
		
		@Override
		public void ended(GameResult result) {
			synchronized (TimeTroubleMonitor.this) {
				// While the alarm plays no check is pending, because the task cleared future when
				// it started the loop. So only one of the two needs cancelling.
				if (soundLoopHandle != null) {
					soundLoopHandle.cancel();
					soundLoopHandle = null;
				} else {
					cancelTimeTroubleCheck();
				}
			}
			// Runs outside the lock. The timeout sound plays once, not in a loop.
			if (result.getResultReason() == ChessGameResultReason.TIME_FORFEIT) {
				soundPlayer.play(soundTheme.getTimeoutSound());
			}
		}
		
	}
	
	private class TimeTroubleCheckTask implements Runnable {

		@Override
		public void run() {
			try {
				/*
				 * Only a single thread is running "run", so we only need to
				 * synchronize with listener methods, not among successive
				 * calls to "run".
				 */
				synchronized (TimeTroubleMonitor.this) {
					// Catches a cancellation that arrived after the task started but before it got
					// the lock. The call also clears the interrupt flag.
					if (Thread.interrupted()) // Confirm we aren't cancelled.
						return;
					if (isTimeTrouble()) {
						/* 
						 * We are in time trouble; start the looping sound. This
						 * will end one of two (extremely highly likely) ways:
						 *   1) The player switches their clock, in which case
						 *      "moved" gets called and we cancel the sound
						 *      loop; or
						 *   2) The user loses on time, in which case "ended"
						 *      gets called and we cancel the sound loop.
						 */
						soundLoopHandle = soundPlayer.loop(soundTheme.getTimeTroubleSound());
						// No further check is scheduled while the alarm plays. moved restarts
						// checking once the loop is cancelled.
						future = null;
					} else {
						/*
						 * The clock might not have ticked down yet, continue waiting.
						 */
						long delay = getClock().getMinimumTimeTill(TIME_TROUBLE_THRESHOLD) / 2;
						// Halving approaches the threshold without passing it. For example, 60000
						// ms left is 40000 ms from the threshold, giving a 20000 ms delay, then
						// 10000, 5000 and so on. The 50 ms floor stops the intervals shrinking
						// toward zero and bounds how late the alarm can start.
						delay = Math.max(delay, MINIMUM_CLOCK_CHECK_INTERVAL);
						scheduleTimeTroubleCheck(delay);
					}
				}
			} catch (Exception e) {
				// Exceptions are handed to the handler. If one escaped, it would only be stored in
				// a future that is never read.
				exceptionHandler.handle(e);
			}
		}
		
	}

}
