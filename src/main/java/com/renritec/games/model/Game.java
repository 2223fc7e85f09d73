package com.renritec.games.model;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class of board games with a navigable move history.
 */
public abstract class Game implements Cloneable {

	// the real (or potential) data members of the game
	private final int initialPlyCount; // ply count before the first move of the move history
	private int currentPosition; // the current position within the move history
	private List<Move> moveHistory; // the list of the moves made in the game
    /**
     * A stack with one entry per doMakeMove call. Each entry tells the matching
     * doUnmakePreviousMove whether it must drop the last history entry.
     */
    private Deque<Boolean> insertedNewMoveHistory; // records if new moves were actually inserted to the history
    protected GameResult result; // the result of the game
	
	// the non-essential data members of the game
	protected GameState gameState; // the state of the game at the current position
	private GameInfo info; // the optional descriptive information about the game
	private List<IGameListener> listeners; // the game listeners 
	/**
	 * The lock blocks only the public navigation methods; move() and the do* methods still
	 * reposition the game.
	 */
	private boolean isLocked; // locks/unlocks navigation through the move history
	
	/**
	 * Initializes the game.
	 *
	 * @param gameState the initial game state
	 */
	public Game(GameState gameState, int initialPlyCount) {
		currentPosition = 0;
		moveHistory = new ArrayList<Move>();
		insertedNewMoveHistory = new LinkedList<Boolean>();
		this.gameState = gameState;
		this.initialPlyCount = initialPlyCount;
		info = new GameInfo();
		info.setGame(this);
		listeners = new ArrayList<IGameListener>();
		isLocked = false;
	}

	public int getInitialPlyCount() {
		return initialPlyCount;
	}
	
	public int getInitialNextMoveNumber() {
		// An initial ply count of 0 gives move 1, and 3 gives move 2.
		return initialPlyCount / 2 + 1;
	}
	
	public Piece.PieceColor getInitialColorToMove() {
		return getColorToMove(initialPlyCount);
	}

	public Piece.PieceColor getCurrentColorToMove() {
		return getColorToMove(initialPlyCount + currentPosition);
	}
	
	public Piece.PieceColor getLastColorToMove() {
		return getColorToMove(initialPlyCount + getPlayedPlyCount());
	}

	public GameResult getResult() {
		return result;
	}
	
	public void setResult(GameResult result) {
		// A result can be set only once. After it is set, move() also refuses further moves.
		if (isOver()) throw new IllegalStateException("Error! The game is already ended.");
		if (result == null) throw new IllegalArgumentException("Error! Result can't be null.");
		this.result = result;
		notifyEnded();
	}
	
	/**
	 * Makes the move tentatively, reads the evaluated result, then unmakes it. Legality is not
	 * checked and no listener is notified.
	 */
	public GameResult getResult(Move move) {
		doMakeMove(move);
        GameResult result = this.result;
        doUnmakePreviousMove();
        return result;
	}
	
	/**
	 * Returns the state of the game at the current position.
	 *
	 * @return the state of the game at the current position
	 */
	public GameState getState() {
		return gameState;
	}
	
	public GameInfo getInfo() {
		return info;
	}
	
	public void setInfo(GameInfo info) {
		// Detaches the old info so its setters stop notifying this game. A null argument throws
		// when it is attached below.
		this.info.setGame(null);
		this.info = info;
		this.info.setGame(this);
		notifyInfoChanged();
	}
	
	public void addGameListener(IGameListener gameListener) {
		synchronized (listeners) {
			listeners.add(gameListener);
		}
	}
	
