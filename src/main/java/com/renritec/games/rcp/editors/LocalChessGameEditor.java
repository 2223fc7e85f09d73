package com.renritec.games.rcp.editors;

import com.renritec.games.chess.controller.ChessGameControllerAdapter;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.model.ChessGameResultReason;
import com.renritec.games.chess.model.playing.ComputerPlayer;
import com.renritec.games.controller.MoveAnimationEvent;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameInfo;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.Piece.PieceColor;
import com.renritec.games.model.playing.Engine;
import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.model.playing.HumanPlayer;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.model.playing.IGameProxy;
import com.renritec.games.model.playing.IPlayer;
import com.renritec.games.rcp.RenritecLog;
import com.renritec.games.rcp.managers.EngineManager;
import com.renritec.games.rcp.managers.PluginEngine;
import com.renritec.utils.IExceptionHandler;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.services.IEvaluationService;
import org.joda.time.LocalDate;

public class LocalChessGameEditor extends ChessGameEditor {

	public static final String ID = "com.renritec.games.localChessGameEditor";

	/**
	 * Written on the UI thread but read from scheduler and engine threads through safeAsyncExec,
	 * hence volatile.
	 */
	private volatile Display display;
	private IPlayer whitePlayer;
	private IPlayer blackPlayer;
	private boolean isDrawOffered = false;
	private boolean notifiedUserOfGameResult = false;
	private long playerTimeThreshold;
	private IPlayer currentPlayer;
	/**
	 * Milliseconds; the lower bound for the delay between clock checks.
	 */
	private static final long MINIMUM_CLOCK_CHECK_INTERVAL = 50L;
	/**
	 * Holds at most one pending forced move; moved() cancels and clears it, and
	 * scheduleClockChecks only schedules a new one while it is null.
	 */
	private volatile ScheduledFuture<?> forcePlayerToMoveFuture = null;
	private ScheduledExecutorService scheduler;
	/**
	 * Read from scheduler and engine threads, so it is volatile.
	 */
	private volatile boolean isDisposed = false;
	private boolean exceptionOccurred = false;

	public IPlayer getWhitePlayer() {
		return whitePlayer;
	}

	public IPlayer getBlackPlayer() {
		return blackPlayer;
	}

	public IClock getClock() {
		return getEditorInput().getClock();
	}

	@Override
	public LocalChessGameEditorInput getEditorInput() {
		return (LocalChessGameEditorInput) super.getEditorInput();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof LocalChessGameEditorInput)) {
			throw new PartInitException("Error! Invalid editor input type to LocalChessGameEditor.");
		}
		
		// Set this editor's site and input
		setSite(site);
		setInput(input);
		
		// Create the game
		game = new ChessGame(true, true);
		
		// Initialize state
		isDirty = false;
	}

	@Override
	public void createPartControl(Composite parent) {
		
		// Have the ChessGameEditor create its ChessBoard
		super.createPartControl(parent);
		display = parent.getDisplay();
		
		// Get the clock for the game
		IClock clock = getClock();

		// Listen to the game, and to move animations when the game is played with a clock
		game.addGameListener(new InternalGameListener());
		// The controller listener stops the clock during move animations so animation time is not
		// charged to a player, which only matters when there is a clock.
		if (clock != null) {
			gameController.addChessGameControllerListener(new InternalChessGameControllerListener());
		}

		// Create player objects based on player configuration, and begin the game
		try {
			//	Create a new GameProxy
			IGameProxy gameProxy = new InternalGameProxy();
            
			// Create the white and black player objects
			createPlayer(true, gameProxy);
			createPlayer(false, gameProxy);
			// White always moves first, so the time threshold and move forcing begin with white.
			currentPlayer = whitePlayer;

			// Set the event and date of the game
			GameInfo gameInfo = game.getInfo();		
			gameInfo.setEvent("Local game");
			gameInfo.setDate(new LocalDate());

			// If the game requires a clock, activate the clock, calculate the current player's time threshold,
			// create a thread pool, schedule times of clock checks, and activate the time trouble monitoring 
			if (clock != null) {
					clock.start();
					// Needs currentPlayer set and the clock running, because the threshold comes
					// from the current player's remaining time.
					calculatePlayerTimeThreshold();
					// Only created when there is a clock; ended() and dispose() rely on that when
					// shutting it down.
					scheduler = Executors.newScheduledThreadPool(2);
					scheduleClockChecks(clock);
					TimeTroubleMonitor.activate();
			}

			// Start the black player first and then the white player
            blackPlayer.go();
            whitePlayer.go();
		} catch (Exception e) {
			// The editor stays open without a running game; any players already created are
			// disposed in dispose().
			String errorMessage = "Error starting chess engine!";
			RenritecLog.logError(errorMessage, e);
			MessageDialog.openError(parent.getShell(), "Error!", errorMessage);
			return;
		}
		
		// If white is a computer and black a human, flip the board so that the human
		// user is on the bottom.  This is done now because the players need to be
		// instantiated first.
		if (whitePlayer instanceof ComputerPlayer && blackPlayer instanceof HumanPlayer) {
			flipBoard();
		}
		
		// Play the "new game" sound
		soundController.playNewGameSound();
	}
	
	@Override
	public void setFocus() {
		super.setFocus();
		
		// Present a dialog telling the user the result of the game only if he or
		// she hasn't already been notified.
		if (game.isOver() && !notifiedUserOfGameResult) {
			soundController.playGameEndingSound(game.getResult());
			notifyUserOfGameResultWithoutBlocking();
		}		
	}
	
	@Override
	public void dispose() {

		// Flag that this object is disposed
		isDisposed = true;
		
		// Deactivate time trouble monitoring only if the clock exists and only if an exception
		// has not occurred.  If an exception occurs, time trouble monitoring is deactivated
		// by the exception handler.
		if (getClock() != null && !exceptionOccurred) {
			TimeTroubleMonitor.deactivate();
		}		
		
		// Shutdown the scheduler
		if (scheduler != null && !scheduler.isShutdown()) {
			// shutdownNow also interrupts a running clock check or forced-move task.
			scheduler.shutdownNow();
		}
		
		// Dispose the players
		disposePlayers();
		
		// Have the ChessGameEditor's dispose process run
		super.dispose();
	}
	
	public boolean isComputerVsComputerMatch() {
		if (whitePlayer instanceof ComputerPlayer && blackPlayer instanceof ComputerPlayer) {
			return true;
		}
		
		return false;
	}
	
	public boolean isComputerToPlay() {
		return currentPlayer instanceof ComputerPlayer;
	}	

	public void offerDraw() {
		if (mayChangeGame() && !isComputerVsComputerMatch()) {
			// getUserColor throws in a computer vs computer game, which the guard above excludes.
			Piece.PieceColor drawOfferingPlayerColor = getUserColor();
			offerDraw(drawOfferingPlayerColor);
		}
	}

	public void resign() {
		if (mayChangeGame() && !isComputerVsComputerMatch()) {

			// Play the appropriate "game ending" sound (depending on whether player is white or black)
			PieceColor resigningColor = getUserColor();
			GameOutcome outcome;
			// The resigning side loses.
			if (resigningColor == PieceColor.WHITE) {
				outcome = GameOutcome.BLACK_WINS;
			} else {
				outcome = GameOutcome.WHITE_WINS;
			}
			soundController.playGameEndingSound(
					new ChessGameResult(outcome, ChessGameResultReason.RESIGNATION));
			
			// Tell the game that the user, whose color this is, resigned.  The game will set itself to
			// the Game Over state and notify listeners, which includes this class
			game.resign(resigningColor);
		}
	}

	public void moveNow() {
		if (mayChangeGame()) {
			currentPlayer.moveNow();
		}
	}

	private void safeAsyncExec(final Runnable runnable) {
		if (!isDisposed) {
			display.asyncExec(new Runnable()  {
				@Override
				public void run() {
					if (!isDisposed) {
						runnable.run();
					}
				}
			});
		}
	}

	private void createPlayer(boolean isWhitePlayer, IGameProxy gameProxy) throws IOException {
		IPlayerConfig playerConfig = isWhitePlayer ? 
				getEditorInput().getWhitePlayerConfig() : getEditorInput().getBlackPlayerConfig();
		IClock clock = getEditorInput().getClock();
		IPlayer player = null;
		// If the config is neither human nor computer, player stays null and the name stays empty.
		String playerName = "";
		
		if (playerConfig instanceof HumanPlayerConfig) {
			player = new HumanPlayer();
			playerName = ((HumanPlayerConfig) playerConfig).getName();
		} else if (playerConfig instanceof ComputerPlayerConfig) {
			// If this is a computer player, get the engine's id and configuration
			ComputerPlayerConfig computerPlayerConfig = (ComputerPlayerConfig) playerConfig;
			String engineId = computerPlayerConfig.getEngineId();
			EngineConfig engineConfig = computerPlayerConfig.getEngineConfig();
			
			// Get the plug in engine object from the plug in manager
			PluginEngine pluginEngine = EngineManager.getInstance().getEngine(engineId);
			playerName = pluginEngine.getName();
			Engine engine = pluginEngine.getEngine();			

			// Create the player object, telling it the color it is playing and whether
			// its opponent is a computer
			PieceColor playerColor = isWhitePlayer ? PieceColor.WHITE : PieceColor.BLACK;
			// Read from the configs rather than the player fields, because black does not exist
			// yet while white is being created.
			boolean opponentIsComputer = (isWhitePlayer) ? 
							getEditorInput().getBlackPlayerConfig() instanceof ComputerPlayerConfig : 
							getEditorInput().getWhitePlayerConfig() instanceof ComputerPlayerConfig;
					player = new ComputerPlayer(playerColor, clock, engine, engineConfig, 
							opponentIsComputer, gameProxy, new InternalExceptionHandler());
					
			// If the player is a ComputerPlayer, we'll set the ChessGameController object
			// to disallow the user making moves for this player
			if (isWhitePlayer) {
				// In a human vs human game both sides keep accepting user moves.
				gameController.setAllowUserWhiteMoves(false);
			} else {
				gameController.setAllowUserBlackMoves(false);
			}
		} 
		
		// Save a reference to this player and set the player's name in the Game
		if (isWhitePlayer) {
			whitePlayer = player;
			game.getInfo().setWhitePlayer(playerName);
		} else {
			blackPlayer = player;
			game.getInfo().setBlackPlayer(playerName);
		}
	}

	private void disposePlayers() {
		// Called from ended(), the exception handler and dispose(); players already disposed are
		// skipped.
		if (whitePlayer != null && !whitePlayer.isDisposed()) {
			whitePlayer.dispose();
		}
		
		if (blackPlayer != null && !blackPlayer.isDisposed()) {
			blackPlayer.dispose();
		}
	}

	private String getPlayerName(Piece.PieceColor playerColor) {
		return (playerColor == Piece.PieceColor.WHITE) ? 
				game.getInfo().getWhitePlayer() : game.getInfo().getBlackPlayer();
	}

	private Piece.PieceColor getUserColor() {
		if (whitePlayer instanceof HumanPlayer && blackPlayer instanceof ComputerPlayer) {
			return PieceColor.WHITE;
		} else if (whitePlayer instanceof ComputerPlayer && blackPlayer instanceof HumanPlayer) {
			return PieceColor.BLACK;
		} else if (whitePlayer instanceof HumanPlayer && blackPlayer instanceof HumanPlayer) {
			// If it's a 2 human player match, just return the last color to move, assuming that
			// the user wishing to resign or offer a draw is the player in the chair
			return game.getLastColorToMove();
		} else {
			throw new IllegalStateException("Error! There is no user playing in a computer vs computer game.");
		}
	}

	private boolean mayChangeGame() {
		// A fallen flag blocks changes even before callTimeFlag has recorded the loss on the UI
		// thread.
		boolean isFlagFallen = (getClock() != null) ? getClock().isFlagFallen() : false;
		return (!game.isOver() && !isFlagFallen);
	}
	
	private void calculatePlayerTimeThreshold() {
		// Recalculated each time currentPlayer changes, in moved() and at startup.
		playerTimeThreshold = currentPlayer.calculateTimeThreshold(getClock().getCurrentPlayerTime());
	}
	
	private void scheduleClockChecks(IClock clock) {
		// Check the clock twice within the minimum time until a flag can fall, but no more
		// frequently than every MINIMUM_CLOCK_CHECK_INTERVAL milliseconds
		long checkTime = Math.max(clock.getMinimumTimeTillFlagFalls() / 2, MINIMUM_CLOCK_CHECK_INTERVAL);
		
		// Schedule a task to force the current player to move pending the time threshold expiring
		if (forcePlayerToMoveFuture == null) {
			// Locks the editor, as moved() does, so creating the future does not interleave with
			// moved() clearing it and switching the player and threshold.
			synchronized (this) {
				// Schedules the forced move only when the threshold will be crossed before the
				// next check. Example: 3000 ms left, threshold 2700, check every 500 ms: 2500 <=
				// 2700, so the move is forced in 3000 - 2700 = 300 ms.
				if (clock.getCurrentPlayerTime() - checkTime <= playerTimeThreshold) {
					forcePlayerToMoveFuture = scheduler.schedule(new ForcePlayerToMoveTask(currentPlayer), 
							clock.getCurrentPlayerTime() - playerTimeThreshold, TimeUnit.MILLISECONDS);
				}
			}
		}
		
		// Set a task to run when its time to check the clock
		scheduler.schedule(new ClockCheckTask(clock), checkTime, TimeUnit.MILLISECONDS);
	}

	private void offerDraw(Piece.PieceColor drawOfferingPlayerColor) {

		IPlayer otherPlayer = (drawOfferingPlayerColor == Piece.PieceColor.WHITE) ? 
				blackPlayer : whitePlayer;

		if (otherPlayer instanceof HumanPlayer) {
			// Ask the other human player whether to accept the draw offer
			String drawOfferMessage = getPlayerName(drawOfferingPlayerColor) + " offers a draw.\nAccept?";
	        Shell shell = getEditorSite().getShell();
	        boolean drawWasAccepted = MessageDialog.openQuestion(shell, "Question", drawOfferMessage);
	        // Checked again because the game may have ended or a flag fallen while the modal
	        // dialog was open.
	        if (drawWasAccepted && mayChangeGame()) {
	        		acceptDraw();
	        }
		} else {
			// Offer a draw to the computer player
			isDrawOffered = true;
			((ComputerPlayer) otherPlayer).offerDraw();
		}
	}

	private void acceptDraw() {
		soundController.playGameEndingSound(new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.COMMON_AGREEMENT));
		game.setDrawByCommonAgreement();
	}
	
	private void notifyUserOfGameResultWithoutBlocking() {
		// Set where the notice is queued, so a setFocus before the dialog opens does not queue it
		// and play the end sound again.
		notifiedUserOfGameResult = true;

		// We need a reference to the Display to be used in the thread which will spawn off to
		// then display the modal dialog with information about the game result.
		final Display display = getEditorSite().getShell().getDisplay();

		// Create a new thread
		Thread notifyUserThread = new Thread() {

			@Override
			public void run() {
				// Run an asynchronous task on the UI thread that presents the user
				// with a modal dialog containing information about the game result
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						notifyUserOfGameResult();
					}
				});
			}
		};

		// Run the thread that will call a method that will bring up the modal dialog
		notifyUserThread.start();
	}

	private void notifyUserOfGameResult() {

		// Get the result of the game
		ChessGameResult result = game.getResult();
		GameOutcome outcome = result.getOutcome();
		ChessGameResultReason resultReason = result.getResultReason();

		// Set the appropriate wording for the message to be presented to the user depending on
		// the game's outcome
		String gameResultMessage;
		if (outcome == GameOutcome.WHITE_WINS) {
			if (resultReason == ChessGameResultReason.CHECKMATE) {
				gameResultMessage = "Checkmate!";
			} else if (resultReason == ChessGameResultReason.RESIGNATION) {
				gameResultMessage = "Black resigns.";
			} else if (resultReason == ChessGameResultReason.TIME_FORFEIT) {
				gameResultMessage = "Black forfeits on time.";
			} else {
				gameResultMessage = "White wins the game.";
			}
		} else if (outcome == GameOutcome.BLACK_WINS) {
			if (resultReason == ChessGameResultReason.CHECKMATE) {
				gameResultMessage = "Checkmate!";
			} else if (resultReason == ChessGameResultReason.RESIGNATION) {
				gameResultMessage = "White resigns.";
			} else if (resultReason == ChessGameResultReason.TIME_FORFEIT) {
				gameResultMessage = "White forfeits on time.";
			} else {
				gameResultMessage = "Black wins the game.";
			}
		} else {
			if (resultReason == ChessGameResultReason.STALEMATE) {
				gameResultMessage = "Stalemate!\nThe game is a draw.";
			} else if (resultReason == ChessGameResultReason.DEAD_POSITION) {
				gameResultMessage = "Neither side can give checkmate.\nThe game is a draw.";
			} else if (resultReason == ChessGameResultReason.POSITION_REPETITION) {
				gameResultMessage = "The same position has appeared three times in the game.\nThe game is a draw.";
			} else if (resultReason == ChessGameResultReason.FIFTY_MOVE_RULE) {
				gameResultMessage = "Fifty moves with no piece captures or pawn advances.\nThe game is a draw.";
			} else if (resultReason == ChessGameResultReason.COMMON_AGREEMENT) {
				gameResultMessage = "Both players agreed to a draw.";
			} else {
				gameResultMessage = "The game is a draw.";
			}
		}

		// Bring up a modal dialog box telling the user the result of the game
		Shell shell = getEditorSite().getShell();
		MessageDialog.openInformation(shell, "Game over!", gameResultMessage);
	}
	
	private final class InternalGameProxy implements IGameProxy {

		@Override
		public void makeMove(final Move move) {
			safeAsyncExec(new Runnable() {
				
				public void run() {
					// Engine moves arrive on other threads; the game may be over or a flag fallen
					// by the time this runs on the UI thread.
					if (mayChangeGame()) {
						gameController.makeMove(move);
					}	
				}
			});
		}

		@Override
		public void makeDrawOffer(final PieceColor drawOfferingPlayerColor) {
			safeAsyncExec(new Runnable() {
				
				public void run() {
					if (mayChangeGame()) {
						offerDraw(drawOfferingPlayerColor);
					}
				}
			});
		}

		@Override
		public void communicateDrawAcceptance() {
			safeAsyncExec(new Runnable() {
				
				public void run() {
					if (mayChangeGame() && isDrawOffered) {
						// Cleared before accepting so a repeated acceptance has no effect.
						isDrawOffered = false;
						acceptDraw();
					}
				}
			});		
		}

		@Override
		public void communicateResignation(final PieceColor resigningPlayerColor) {
			safeAsyncExec(new Runnable() {
				
				public void run() {
					if (mayChangeGame()) {
						game.resign(resigningPlayerColor);
					}					
				}
			});
		}
	}
	
	private final class InternalGameListener extends GameAdapter {

		@Override
		public void afterPositionChange(Game game) {
			updateExpressions();
		}

		/**
		 * Method called after a move has been made.  Passes the move to the waiting
		 * player, presses the clock and makes the waiting player the current player.
		 */
		@Override
		public void moved(Game game) {

			// Any forced move pending for the player who just moved must not fire after the turn
			// changes.
			synchronized(LocalChessGameEditor.this) {

				// If a forced move task has been scheduled for the last player, cancel it
				if (forcePlayerToMoveFuture != null) {
					if (!forcePlayerToMoveFuture.isDone()) {
						// cancel(true) interrupts the task if it has already started.
						forcePlayerToMoveFuture.cancel(true);
					}
					forcePlayerToMoveFuture = null;
				}

				// Reset drawOffered
				isDrawOffered = false;

				// Give the other player the clock time and the last move, then press the clock
				// and update the time of the player who just moved
				IClock clock = getClock();
				IPlayer otherPlayer = (currentPlayer == whitePlayer) ? blackPlayer : whitePlayer;
				if (clock != null) {
					// The waiting player gets the clock time before the press, and the mover gets
					// it after.
					otherPlayer.setTime(clock.getClockTime());
				}
				otherPlayer.move(game.getLastMove());
				if (clock != null) {
					clock.press();
					currentPlayer.setTime(clock.getClockTime());
				}
				// Switched after the press so the new threshold is computed from the new mover's
				// time.
				currentPlayer = otherPlayer;

				// Calculate the time threshold for the current player
				if (clock != null) {
					calculatePlayerTimeThreshold();
				}
				
				// Update commands
				updateExpressions();
			}
		}

		@Override
		public void ended(GameResult result) {

			// Stop the clock
			IClock clock = getClock();
			if (clock != null) {
				if (clock.isRunning()) {
					clock.stop();
				}
				// The scheduler exists only when there is a clock; this stops further clock checks
				// and forced moves.
				scheduler.shutdownNow();
			}

			// Flag each player that the game has ended
			whitePlayer.setResult(result);
			blackPlayer.setResult(result);

			// Bring up a dialog telling the user what happened if this editor is the active editor.
			// Otherwise the user is notified when this editor gets the focus.
			if (getEditorSite().getPage().getActiveEditor() == LocalChessGameEditor.this) {
				notifyUserOfGameResultWithoutBlocking();
			}
			
			// Dispose the players
			disposePlayers();
			
			// Update commands
			updateExpressions();
		}

		private void updateExpressions() {
			IEvaluationService evaluationService = getEditorSite().getService(IEvaluationService.class);
			// Requests a new evaluation of this property so command enablement follows the side to
			// move.
			evaluationService.requestEvaluation(IsComputerToPlayPropertyTester.FULL_PROPERTY_NAME);
		}
	}

	private class InternalChessGameControllerListener extends ChessGameControllerAdapter {
		@Override
		public void beginMoveAnimation(MoveAnimationEvent event) {
			if (event.isNewMove()) {
				getClock().stop();
			}
		}

		@Override
		public void endMoveAnimation(MoveAnimationEvent event) {
			// For castling, the clock restarts only when the rook animation ends, in
			// endCastleRookMoveAnimation.
			if (event.isNewMove() && !game.isCastle(event.getMove())) {
				getClock().start();
			}
		}

		@Override
		public void endCastleRookMoveAnimation(MoveAnimationEvent event) {
			if (event.isNewMove()) {
				getClock().start();
			}
		}

		@Override
		public void beginPromotionMoveAnimation(MoveAnimationEvent event) {
			// Stops the clock again while a promotion animation plays.
			if (event.isNewMove()) {
				getClock().stop();
			}
		}

		@Override
		public void endPromotionMoveAnimation(MoveAnimationEvent event) {
			if (event.isNewMove()) {
				getClock().start();
			}
		}
	}

	private class InternalExceptionHandler implements IExceptionHandler {

		@Override
		public void handle(final Exception exception) {

			// Log the error
			String errorMessage = "Error interacting with chess engine!";
			RenritecLog.logError(errorMessage, exception);

			// Deactivate time trouble monitoring and shutdown the scheduler
			if (getClock() != null) {
				TimeTroubleMonitor.deactivate();
			}

			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.shutdownNow();
			}

			// Set the ChessGameController object to disallow the user making moves for both players
			gameController.setAllowUserWhiteMoves(false);
			gameController.setAllowUserBlackMoves(false);

			// Dispose the players
			disposePlayers();
			
			// Flag that an exception occurred
			exceptionOccurred = true;			
		}
	}
	
	private class ClockCheckTask implements Runnable {

		private IClock clock;
		
		/**
		 * Constructs a ClockCheckTask object.
		 * 
		 * @param clock the clock to be checked for a flag fall
		 *
		 */
		public ClockCheckTask(IClock clock) {
			super();
			this.clock = clock;
		}

		@Override
		public void run() {
			// Runs on a scheduler thread; the game itself is only changed on the UI thread.
			if (clock.isFlagFallen()) {
				safeAsyncExec(new Runnable() {
					
					@Override
					public void run() {
						callTimeFlag();
					}
				});
			} else {
				scheduleClockChecks(clock);
			}
		}
		
		private void callTimeFlag() {
			// Rechecked on the UI thread because the game may have ended after the flag was seen
			// falling.
			if (!game.isOver()) {
				if (clock.getCurrentPlayerTime() <= 0L) {
					// The player to move has lost on time
					game.callTimeFlag(clock.getColorToMove());	
				} else if (clock.getOtherPlayerTime() <= 0L) {
					// The other player has lost on time
					game.callTimeFlag(clock.getColorToMove().getOppositeColor());
				} else {
					// The flag didn't actually fall--reschedule the clock check task
					scheduleClockChecks(clock);
				}
			}
		}
	}	
	
	public class ForcePlayerToMoveTask implements Runnable {

		/**
		 * Captured when the task is scheduled, so the forced move goes to that player even if the
		 * outer currentPlayer has changed.
		 */
		private IPlayer currentPlayer;
		
		/**
		 * Constructs a ForcePlayerToMoveTask.
		 * 
		 * @param currentPlayer the player to be forced to move
		 */
		public ForcePlayerToMoveTask(IPlayer currentPlayer) {
			super();
			this.currentPlayer = currentPlayer;
		}

		@Override
		public void run() {
			safeAsyncExec(new Runnable() {
				
				@Override
				public void run() {
					// Runs on the UI thread and is skipped once the editor is disposed.
					currentPlayer.moveNow();
				}
			});
		}
	}
}