	public void removeGameListener(IGameListener gameListener) {
		synchronized (listeners) {
			listeners.remove(gameListener);
		}
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	
	@Override
	public boolean equals(Object otherObject) {
		// Current position and listeners are not compared. The state is compared at each game's
		// current position.
		if (otherObject == null || (!(otherObject instanceof Game))) return false;
		Game otherGame = (Game) otherObject;
		if (!info.equals(otherGame.getInfo())) return false;
        if (initialPlyCount != otherGame.getInitialPlyCount()) return false;
		if (moveHistory.size() != otherGame.moveHistory.size()) return false;
		for (int i = 0; i < moveHistory.size(); i++) {
			if (!moveHistory.get(i).equals(otherGame.moveHistory.get(i))) return false;
		}
		if (!gameState.equals(otherGame.getState())) return false;
        return (result == null) ? otherGame.getResult() == null : result.equals(otherGame.getResult());
	}
	
	@Override
	public Game clone() {
		Game clone;
		try {
			// The shallow copy shares every field, so the collections and the info are replaced
			// below; the info by a copy that belongs to the clone.
			clone = (Game) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		clone.currentPosition = 0;
		clone.moveHistory = new ArrayList<Move>();
		clone.info = info.clone();
		clone.info.setGame(clone);
		clone.listeners = new ArrayList<IGameListener>();
		clone.isLocked = false;
		// the moves are replayed on the clone, so it must not count as ended meanwhile
		clone.result = null;
		// Rewinds to the start so the cloned state is the initial one, then the clone replays the
		// history to rebuild its own list.
		int currentPosition = this.currentPosition;
		doGoToBegin();
		clone.gameState = gameState.clone();
		for (Move move : moveHistory) {
			// Each move is cloned so the clone does not share per-move unmove data. move()
			// rechecks legality, and the clone has no listeners yet.
			clone.move(move.clone());
		}
		clone.result = result;
		// Both the clone and this game return to the position that was current before cloning.
		clone.doGoTo(currentPosition);
		this.doGoTo(currentPosition);
		return clone;
	}
	
	/**
	 * Returns true if the game is at its begin position, false otherwise.
	 * 
	 * @return true if the game is at its begin position, false otherwise
	 */
	public boolean isAtBegin() {
		if (currentPosition == 0) {
            return true;
        }
		return false;
	}
	
	/**
	 * Returns true if the game is at the last available position in its move history (and not
     * scrolled to an earlier position), false otherwise.
	 * 
	 * @return true if the game is at the end of its move history, false otherwise
	 */
	public boolean isAtEnd() {
		if (currentPosition == moveHistory.size()) {
            return true;
        }
		return false;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	public int getLastPosition() {
		return moveHistory.size();
	}
	
	/**
	 * An initial ply count of 4 at position 3 gives 7.
	 */
	public int getCurrentPlyCount() {
		return currentPosition + initialPlyCount;
	}
	
	public int getPlayedPlyCount() {
		return moveHistory.size();
	}
	
	public int getMoveNumber(int position) {
		// With zero initial plies, position 0 would compute -1 / 2 + 1, which Java truncates to 1,
		// although no move precedes it.
		if (position == 0 && initialPlyCount == 0) {
			String errorMessage = "Error! Undefined move number for the initial position ";
			errorMessage += "if the initial ply count is zero.";
			throw new IllegalArgumentException(errorMessage);
		}
		// With zero initial plies, positions 1 and 2 give move 1 and position 3 gives move 2.
		return (position + initialPlyCount - 1) / 2 + 1;
	}
	
	public int getNextMoveNumber() {
		// Ply counts 0 and 1 give move 1; 2 gives move 2.
		return (currentPosition + initialPlyCount) / 2 + 1;
	}
	
	public void goToBegin() {
		if (!isLocked)
			goTo(0);
	}
	
	public void goToEnd() {
		if (!isLocked)
			goTo(moveHistory.size());
	}
	
	/**
	 * Scrolls to the previous position in the game's move history unless the game is locked.
	 * Scrolling to the previous position decreases the current position by one and
	 * transforms the game state to match the new position. If the game is at its begin
	 * position, an IllegalArgumentException is thrown.
	 */
	public void goToPrevious() {
		if (!isLocked)
			goTo(currentPosition - 1);
	}
	
	/**
	 * Scrolls to the next position in the game's move history unless the game is locked.
	 * Scrolling to the next position increases the current position by one and
	 * transforms the game state to match the new position. If the game is at its end
	 * position, an IllegalArgumentException is thrown.
	 */
	public void goToNext() {
		if (!isLocked)
			goTo(currentPosition + 1);
	}
	
	public void goTo(int position) {
		// When locked, the call does nothing, even for an out-of-range position.
		if (!isLocked) {
			if (position < 0 || position > moveHistory.size()) 
				throw new IllegalArgumentException("Error! Game position out of bounds.");
			// Listeners hear about position changes only when the position actually changes.
			if (position != currentPosition) {
				notifyBeforePositionChange();
				doGoTo(position);
				notifyAfterPositionChange();
			}
		}
	}
	
	/**
	 * New moves are always appended at the end of the history. A game scrolled back jumps to the
	 * end, checks and makes the move, then returns to where it was.
	 */
	public void move(Move move) {
		if (isOver()) throw new IllegalStateException("Error! The game is already ended.");
		boolean wasAtEnd = isAtEnd();
        int previousPosition = currentPosition;
		// Only an unlocked game viewed at its end follows the new move and reports the position
		// change. Otherwise the view stays put.
		boolean movedToEnd = wasAtEnd && !isLocked;
		if (movedToEnd) notifyBeforePositionChange();
		// Legality must be checked at the last position, so the jump to the end comes first.
		if (!wasAtEnd) doGoToEnd();
		checkLegal(move);
		doMakeMove(move);
		if (!movedToEnd) doGoTo(previousPosition);
		notifyMoved();
		if (movedToEnd) notifyAfterPositionChange();
		// The game reports ended after moved, with the result already stored.
		if (isOver()) notifyEnded();
	}
	
	public Move getPreviousMove() {
		return getMove(currentPosition - 1);
	}
	
	public Move getNextMove() {
		return getMove(currentPosition);
	}
	
	public Move getLastMove() {
		return getMove(getLastPosition() - 1);
	}
	
	/**
	 * The argument is a zero-based history index: 0 is the first recorded ply.
	 */
	public Move getMove(int moveNumber) {
		if (moveNumber < 0 || moveNumber >= moveHistory.size())
			throw new IllegalArgumentException("Error! Move number out of bounds!");
		return moveHistory.get(moveNumber);
	}
	
	public boolean isOver() {
		if (result != null) return true;
		return false;
	}
	
	public boolean isFinished() {
		// True only when the game has a result and is viewed at its last position.
		if (isOver() && isAtEnd()) return true;
		return false;
	}
	
	public RectangularBoard getBoard() {
		return gameState.getBoard();
	}
	
	/**
	 * Checks if a specific move is legal from the current game state.
	 * 
	 * @param move the move to be checked
	 * @return true if the specified move is legal, false otherwise
	 */
	public abstract boolean isLegal(Move move);
	
	/**
	 * Returns the list of the squares that can be the destination square of a legal 
	 * move from the specified origin square in the current game state.
	 * If the specified origin square is empty or the piece located on the origin 
	 * square can't be moved (e.g. due to color or being immobilized), the method 
	 * returns an empty list.
	 * 
	 * @param origin the origin of the moves
	 * @return the list of the squares that are the valid destination squares from the specified origin to move a piece to
	 */
	public abstract Square[] getLegalDestinationsFrom(Square origin);
	
	/**
	 * Returns the list of the squares that can be the origin square of a legal move 
	 * to the specified destination square in the current game state.
	 * If there's no piece that can be moved to the specified destination, the method 
	 * returns an empty list.
	 * 
	 * @param destination the destination of the moves
	 * @return the list of the squares that are the valid origin squares from which a piece can be moved to the destination
	 */
	public abstract Square[] getLegalOriginsTo(Square destination);
	
	/**
	 * Returns all legal moves available for the color to move in the current position.
	 * 
	 * @return all legal moves available for the color to move in the current position
	 */
	public Move[] getAllLegalMoves() {
		List<Move> legalMoves = new ArrayList<Move>();
		for (Square origin : getSquaresOccupiedByPiecesOfColor(gameState.getColorToMove())) {
			for (Square destination : getLegalDestinationsFrom(origin)) {
				legalMoves.add(new Move(origin, destination));
			}
		}
		return legalMoves.toArray(new Move[0]);
	}
	
	/**
	 * Returns the square that is attacked by the specified move. The attacked square
	 * is the square of the piece that is affected by the attacker piece when the specified
	 * move is being played. The attacked square can be empty if the defending side has no 
	 * pieces on this square at the moment.
	 * 
	 * @param move the move which attacked square is wanted
	 * 
	 * @return the square that is attacked by the specified move
	 */
	public abstract Square getAttackedSquare(Move move);
	
	/**
	 * Returns true if the specified move involves capturing a piece, false otherwise.
	 * Please note that the piece moved doesn't necessarily has the same type as the
	 * captured piece, e.g. in case of a promotion.
	 * 
	 * @param move the move to check for capturing
	 * 
	 * @return true if the specified move captures a piece, false otherwise
	 */
	public boolean isCapture(Move move) {
		Square attackedSquare = getAttackedSquare(move);
        // Looks only at the current board; legality is not checked.
        if (getBoard().getPiece(attackedSquare) != null) {
            return true;
        }
        return false;
	}
	
	/**
	 * Returns true if the specified move is legal and involves capturing a piece, 
	 * false otherwise. Please note that the piece moved doesn't 
	 * necessarily has the same type as the captured piece, e.g. in case of a promotion.
	 * 
	 * @param move the move to check for legality and capturing
	 * 
	 * @return true if the specified move is legal and captures a piece, false otherwise
	 */
	public boolean isCaptureMove(Move move) {
		checkLegal(move);
		return isCapture(move);
	}
	
	/**
	 * Returns true if the previous move involves capturing a piece, false otherwise. 
	 * Please note that the piece moved doesn't necessarily has the same type as the
	 * captured piece, e.g. in case of a promotion.
	 * 
	 * @return true if the previous move captures a piece, false otherwise
	 */
	public boolean previousMoveWasCapture() {
		// Steps back so the captured piece is still on the board. This uses doGoTo, so it ignores
		// the lock and notifies no one. At the begin position it throws.
		doGoToPrevious();
		Move previousMove = getNextMove();
		boolean previousMoveWasCapture = isCapture(previousMove);
		doGoToNext();
		return previousMoveWasCapture;
	}
	
	/**
	 * Returns the square corresponding to the attacked square of the previous move.
	 * 
	 * @return the square corresponding to the attacked square of the previous move
	 */
	public Square getPreviousAttackedSquare() {
		// Same stepping as previousMoveWasCapture; after the first doGoTo the next move sits at
		// index currentPosition.
		doGoTo(currentPosition - 1);
		Move previousMove = moveHistory.get(currentPosition);
		Square previousAttackedSquare = getAttackedSquare(previousMove);
		doGoTo(currentPosition + 1);
		return previousAttackedSquare;
	}

	/**
	 * Returns the description of the last move of the game with the 
	 * specified notation type.
	 * 
	 * @param notation the move notation to be used
	 * 
	 * @return the description of the last move of the game
	 */
	public String getLastMoveDescription(IMoveNotation notation) {
        int currentPosition = this.currentPosition;
        // The notation needs the position before the move. With an empty history the index -1
        // makes this throw.
        doGoTo(getLastPosition() - 1);
        Move lastMove = getNextMove();
        String moveDescription = notation.getMoveDescription(lastMove, this);
        doGoTo(currentPosition);
        return moveDescription;
	}
	
	/**
	 * Returns the list of the descriptions of the moves of a game with the 
	 * specified notation type.
	 * 
	 * @param notation the move notation to be used
	 * 
	 * @return the list of the descriptions of the moves of a game
	 */
	public List<String> getMoveDescriptions(IMoveNotation notation) {
        int previousPosition = currentPosition;
		List<String> moveDescriptions = new ArrayList<String>();
		for (int i = 0; i < moveHistory.size(); i++) {
			// Each move is described from the position just before it.
			doGoTo(i);
			Move move = moveHistory.get(i);
			moveDescriptions.add(notation.getMoveDescription(move, this));
		}
		doGoTo(previousPosition);
		return moveDescriptions;
	}

	/**
	 * Executes a move on a new position of the move history.
     *
     * @param move the move to be executed
	 */
	protected final void doMakeMove(Move move) {
		// At the end, the move is appended and the result re-evaluated. Otherwise only the very
		// same next-move object may be replayed, leaving history and result untouched.
		boolean wasAtEnd = isAtEnd();
		if (!wasAtEnd && move != getNextMove()) 
			throw new IllegalArgumentException("Error! Can't make a move if it isn't a new move or the next move in the current position.");
		doMove(move);
		currentPosition++;
        if (wasAtEnd) {
            moveHistory.add(move);
            result = evaluateGameResult();
        }
        // Records which mode was used so the matching undo mirrors it in last-in, first-out order.
        insertedNewMoveHistory.addFirst(wasAtEnd);
    }

	/**
	 * Undoes the last move.
	 */
	protected final void doUnmakePreviousMove() {
		doUnmove(getPreviousMove());
		currentPosition--;
        // History and result are rolled back only if the matching make appended a move.
        if (insertedNewMoveHistory.removeFirst()) {
            moveHistory.remove(moveHistory.size() - 1);
            result = null;
        }
    }
	
	/**
	 * Executes a move in the move history. The specified move must be the next move after
     * the current position in the move history. The method only modifies the game state
     * representation and <b>does not</b> change the move history and the current position.
     *
     * @param move the move to be executed
	 */
	protected abstract void doMove(Move move);
	
	/**
	 * Undoes a previously executed move from the move history. The move to be undone
     * must be the move executed immediately before the current position. The method
     * only modifies the game state representation and <b>does not</b> change the move 
     * history and the current position.
     *
     * @param move the move to be undone
	 */
	protected abstract void doUnmove(Move move);
	
	/**
	 * Determines the result of the game based on the current board position.
	 * If the game isn't over (i.e. none of WHITE/BLACK_WINS/DRAW can be declared)
	 * null is returned.
	 * 
	 * @return the result of the game or null if the game isn't over yet
	 */
	protected abstract GameResult evaluateGameResult();
	
	protected void doGoToBegin() {
		doGoTo(0);
	}
	
	protected void doGoToEnd() {
		doGoTo(moveHistory.size());
	}
	
	/**
	 * Scrolls to the previous position in the game's move history, decreasing the
	 * current position by one and transforming the game state to match the new
	 * position. The game must not be at its begin position.
	 */
	protected void doGoToPrevious() {
		doGoTo(currentPosition - 1);
	}
	
	/**
	 * Scrolls to the next position in the game's move history, increasing the
	 * current position by one and transforming the game state to match the new
	 * position. The game must not be at its end position.
	 */
	protected void doGoToNext() {
		doGoTo(currentPosition + 1);
	}
	
	/**
	 * Replays or undoes recorded moves one at a time. There is no bounds check, no lock check and
	 * no notification, and the result is unchanged.
	 */
	protected void doGoTo(int position) {
		if (position < currentPosition) {
			while (currentPosition > position) {
				doUnmove(moveHistory.get(currentPosition - 1));
				currentPosition--;
			}
		} else {
			while (currentPosition < position) {
				// doMove requires the next recorded move, which stepping in order guarantees.
				doMove(moveHistory.get(currentPosition));
				currentPosition++;
			}
		}
	}
	
	protected void checkLegal(Move move) {
		if (!isLegal(move)) throw new IllegalMoveException();
	}
	
	protected Square[] getSquaresOccupiedByPiecesOfColor(Piece.PieceColor pieceColor) {
		List<Square> squares = new ArrayList<Square>();
		for (Square square : getBoard()) {
			Piece piece = getBoard().getPiece(square);
			if (piece != null && piece.getColor().equals(pieceColor)) squares.add(square);
		}
		return squares.toArray(new Square[0]);
	}
	
	protected boolean existLegalMove() {
		for (Square square : getSquaresOccupiedByPiecesOfColor(gameState.getColorToMove())) {
			// Stops at the first piece that has any legal destination.
			if (getLegalDestinationsFrom(square).length > 0) {
                return true;
            }
		}
		return false;
	}
	
	/**
	 * Package-private so GameInfo setters can trigger it.
	 */
	void notifyInfoChanged() {
		synchronized (listeners) {
			for (IGameListener listener : listeners) {
				listener.infoChanged(info);
			}
		}
	}
	
	private Piece.PieceColor getColorToMove(int plyCount) {
		// An even ply count means white to move: ply 0 is white, ply 1 is black.
		return (plyCount % 2 == 0) ? Piece.PieceColor.WHITE : Piece.PieceColor.BLACK;
	}
	
	private void notifyBeforePositionChange() {
		synchronized (listeners) {
			for (IGameListener listener : listeners) {
				listener.beforePositionChange(this);
			}
		}
	}
	
	/**
	 * Listeners are called while the list lock is held, so add and remove from other threads wait
	 * for the loop.
	 */
	private void notifyAfterPositionChange() {
		synchronized (listeners) {
			for (IGameListener listener : listeners) {
				listener.afterPositionChange(this);
			}
		}
	}
	
	private void notifyMoved() {
		synchronized (listeners) {
			for (IGameListener listener : listeners) {
				listener.moved(this);
			}
		}
	}
	
	private void notifyEnded() {
		synchronized (listeners) {
			for (IGameListener listener : listeners) {
				listener.ended(result);
			}
		}
	}
}
