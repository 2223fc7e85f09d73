package com.renritec.games.controller;

import com.renritec.animation.FadeCallback;
import com.renritec.animation.MoveCallback;
import com.renritec.animation.Mover;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.IllegalMoveException;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.Piece.PieceColor;
import com.renritec.games.model.RectangularBoard;
import com.renritec.games.model.Square;
import com.renritec.games.view.BoardAdapter;
import com.renritec.games.view.BoardPiece;
import com.renritec.games.view.BoardSquare;
import com.renritec.games.view.BoardSquareEvent;
import com.renritec.games.view.CrossfadeAnimation;
import com.renritec.games.view.FadeInAnimation;
import com.renritec.games.view.FadeOutAnimation;
import com.renritec.games.view.IBoardAnimation;
import com.renritec.games.view.IDraggingPieceHandler;
import com.renritec.games.view.IPieceType;
import com.renritec.games.view.MoveAnimation;
import com.renritec.games.view.PieceDragEvent;
import com.renritec.games.view.PieceGrabEvent;
import com.renritec.games.view.PieceSet;
import com.renritec.games.view.RectangularBoardControl;
import com.renritec.games.view.SquareClickEvent;
import com.renritec.games.view.SquareClickEvent.MouseButton;
import com.renritec.graphics.GraphicsUtils;
import com.renritec.graphics.Highlight;
import com.renritec.utils.BidirectionalMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * The controller of a {@link RectangularBoardControl}, which handles animations and user-generated events. The controller listens to the
 * {@link Game} to be notified of position changes and animates transitions between pieces accordingly.
 * <p>
 * The {@link GameController} provides visual clues as to what moves are allowed. When hovering over an origin square,
 * the legal destinations and the opponent pieces which could be taken are highlighted according to the controller's {@link HighlightScheme}.
 * Conversely, when hovering over a destination square, the legal origin squares which lead to that destination are highlighted.
 *
 * @param <P> The type of piece used on board.
 * @see Game
 * @see RectangularBoardControl
 */
public class GameController<P extends IPieceType> {
    protected Game game;
    protected HighlightScheme highlightScheme;
    /** Maps black piece types of this model to the corresponding black piece types of the view. */
    private BidirectionalMap<Class<? extends Piece>, P> blackPieceTypes;
    /** Maps white piece types of this model to the corresponding white piece types of the view. */
    private BidirectionalMap<Class<? extends Piece>, P> whitePieceTypes;
    protected RectangularBoardControl<P> boardControl;
    /** Indicates whether the user is allowed to drag and drop white pieces or not. */
    private boolean allowUserWhiteMoves = true;
    /** Indicates whether the user is allowed to drag and drop black pieces or not. */
    private boolean allowUserBlackMoves = true;
    /** The minimum length in milliseconds for piece movement animations. */
    private int minMovementDuration = 300;
    /** The maximum length in milliseconds for piece movement animations. */
    private int maxMovementDuration = 1_500;
    /**
     * The number of milliseconds for the dropped piece to move to the target square when a user drops it over a square contained within
     * {@link #allowedDestinations}. The default is {@link #minMovementDuration} divided by two.
     */
    private int droppedPieceMovementDuration = minMovementDuration / 2;
    /** The number of milliseconds for certain piece fade animations to take. */
    private int pieceFadeDuration = 500;
    /** The number of milliseconds for board transition animations to take. */
    private int boardTransitionDuration = 700;
    /** The default opacity of pieces currently being dragged. */
    private float draggingPieceAlpha = 0.9f;
    /** The default shadow intensity of pieces currently being dragged. */
    private float draggingPieceShadowIntensity = 0.15f;
    private BoardSquare currentBoardSquare; /* The board square currently pointed to by the mouse as it hovers over the board. */
    /*
     * The piece on the current square, which is highlighted when it can perform a move or be captured.
     */
    private BoardPiece<P> highlightedBoardPiece;
    /*
     * All the board squares to which a user can move from the current square, sorted by a SquareComparator relative to the current square.
     * Null while no allowed moves are set up.
     */
    private Square[] allowedDestinations = null;
    /*
     * All the board squares from which a user can move to the current square, sorted by a SquareComparator relative to the current square.
     * Null while no allowed moves are set up.
     */
    private Square[] allowedOrigins = null;
    /*
     * The pieces attacked by each allowed move from or to the current square. If a move attacks no piece, the array element is null.
     */
    private BoardPiece<P>[] attackedBoardPieces = null;
    /*
     * The index of the selected destination within allowedDestinations, or -1. It is set to 0 when allowed destinations are set up. If the user
     * scrolls upward, the index increases to the next allowed square, increasing further for each scroll, until it wraps to 0 again after reaching
     * the final square. Conversely, if the user scrolls downward, the index decreases to the previous allowed square, decreasing further for each
     * scroll, until it wraps to the final index after reaching 0.
     */
    private int selectedDestination = -1;
    /*
     * The index of the selected origin within allowedOrigins, or -1. It is set to 0 when allowed origins are set up. If the user scrolls up or down,
     * the selected index is shifted in the respective direction, wrapping around at either end of the array.
     */
    private int selectedOrigin = -1;
    private boolean isShowingAllowedMoves = false; /* Indicates whether the allowed moves and their destinations are currently highlighted. */
    private CursorTheme cursorTheme; /* Contains the graphics used by the cursor of the board control. */
    private WaitingCursorAnimator waitingCursorAnimator; /* Animates the cursor shown when the user is not allowed to move. */
    /**
     * While true, isLocked() blocks user input and afterPositionChange skips position changes.
     */
    private boolean isAnimating = false; /* Indicates whether an animation or a sequence of animations is playing. */
    private boolean isDraggingPiece = false; /* Indicates whether a piece is currently being dragged by the user. */
    /**
     * Only afterPositionChange reads this flag; it ignores any change made while the flag is set.
     */
    private boolean isMakingInvisibleMove = false; /* Indicates whether a move is being made onto an invisible board. */
    /*
     * The position of the board control. Typically this is the same as the game position, but if an animation to the game position is still playing,
     * both positions won't be the same.
     */
    private int boardControlPosition;
    protected List<IGameControllerListener> gameControllerListeners = new ArrayList<>();

    /**
     * Composes and initializes a graphical controller for a {@link RectangularBoardControl}, which handles various animations and user-generated
     * events arising from a game instance.
     *
     * @param game The game to be represented by the board control.
     * @param parent A widget which will be the parent of the board control.
     * @param pieceSet The piece set displayed on the board.
     * @param blackPieceTypes Maps black piece types of this model to the corresponding black piece types of the view.
     * @param whitePieceTypes Maps white piece types of this model to the corresponding white piece types of the view.
     */
    public GameController(Game game, Composite parent, PieceSet<P> pieceSet, BidirectionalMap<Class<? extends Piece>, P> blackPieceTypes, BidirectionalMap<Class<? extends Piece>, P> whitePieceTypes) {
        this.game = game;

        // SWT's RGB(float, float, float) constructor is chosen here, so the values are hue 217,
        // saturation 1 and brightness. Weak and strong highlights differ only in brightness (0.5
        // and 1.0). Capturing highlights use hue 0 with brightness 0.75 and 1.0.
        Highlight squareWeakHighlight = new Highlight(new RGB(217, 1.0f, 0.5f), 0.75f, 0.15f);
        Highlight squareStrongHighlight = new Highlight(new RGB(217, 1.0f, 1.0f), 0.75f, 0.15f);
        Highlight movingPieceWeakHighlight = new Highlight(new RGB(217, 1.0f, 0.5f), 0.75f, 0.15f);
        Highlight movingPieceStrongHighlight = new Highlight(new RGB(217, 1.0f, 1.0f), 0.75f, 0.15f);
        Highlight capturingPieceWeakHighlight = new Highlight(new RGB(0, 1.0f, 0.75f), 0.75f, 0.30f);
        Highlight capturingPieceStrongHighlight = new Highlight(new RGB(0, 1.0f, 1.0f), 0.75f, 0.30f);
        this.highlightScheme = new HighlightScheme(squareWeakHighlight, squareStrongHighlight, movingPieceWeakHighlight, movingPieceStrongHighlight,
                capturingPieceWeakHighlight, capturingPieceStrongHighlight);

        // Make an equal number of board control rows and columns as the model board has.
        RectangularBoard board = game.getBoard();
        this.boardControl = new RectangularBoardControl<P>(parent, board.getColumnCount(), board.getRowCount(), pieceSet);

        this.blackPieceTypes = blackPieceTypes;
        this.whitePieceTypes = whitePieceTypes;

        this.game.addGameListener(new InternalGameListener());

        // Set up the cursor theme and the waiting cursor animator, which animates the graphics shown while the user is not allowed to move.
        this.cursorTheme = new CursorTheme(boardControl.getDisplay());
        // The cursor theme holds SWT graphics resources, which are released together with the
        // board control.
        this.boardControl.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                cursorTheme.dispose();
            }
        });
        this.waitingCursorAnimator = new WaitingCursorAnimator(cursorTheme, boardControl);

        this.boardControl.addBoardListener(new InternalBoardListener());
        this.boardControl.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseScrolled(MouseEvent e) {
                onMouseScrolled(e);
            }
        });

        // Set up the board control to show the game's current position.
        synchronize();

        boardControlPosition = game.getCurrentPosition();
        // Starts the waiting cursor animation at once if the side to move is not the user's.
        updateCursor();
    }

    /**
     * @return The game represented by the board control.
     */
    public Game getGame() {
        return game;
    }

    /**
     * @return The highlight scheme used to highlight squares according to the move being hovered over by the mouse.
     */
    public HighlightScheme getHighlightScheme() {
        return highlightScheme;
    }

    /**
     * @param highlightScheme The highlight scheme used to highlight squares according to the move being hovered over by the mouse.
     */
    public void setHighlightScheme(HighlightScheme highlightScheme) {
        this.highlightScheme = highlightScheme;
    }

    public RectangularBoardControl<P> getBoardControl() {
        return boardControl;
    }

    /**
     * @return {@code true} if the user is allowed to drag and drop white pieces; {@code false} otherwise.
     */
    public boolean isAllowUserWhiteMoves() {
        return allowUserWhiteMoves;
    }

    /**
     * Sets and indicates whether users are allowed to drag and drop white pieces or not. If forbidden, for example if the engine plays white,
     * a waiting animation will be displayed on the board.
     *
     * @param allowUserWhiteMoves {@code true} if the user is allowed to drag and drop white pieces; {@code false} otherwise.
     */
    public void setAllowUserWhiteMoves(boolean allowUserWhiteMoves) {
        this.allowUserWhiteMoves = allowUserWhiteMoves;
        updateCursor();
    }

    /**
     * @return {@code true} if users are allowed to drag and drop black pieces; {@code false} otherwise.
     */
    public boolean isAllowUserBlackMoves() {
        return allowUserBlackMoves;
    }

    /**
     * Sets and indicates whether users are allowed to drag and drop black pieces or not. If forbidden, for example if the engine plays black,
     * a waiting animation will be displayed on the board.
     *
     * @param allowUserBlackMoves {@code true} if users are allowed to drag and drop black pieces; {@code false} otherwise.
     */
    public void setAllowUserBlackMoves(boolean allowUserBlackMoves) {
        this.allowUserBlackMoves = allowUserBlackMoves;
        updateCursor();
    }

    /**
     * @return The minimum length in milliseconds for piece movement animations.
     */
    public int getMinMovementDuration() {
        return minMovementDuration;
    }

    /**
     * @param minMovementDuration The minimum length in milliseconds for piece movement animations.
     * @throws IllegalArgumentException If the minimum movement duration is negative or greater than the maximum movement duration.
     */
    public void setMinMovementDuration(int minMovementDuration) {
        if (minMovementDuration < 0)
            throw new IllegalArgumentException("Minimum movement duration cannot be negative.");
        if (minMovementDuration > maxMovementDuration)
            throw new IllegalArgumentException("Minimum movement duration cannot exceed maximum movement duration.");
        this.minMovementDuration = minMovementDuration;
    }

    /**
     * @return The maximum length in milliseconds for piece movement animations.
     */
    public int getMaxMovementDuration() {
        return maxMovementDuration;
    }

    /**
     * @param maxMovementDuration The maximum length in milliseconds for piece movement animations.
     * @throws IllegalArgumentException If the maximum movement duration is negative or lower than the minimum movement duration.
     */
    public void setMaxMovementDuration(int maxMovementDuration) {
        if (maxMovementDuration < 0)
            throw new IllegalArgumentException("Maximum movement duration cannot be negative.");
        if (maxMovementDuration < minMovementDuration)
            throw new IllegalArgumentException("Maximum movement duration cannot be less than the minimum movement duration.");
        this.maxMovementDuration = maxMovementDuration;
    }

    /**
     * Sets the minimum and maximum length in milliseconds for piece movement animations.
     *
     * @param minMovementDuration The minimum length in milliseconds for piece movement animations.
     * @param maxMovementDuration The maximum length in milliseconds for piece movement animations.
     * @throws IllegalArgumentException If the minimum movement duration is negative, the maximum movement duration is negative, or the maximum movement
     *             duration is lower than the minimum movement duration.
     */
    public void setMovementDurationBounds(int minMovementDuration, int maxMovementDuration) {
        // Setting both bounds at once avoids ordering the single setters. Going from 300–1500 to
        // 2000–3000, calling setMinMovementDuration(2000) first would fail because 2000 exceeds
        // the current maximum.
        if (minMovementDuration < 0)
            throw new IllegalArgumentException("Minimum movement duration cannot be negative.");
        if (maxMovementDuration < 0)
            throw new IllegalArgumentException("Maximum movement duration cannot be negative.");
        if (minMovementDuration > maxMovementDuration)
            throw new IllegalArgumentException("Maximum movement duration must be higher than the minimum movement duration.");
        this.minMovementDuration = minMovementDuration;
        this.maxMovementDuration = maxMovementDuration;
    }

    /**
     * @return The number of milliseconds for the dropped piece to move to the target square when a user drops it over a square
     *         contained within {@link #allowedDestinations}.
     */
    public int getDroppedPieceMovementDuration() {
        return droppedPieceMovementDuration;
    }

    /**
     * Sets the number of milliseconds for the dropped piece to move to the target square when a user drops it over a square contained within
     * {@link #allowedDestinations}. The default is {@link #minMovementDuration} divided by two.
     *
     * @param droppedPieceMovementDuration The number of milliseconds for the dropped piece to move to the target square.
     */
    public void setDroppedPieceMovementDuration(int droppedPieceMovementDuration) {
        // The default of 150 ms was computed from minMovementDuration when the controller was
        // built. Changing minMovementDuration later does not change this value.
        this.droppedPieceMovementDuration = droppedPieceMovementDuration;
    }

    /**
     * @return The animation length in milliseconds for certain piece fade animations.
     */
    public int getPieceFadeDuration() {
        return pieceFadeDuration;
    }

    /**
     * @param pieceFadeDuration The length in milliseconds for certain piece fade animations.
     * @throws IllegalArgumentException If the piece fade duration is negative.
     */
    public void setPieceFadeDuration(int pieceFadeDuration) {
        if (pieceFadeDuration < 0)
            throw new IllegalArgumentException("Piece fade duration cannot be negative.");
        this.pieceFadeDuration = pieceFadeDuration;
    }

    /**
     * @return The length in milliseconds of board transition animations, or {@code 0} if there is none.
     */
    public int getBoardTransitionDuration() {
        return boardTransitionDuration;
    }

    /**
     * @param boardTransitionDuration The length in milliseconds of board transition animations, or {@code 0} if there should be none.
     * @throws IllegalArgumentException If the board transition duration is negative.
     */
    public void setBoardTransitionDuration(int boardTransitionDuration) {
        if (boardTransitionDuration < 0)
            throw new IllegalArgumentException("Board transition duration cannot be negative.");
        this.boardTransitionDuration = boardTransitionDuration;
    }

    /**
     * @return The default opacity of pieces currently dragged by the user, from {@code 0} to {@code 1} (opaque).
     */
    public float getDraggingPieceAlpha() {
        return draggingPieceAlpha;
    }

    /**
     * Sets the default opacity of pieces currently dragged by the user.
     *
     * @param alpha The alpha transparency value, which ranges from 0 (transparent) to 1 (opaque).
     * @throws IllegalArgumentException If the alpha value does not lie between 0 and 1.
     */
    public void setDraggingPieceAlpha(float alpha) {
        if (alpha < 0 || alpha > 1)
            throw new IllegalArgumentException("Dragging piece alpha must be a number within 0 and 1.");
        this.draggingPieceAlpha = alpha;
    }

    /**
     * @return The intensity of the piece's shadow, ranging from {@code 0} (unseen) to {@code 1} (visible).
     */
    public float getDraggingPieceShadowIntensity() {
        return draggingPieceShadowIntensity;
    }

    /**
     * Sets the intensity of the dragged piece's shadow.
     *
     * @param intensity The opacity of the shadow, which ranges from 0 (unseen) to 1 (visible).
     * @throws IllegalArgumentException If the shadow intensity value does not lie between 0 and 1.
     */
    public void setDraggingPieceShadowIntensity(float intensity) {
        if (intensity < 0 || intensity > 1)
            throw new IllegalArgumentException("Dragging piece shadow intensity must be a number within 0 and 1.");
        this.draggingPieceShadowIntensity = intensity;
    }

    /**
     * Adds a game controller listener.
     *
     * @param gameControllerListener The game controller listener to be added to this controller.
     */
    public void addGameControllerListener(IGameControllerListener gameControllerListener) {
        // All listener access synchronizes on the list itself. The notify methods iterate over it
        // directly, so a listener must not add or remove listeners from within its callback.
        synchronized (gameControllerListeners) {
            gameControllerListeners.add(gameControllerListener);
        }
    }

    /**
     * Removes the given game controller listener from this controller.
     *
     * @param gameControllerListener The game controller listener to be removed from this controller.
     */
    public void removeGameControllerListener(IGameControllerListener gameControllerListener) {
        synchronized (gameControllerListeners) {
            gameControllerListeners.remove(gameControllerListener);
        }
    }

    /**
     * Performs a move in the game represented by this controller, for a side whose moves are not input by the user
     * through {@link #allowUserWhiteMoves} or {@link #allowUserBlackMoves}.
     *
     * @param move The move to be made or input.
     * @throws IllegalStateException If the game is already over.
     * @throws IllegalArgumentException If the move should be input by the user instead.
     */
    public void makeMove(Move move) {
        if (game.isOver())
            throw new IllegalStateException("Error! The game is already ended.");

        // A move is refused when the side given by getLastColorToMove is one whose moves the user
        // inputs.
        if (game.getLastColorToMove() == PieceColor.WHITE && allowUserWhiteMoves) {
            String errorMessage = "Error! Trying to programatically enter a white move which should be input by the user.";
            throw new IllegalArgumentException(errorMessage);
        }
        else if (game.getLastColorToMove() == PieceColor.BLACK && allowUserBlackMoves) {
            String errorMessage = "Error! Trying to programatically enter a black move which should be input by the user.";
            throw new IllegalArgumentException(errorMessage);
        }

        Move usedMove = move.clone();
        // When the game is not at its last position, the move goes straight to the game, without
        // the legality check, the highlights or the animation below.
        if (!game.isAtEnd())
            game.move(usedMove);
        else if (!game.isLegal(usedMove)) {
            throw new IllegalMoveException();
        }
        else if (!boardControl.isVisible()) {
            // The board is not visible, so make the move without animation and synchronize the board control.
            isMakingInvisibleMove = true;
            game.move(usedMove);
            synchronize();
            isMakingInvisibleMove = false;
            updateCursor();
        }
        else {
            BoardSquare boardOrigin = getBoardSquare(move.getOrigin());
            final BoardPiece<P> movingPiece = boardControl.getBoardPiece(boardOrigin);
            movingPiece.setHighlight(highlightScheme.getMovingPieceStrongHighlight());
            Square attackedSquare = game.getAttackedSquare(move);
            BoardSquare attackedBoardSquare = getBoardSquare(attackedSquare);
            BoardPiece<P> attackedPiece = boardControl.getBoardPiece(attackedBoardSquare);
            if (attackedPiece != null)
                attackedPiece.setHighlight(highlightScheme.getCapturingPieceStrongHighlight());

            // isAnimating and the game lock keep user input and afterPositionChange out while the
            // move animates. The game itself is only moved afterwards, in doAfterMoveInput.
            isAnimating = true;
            game.setLocked(true);
            playMove(usedMove, true, new Runnable() {
                @Override
                public void run() {
                    movingPiece.setHighlight(null);
                    doAfterMoveInput(usedMove.getOrigin(), usedMove.getDestination());
                }
            });
        }
    }

    /**
     * Converts a board square of the view to a model square, or returns null if {@code null} is passed.
     *
     * @param boardSquare The board square to be converted.
     * @return A model square with the same coordinates as the board square passed, or null if {@code null} is passed.
     */
    protected static Square getSquare(BoardSquare boardSquare) {
        if (boardSquare == null)
            return null;
        return new Square(boardSquare.getRow(), boardSquare.getColumn());
    }

    /**
     * Converts a model square to a board square of the view.
     *
     * @param square The model square to be converted into a board square.
     * @return A board square with the same coordinates as the model square passed, or null if {@code null} is passed.
     */
    protected static BoardSquare getBoardSquare(Square square) {
        if (square == null)
            return null;
        return new BoardSquare(square.getRow(), square.getColumn());
    }

    /**
     * Gets the board piece type corresponding to the piece type of the model.
     *
     * @param pieceClass The class of the piece whose view-type is to be retrieved.
     * @param pieceColor The color of the piece whose view-type is to be retrieved.
     * @return The corresponding piece type in the view's piece set.
     */
    protected P getPieceType(Class<? extends Piece> pieceClass, PieceColor pieceColor) {
        return pieceColor == PieceColor.BLACK ? blackPieceTypes.getValue(pieceClass) : whitePieceTypes.getValue(pieceClass);
    }

    /**
     * Converts a model piece type to a view piece type.
     *
     * @param piece The model piece to be converted.
     * @return The corresponding piece type in the view's piece set.
     */
    protected P getPieceType(Piece piece) {
        // An empty square yields null, which synchronize uses to clear view squares.
        if (piece == null)
            return null;
        return getPieceType(piece.getClass(), piece.getColor());
    }

    /**
     * Converts a view piece type to a model piece type.
     *
     * @param pieceType The view piece type to be converted.
     * @return The corresponding piece class in the model piece set.
     */
    protected Class<? extends Piece> getPieceClass(P pieceType) {
        // The black mapping is searched first, and null is returned when neither mapping holds the
        // view type.
        Class<? extends Piece> pieceClass = blackPieceTypes.getKey(pieceType);
        return pieceClass != null ? pieceClass : whitePieceTypes.getKey(pieceType);
    }

    /**
     * Calculates a piece movement animation length proportional to the distance from the origin and destination squares.
     *
     * @param move The move whose movement duration is to be calculated.
     * @return The number of milliseconds for the move to be played.
     */
    protected int getMovementDuration(Move move) {
        BoardSquare boardOrigin = getBoardSquare(move.getOrigin());
        BoardSquare boardDestination = getBoardSquare(move.getDestination());
        return getMovementDuration(boardOrigin, boardDestination);
    }

    /**
     * Calculates a piece movement animation length proportional to the distance from the origin and destination squares.
     *
     * @param boardOrigin The move's origin square.
     * @param boardDestination The move's destination square.
     * @return The number of milliseconds the move will take to play.
     */
    protected int getMovementDuration(BoardSquare boardOrigin, BoardSquare boardDestination) {
        Point origin = boardControl.getSquareLocation(boardOrigin);
        Point destination = boardControl.getSquareLocation(boardDestination);
        return getMovementDuration(origin, destination);
    }

    /**
     * Converts a pair of model squares to a corresponding model move.
     *
     * @param origin the move's origin.
     * @param destination the move's destination.
     * @return A move with the given origin and destination squares.
     */
    protected Move getMove(Square origin, Square destination) {
        return new Move(origin, destination);
    }

    /**
     * Runs the {@code endPlayCallback} once a piece movement animation is over.
     * It can be overriden to execute code in subclasses.
     *
     * @param move The move that was just completed.
     * @param isNewMove {@code true} if the move was input by the user; {@code false} if the move was browsed/replayed.
     * @param endPlayCallback The code to be executed as soon as the piece has finished moving.
     */
    @SuppressWarnings("unused")
    protected void completePlayingMove(Move move, boolean isNewMove, Runnable endPlayCallback) {
        endPlayCallback.run();
    }

    /**
     * Runs the {@code endUnplayCallback} before a move is withdrawn on the board.
     * It can be overriden to execute code in subclasses.
     *
     * @param move The move that is just about to be withdrawn.
     * @param endUnplayCallback The code that withdraws the move on the board.
     */
    @SuppressWarnings("unused")
    protected void startUnplayingMove(Move move, Runnable endUnplayCallback) {
        endUnplayCallback.run();
    }

    /**
     * Runs after {@link #completePlayingMove(Move, boolean, Runnable)} or {@link #startUnplayingMove(Move, Runnable)} during the callbacks
     * of {@link #playMove(Move, boolean, Runnable)} and {@link #unplayMove(Move, Runnable)}. It can be overriden to execute code in subclasses.
     */
    protected void afterFinishedPlaying() {
    }

    /**
     * If possible, moves the allowed destination or origin highlight one square forward or backward, depending on whether
     * the user scrolls up or down with the mouse wheel.
     * @param e The mouse scroll event which is analyzed.
     */
    private void onMouseScrolled(MouseEvent e) {
        // isShowingAllowedMoves is only set by updateSelectedDestinations or
        // updateSelectedOrigins, so allowedDestinations is non-null here. allowedOrigins is only
        // read once allowedDestinations is empty, which is exactly when setUpAllowedMoves fetched
        // it.
        if (!isLocked() && isShowingAllowedMoves) {
            // A positive count (scrolling up) selects the next square, wrapping from the last
            // index to 0. A negative count selects the previous one, wrapping from 0 to the last
            // index. With three destinations and index 2, one upward notch gives 0.
            if (e.count > 0) {
                if (allowedDestinations.length > 0) {
                    selectedDestination++;
                    if (selectedDestination >= allowedDestinations.length)
                        selectedDestination = 0;
                    updateSelectedDestinations();
                }
                else if (allowedOrigins.length > 0) {
                    selectedOrigin++;
                    if (selectedOrigin >= allowedOrigins.length)
                        selectedOrigin = 0;
                    updateSelectedOrigins();
                }
            }
            else if (e.count < 0) {
                if (allowedDestinations.length > 0) {
                    selectedDestination--;
                    if (selectedDestination < 0)
                        selectedDestination = allowedDestinations.length - 1;
                    updateSelectedDestinations();
                }
                else if (allowedOrigins.length > 0) {
                    selectedOrigin--;
                    if (selectedOrigin < 0)
                        selectedOrigin = allowedOrigins.length - 1;
                    updateSelectedOrigins();
                }
            }
        }
    }

    /**
     * Calculates a piece movement animation length proportional to the distance from the origin and destination squares.
     *
     * @param origin The square being left by the piece.
     * @param destination The square occupied by the piece at the end of the move.
     * @return The number of milliseconds the move will take to play.
     */
    private int getMovementDuration(Point origin, Point destination) {
        double distance = GraphicsUtils.getDistance(origin, destination);

        int squareSize = boardControl.getSquareSize();
        if (distance <= squareSize)
            return minMovementDuration;

        Point topLeftSquareLocation = boardControl.getSquareLocation(new BoardSquare(0, 0));
        Point bottomRightSquareLocation = boardControl.getSquareLocation(new BoardSquare(boardControl.getRowCount() - 1, boardControl.getColumnCount() - 1));
        double maxDistance = GraphicsUtils.getDistance(topLeftSquareLocation, bottomRightSquareLocation);

        if (distance >= maxDistance)
            return maxMovementDuration;
        else {
            // Linear scaling.
            return minMovementDuration + (int) ((((maxMovementDuration - minMovementDuration) / (maxDistance - squareSize)) * (distance - squareSize)));
        }
    }

    /**
     * Indicates whether the side to move is not played by the user, so that the controller waits for its move.
     *
     * @return {@code true} if the mouse cursor displays the waiting animation; {@code false} otherwise.
     */
    private boolean isWaiting() {
        // The controller can only be waiting at the last position of a game that has not finished.
        // The answer is then whether the side to move is forbidden to the user.
        if (game.isAtEnd() && !game.isFinished()) {
            PieceColor colorToMove = game.getState().getColorToMove();
            return (colorToMove == PieceColor.WHITE) ? !allowUserWhiteMoves : !allowUserBlackMoves;
        }
        return false;
    }

    /**
     * Returns whether the user is being prevented from inputting moves at this time.
     *
     * @return {@code true} if the user is unable to play moves in the displayed position; {@code false} otherwise.
     */
    private boolean isLocked() {
        // Input is blocked during any animation or drag, while browsing a position other than the
        // last, after the game has finished, and while waiting for the side the user does not
        // play.
        if (isAnimating || !game.isAtEnd() || game.isFinished() || isWaiting())
            return true;
        return false;
    }

    /**
     * Gets the currently allowed destinations or origin squares of the current square, if any, and highlights them.
     */
    private void updateAllowedMoves() {
        clearAllowedMoves();
        setUpAllowedMoves();
    }

    /**
     * Erases all highlighting and other graphical effects associated with any allowed moves and resets the allowed move arrays.
     */
    private void clearAllowedMoves() {
        if (isShowingAllowedMoves) {
            if (allowedDestinations.length > 0) {
                for (int i = 0; i < allowedDestinations.length; i++) {
                    BoardSquare boardSquare = getBoardSquare(allowedDestinations[i]);
                    boardControl.setSquareHighlight(boardSquare, null);
                    // An attacked piece may have been disposed by a capture animation since it was
                    // recorded, so it is only touched while it is not disposed.
                    if (attackedBoardPieces[i] != null && !attackedBoardPieces[i].isDisposed())
                        attackedBoardPieces[i].setHighlight(null);
                }
            }
            else if (allowedOrigins.length > 0) {
                for (int i = 0; i < allowedOrigins.length; i++) {
                    BoardSquare boardSquare = getBoardSquare(allowedOrigins[i]);
                    BoardPiece<P> boardPiece = boardControl.getBoardPiece(boardSquare);
                    // The origin square may be empty after a move, hence the null check.
                    if (boardPiece != null)
                        boardPiece.setHighlight(null);
                    if (attackedBoardPieces[i] != null && !attackedBoardPieces[i].isDisposed()) {
                        attackedBoardPieces[i].setHighlight(null);
                    }
                }
            }
            isShowingAllowedMoves = false;
        }

        // The hovered piece's own highlight is cleared even when no allowed moves were shown.
        if (highlightedBoardPiece != null && !highlightedBoardPiece.isDisposed())
            highlightedBoardPiece.setHighlight(null);

        // The state is reset whether or not highlights were shown, which returns
        // selectedDestination and selectedOrigin to -1.
        highlightedBoardPiece = null;
        allowedDestinations = null;
        allowedOrigins = null;
        attackedBoardPieces = null;
        selectedDestination = -1;
        selectedOrigin = -1;
    }

    /**
     * Sets the allowed moves and their destinations for the current square. Before using, call {@link #clearAllowedMoves()}
     * to clear any preexisting values contained in the move arrays.
     */
    private void setUpAllowedMoves() {
        // Nothing is set up while locked or while off the board, leaving all arrays null after
        // clearAllowedMoves.
        if (!isLocked() && currentBoardSquare != null) {
            Square currentSquare = getSquare(currentBoardSquare);
            Highlight pieceHighlight = null;

            /*
             * Find and highlight the valid destinations of the piece on the current square, or
             * the valid origins leading to the current square if there are none.
             */
            allowedDestinations = game.getLegalDestinationsFrom(currentSquare);
            if (allowedDestinations.length > 0) {
                // Sorting comes before initAttackedBoardPieces because attackedBoardPieces is
                // indexed in parallel with the sorted array.
                Arrays.sort(allowedDestinations, new SquareComparator(currentSquare));
                initAttackedBoardPieces(allowedDestinations, true);
                selectedDestination = 0;
                pieceHighlight = highlightScheme.getMovingPieceStrongHighlight();
            }
            else {
                allowedOrigins = game.getLegalOriginsTo(currentSquare);
                if (allowedOrigins.length > 0) {
                    Arrays.sort(allowedOrigins, new SquareComparator(currentSquare));
                    initAttackedBoardPieces(allowedOrigins, false);
                    selectedOrigin = 0;
                    pieceHighlight = highlightScheme.getCapturingPieceStrongHighlight();
                }
            }

            // pieceHighlight remains null when the square has neither destinations nor origins, so
            // the hovered piece loses any highlight. The arrays are filled here, but they are only
            // drawn once squareHovered calls updateSelectedDestinations or updateSelectedOrigins.
            highlightedBoardPiece = boardControl.getBoardPiece(currentBoardSquare);
            if (highlightedBoardPiece != null)
                highlightedBoardPiece.setHighlight(pieceHighlight);
        }
    }

    /**
     * Finds the pieces attacked by each allowed move from or to the current square.
     *
     * @param squares All origins and destinations currently being highlighted.
     * @param areDestinationSquares {@code true} if the given squares are destinations; {@code false} if they are origins.
     */
    @SuppressWarnings("unchecked")
    private void initAttackedBoardPieces(final Square[] squares, boolean areDestinationSquares) {
        // Element i holds the board piece captured by the move between the current square and
        // squares[i], taken in the direction given by areDestinationSquares, or null when that
        // move captures nothing.
        Square currentSquare = getSquare(currentBoardSquare);
        attackedBoardPieces = new BoardPiece[squares.length];
        for (int i = 0; i < squares.length; i++) {
            Move move = areDestinationSquares ? new Move(currentSquare, squares[i]) : new Move(squares[i], currentSquare);
            Square attackedPieceSquare = game.getAttackedSquare(move);
            BoardSquare attackedPieceBoardSquare = getBoardSquare(attackedPieceSquare);
            attackedBoardPieces[i] = boardControl.getBoardPiece(attackedPieceBoardSquare);
        }
    }

    /**
     * Sets the appropriate mouse cursor for the situation. It displays a waiting cursor when the user may not move, a game over cursor
     * when the game is finished, cursors for grabbing, own pieces, enemy pieces and destination squares depending on the allowed moves,
     * or a forbidden cursor when the hovered square has no allowed moves.
     */
    private void updateCursor() {
        // While the side to move is not user-controlled, the waiting animation owns the cursor, so
        // the method returns without setting one.
        if (isWaiting()) {
            if (!waitingCursorAnimator.isRunning())
                waitingCursorAnimator.start();
            return;
        }
        else if (waitingCursorAnimator.isRunning()) {
            waitingCursorAnimator.stop();
        }

        if (game.isFinished()) {
            boardControl.setCursor(cursorTheme.getGameOverCursor());
        }
        else if (currentBoardSquare != null && game.isAtEnd()) {
            // The grab cursor comes first, because isLocked() is true during a drag while the
            // other cursors describe the allowed moves.
            if (isDraggingPiece) {
                boardControl.setCursor(cursorTheme.getPieceGrabCursor());
            }
            else if ((allowedDestinations != null) && allowedDestinations.length > 0) {
                boardControl.setCursor(cursorTheme.getOwnPieceHoverCursor());
            }
            else if ((allowedOrigins != null) && allowedOrigins.length > 0) {
                // A target square that holds a piece means a capture; an empty one is a plain
                // destination.
                if (boardControl.getPiece(currentBoardSquare) != null)
                    boardControl.setCursor(cursorTheme.getEnemyPieceHoverCursor());
                else
                    boardControl.setCursor(cursorTheme.getDestinationSquareCursor());
            }
            else {
                boardControl.setCursor(cursorTheme.getForbiddenCursor());
            }
        }
        else {
            boardControl.setCursor(cursorTheme.getDefaultCursor());
        }
    }

    /**
     * Updates the graphical highlighting and other visual effects on the allowed destinations of the current square.
     */
    private void updateSelectedDestinations() {
        // Requires allowedDestinations and attackedBoardPieces to be set. With selectedDestination
        // at -1, as during a drag away from any allowed square, every destination and capture gets
        // the weak highlight.
        for (int i = 0; i < allowedDestinations.length; i++) {
            final Highlight squareHighlight;
            final Highlight pieceHighlight;
            if (i == selectedDestination) {
                squareHighlight = highlightScheme.getSquareStrongHighlight();
                pieceHighlight = highlightScheme.getCapturingPieceStrongHighlight();
            }
            else {
                squareHighlight = highlightScheme.getSquareWeakHighlight();
                pieceHighlight = highlightScheme.getCapturingPieceWeakHighlight();
            }

            BoardSquare boardSquare = getBoardSquare(allowedDestinations[i]);
            boardControl.setSquareHighlight(boardSquare, squareHighlight);
            if (attackedBoardPieces[i] != null)
                attackedBoardPieces[i].setHighlight(pieceHighlight);
        }
        isShowingAllowedMoves = true;
    }

    /**
     * Updates the graphical highlighting and other visual effects of the allowed origins of the current square.
     */
    private void updateSelectedOrigins() {
        for (int i = 0; i < allowedOrigins.length; i++) {
            final Highlight movingPieceHighlight;
            final Highlight capturingPieceHighlight;
            if (i == selectedOrigin) {
                movingPieceHighlight = highlightScheme.getMovingPieceStrongHighlight();
                capturingPieceHighlight = highlightScheme.getCapturingPieceStrongHighlight();
            }
            else {
                movingPieceHighlight = highlightScheme.getMovingPieceWeakHighlight();
                // Captures belonging to unselected origins lose their highlight instead of getting
                // a weak one.
                capturingPieceHighlight = null;
            }

            // An allowed origin always holds the moving piece, so no null check is done.
            BoardSquare boardSquare = getBoardSquare(allowedOrigins[i]);
            boardControl.getBoardPiece(boardSquare).setHighlight(movingPieceHighlight);

            // Only highlight the piece if it isn't the one being hovered.
            BoardPiece<P> attackedBoardPiece = attackedBoardPieces[i];
            if (attackedBoardPiece != null && attackedBoardPiece != highlightedBoardPiece)
                attackedBoardPiece.setHighlight(capturingPieceHighlight);
        }
        isShowingAllowedMoves = true;
    }

    /**
     * Synchronizes the board control with the current game state.
     */
    private void synchronize() {
        RectangularBoard board = game.getBoard();
        for (Square square : board) {
            P pieceType = getPieceType(board.getPiece(square));
            BoardSquare boardSquare = getBoardSquare(square);
            // Only squares whose view type differs from the model are set, compared by reference.
            // An empty model square maps to a null type and clears the view square.
            if (boardControl.getPiece(boardSquare) != pieceType)
                boardControl.setPiece(pieceType, boardSquare);
        }

        // Synchronizing also marks the board as showing the game's current position.
        boardControlPosition = game.getCurrentPosition();
    }

    /**
     * Executed at the completion of a move input by the user, or when a dropped piece has moved back to its original square.
     */
    private void finishMoving() {
        // isAnimating is cleared before updateAllowedMoves, which sets nothing up while isLocked()
        // is true.
        isAnimating = false;
        updateAllowedMoves();

        game.setLocked(false);
        if (waitingCursorAnimator.isRunning())
            waitingCursorAnimator.stop();
        updateCursor();
    }

    /**
     * Executed at the completion of a move input by the user or made through {@link #makeMove(Move)}.
     *
     * @param origin The origin square of the move input by the user.
     * @param destination The destination square of the move input by the user.
     */
    private void doAfterMoveInput(Square origin, Square destination) {
        // The game was locked when the animation began, and it is unlocked before game.move is
        // entered.
        game.setLocked(false);
        // If the game ended during the animation, the move is not entered. The synchronize call
        // below then returns the board to the game's position.
        if (!game.isOver()) {
            // boardControlPosition is advanced before game.move so that, when the game reports the
            // new position, afterPositionChange finds both positions equal and does not animate a
            // move the board already shows. isAnimating is also still true at this point, since
            // finishMoving only clears it afterwards.
            boardControlPosition++;
            game.move(getMove(origin, destination));
        }

        synchronize();
        finishMoving();
    }

    /**
     * Executes a piece movement animation, followed by {@link #completePlayingMove(Move, boolean, Runnable)} and the endPlayCallback.
     *
     * @param move The move to be made on the board.
     * @param isNewMove {@code true} if the move was input by the user; {@code false} if the move was browsed/replayed.
     * @param endPlayCallback The code to be executed as soon as the piece has finished moving.
     */
    private void playMove(Move move, boolean isNewMove, Runnable endPlayCallback) {
        Square origin = move.getOrigin();
        Square destination = move.getDestination();
        BoardSquare boardOrigin = getBoardSquare(origin);
        BoardSquare boardDestination = getBoardSquare(destination);
        int movementDuration = getMovementDuration(boardOrigin, boardDestination);

        /*
         * In normal capturing moves, both the moving and the attacked piece(s) have the same square destination.
         * But in moves like en passant, the destination and the attacked square are different.
         */
        Square attackedSquare = (isNewMove ? game.getAttackedSquare(move) : game.getPreviousAttackedSquare());
        BoardSquare attackedBoardSquare = getBoardSquare(attackedSquare);
        BoardPiece<P> capturedBoardPiece = boardControl.getBoardPiece(attackedBoardSquare);

        final Runnable usedEndPlayCallback = new Runnable() {
            @Override
            public void run() {
                // For a new move when the game is already over, only endPlayCallback runs;
                // completePlayingMove and afterFinishedPlaying are skipped.
                if (game.isOver() && isNewMove)
                    endPlayCallback.run();
                else {
                    completePlayingMove(move, isNewMove, new Runnable() {
                        @Override
                        public void run() {
                            endPlayCallback.run();
                            afterFinishedPlaying();
                        }
                    });
                }
            }
        };

        if (capturedBoardPiece == null) {
            // Execute a normal move that isn't capturing a piece.
            final MoveAnimationEvent event = new MoveAnimationEvent(movementDuration, move, isNewMove);
            notifyBeginMoveAnimation(event);
            boardControl.movePiece(boardOrigin, boardDestination, movementDuration, new Runnable() {
                @Override
                public void run() {
                    notifyEndMoveAnimation(event);
                    usedEndPlayCallback.run();
                }
            });
        }
        else if (attackedSquare.equals(destination)) {
            /*
             *  Move the capturing piece onto the square of the attacked piece, and fade out the attacked piece once the time left
             *  for the movement drops below the fadeout duration.
             */
            final MoveAnimationEvent event = new MoveAnimationEvent(movementDuration, move, isNewMove);
            notifyBeginMoveAnimation(event);
            boardControl.movePiece(boardOrigin, boardDestination, movementDuration, new MoveCallback() {
                private boolean fadeOutTriggered = false;
                // The fade lasts pieceFadeDuration but never longer than the move. With a 900 ms
                // move and the default 500 ms fade, the fade starts once less than 500 ms remain,
                // about 400 ms in, and ends together with the move. With a 300 ms move it starts
                // at once and lasts 300 ms.
                private int fadeOutDuration = Math.min(pieceFadeDuration, movementDuration);

                @Override
                public void moved(Mover mover) {
                    // When the time left is no longer enough for an entire fadeout
                    if (!fadeOutTriggered && mover.getRemainingTime() < fadeOutDuration) {
                        boardControl.fadeOutPiece(boardDestination, fadeOutDuration);
                        fadeOutTriggered = true;
                    }
                }

                @Override
                public void ended(Mover mover) {
                    notifyEndMoveAnimation(event);
                    usedEndPlayCallback.run();
                }
            });
        }
        else {
            /*
             * The capturing piece movement takes place, followed by the fadeout of the attacked piece on its own square.
             * The fadeout is skipped when a new move has ended the game.
             */
            final MoveAnimationEvent event = new MoveAnimationEvent(movementDuration + pieceFadeDuration, move, isNewMove);
            // The announced duration covers the move and the fade that follows, for example 300 +
            // 500 = 800 ms at the defaults.
            notifyBeginMoveAnimation(event);
            boardControl.movePiece(boardOrigin, boardDestination, movementDuration, new Runnable() {
                @Override
                public void run() {
                    if (game.isOver() && isNewMove)
                        usedEndPlayCallback.run();
                    else {
                        boardControl.fadeOutPiece(attackedBoardSquare, pieceFadeDuration, new Runnable() {
                            @Override
                            public void run() {
                                notifyEndMoveAnimation(event);
                                usedEndPlayCallback.run();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Executes a piece movement animation in reverse, fading any captured piece back in, to return to the position before the move.
     *
     * @param move The move to be withdrawn on the board.
     * @param endUnplayCallback The code to be executed as soon as the piece has finished moving.
     */
    private void unplayMove(final Move move, final Runnable endUnplayCallback) {
        // A subclass may delay the reverse animation in startUnplayingMove; the animation only
        // starts when the given Runnable runs.
        startUnplayingMove(move, new Runnable() {
            @Override
            public void run() {
                // Wrap the end callback so that afterFinishedPlaying() runs after it.
                final Runnable usedEndUnplayCallback = new Runnable() {
                    @Override
                    public void run() {
                        endUnplayCallback.run();
                        afterFinishedPlaying();
                    }
                };

                Square destination = move.getDestination();
                BoardSquare boardOrigin = getBoardSquare(move.getOrigin());
                BoardSquare boardDestination = getBoardSquare(destination);
                int movementDuration = getMovementDuration(boardOrigin, boardDestination);

                /*
                 * In normal capturing moves, both the moving and the attacked piece(s) have the same square destination.
                 * But in en passant moves for example, the destination and the attacked square are different.
                 */
                Square attackedSquare = game.getAttackedSquare(move);
                Piece attackedPiece = game.getBoard().getPiece(attackedSquare);

                if (attackedPiece == null) {
                    // Execute a normal retracting move that doesn't uncapture any piece.
                    boardControl.movePiece(boardDestination, boardOrigin, movementDuration, usedEndUnplayCallback);
                }
                else {
                    BoardSquare attackedBoardSquare = getBoardSquare(attackedSquare);
                    final P attackedPieceType = getPieceType(attackedPiece);

                    /*
                     * When the attacked piece stood on the destination, fade it in as soon as the retracting move starts, over
                     * the piece fade duration or the movement duration, whichever is shorter.
                     */
                    if (attackedSquare.equals(destination)) {
                        boardControl.movePiece(boardDestination, boardOrigin, movementDuration, new MoveCallback(usedEndUnplayCallback) {
                            @Override
                            public void started(Mover mover) {
                                int fadeInDuration = Math.min(pieceFadeDuration, movementDuration);
                                boardControl.fadeInPiece(attackedPieceType, attackedBoardSquare, fadeInDuration);
                            }
                        });
                    }
                    else {
                        /*
                         * The attacked piece is first faded into the square from which it was captured, before the move plays in reverse.
                         * Such is the normal case of an en passant move for example.
                         */
                        boardControl.fadeInPiece(attackedPieceType, attackedBoardSquare, pieceFadeDuration, null, new Runnable() {
                            @Override
                            public void run() {
                                boardControl.movePiece(boardDestination, boardOrigin, movementDuration, usedEndUnplayCallback);
                            }
                        });
                    }
                }
            }
        });
    }

    private void notifyPieceDraggedOffBoard(AnimationEvent event) {
        synchronized (gameControllerListeners) {
            for (IGameControllerListener gameControllerListener : gameControllerListeners)
                gameControllerListener.pieceDraggedOffBoard(event);
        }
    }

    private void notifyIllegalMoveAttempted(AnimationEvent event) {
        synchronized (gameControllerListeners) {
            for (IGameControllerListener gameControllerListener : gameControllerListeners)
                gameControllerListener.illegalMoveAttempted(event);
        }
    }

    /**
     * Notifies that a move is about to be made.
     *
     * @param event Contains the duration of the move, the move itself, and a value indicating whether it is a new move or a replayed one.
     */
    private void notifyBeginMoveAnimation(MoveAnimationEvent event) {
        synchronized (gameControllerListeners) {
            for (IGameControllerListener gameControllerListener : gameControllerListeners)
                gameControllerListener.beginMoveAnimation(event);
        }
    }

    /**
     * Notifies that a move has been completed.
     *
     * @param event Contains the duration of the move, the move itself, and a value indicating whether it is a new move or a replayed one.
     */
    private void notifyEndMoveAnimation(MoveAnimationEvent event) {
        synchronized (gameControllerListeners) {
            for (IGameControllerListener gameControllerListener : gameControllerListeners)
                gameControllerListener.endMoveAnimation(event);
        }
    }

    private void notifyBeginTransitionAnimation(AnimationEvent event) {
        synchronized (gameControllerListeners) {
            for (IGameControllerListener gameControllerListener : gameControllerListeners)
                gameControllerListener.beginTransitionAnimation(event);
        }
    }

    private void notifyEndTransitionAnimation(AnimationEvent event) {
        synchronized (gameControllerListeners) {
            for (IGameControllerListener gameControllerListener : gameControllerListeners)
                gameControllerListener.endTransitionAnimation(event);
        }
    }

    private class InternalGameListener extends GameAdapter {
        private RectangularBoard boardBeforeChange = null;

        /**
         * {@inheritDoc}<br><br>
         * Copies the board prior to the position change in order to compare the old position with the current position.
         */
        @Override
        public void beforePositionChange(Game game) {
            RectangularBoard board = game.getBoard();
            boardBeforeChange = new RectangularBoard(board.getRowCount(), board.getColumnCount());
            // The pieces are copied square by square into a new board, so the old layout survives
            // the change. The pieces taken from the game board are placed in the copy, which lets
            // getTransitionAnimations follow a piece across both boards with findPiece.
            for (Square square : board)
                boardBeforeChange.setPiece(board.getPiece(square), square);
        }

        @Override
        public void afterPositionChange(Game changedGame)
        {
            final int gamePosition = game.getCurrentPosition();
            // Returns without animating in three cases: while another animation or a drag is under
            // way, when the board already shows the game's position (as after doAfterMoveInput),
            // or while makeMove synchronizes an invisible board itself.
            if (isAnimating || boardControlPosition == gamePosition || isMakingInvisibleMove)
                return;
            isAnimating = true;
            game.setLocked(true);

            // One step back: the withdrawn move is the game's next move, played in reverse.
            if (gamePosition == boardControlPosition - 1) {
                Move move = game.getNextMove();
                clearAllowedMoves();
                unplayMove(move, new Runnable() {
                    @Override
                    public void run() {
                        synchronize();
                        boardControlPosition = gamePosition;
                        isAnimating = false;
                        game.setLocked(false);
                        updateCursor();
                    }
                });
            }
            else if (gamePosition == boardControlPosition + 1) {
                Move move = game.getPreviousMove();
                playMove(move, false, new Runnable() {
                    @Override
                    public void run() {
                        synchronize();
                        boardControlPosition = gamePosition;
                        // isAnimating must be false before setUpAllowedMoves, which sets nothing
                        // up while isLocked() is true.
                        isAnimating = false;
                        setUpAllowedMoves(); // Set up the allowed moves of the hovered square in the new position.
                        game.setLocked(false);
                        updateCursor();
                    }
                });
            }
            else {
                // Any other jump is shown as a single transition, computed from the board copied
                // in beforePositionChange.
                final AnimationEvent event = new AnimationEvent(boardTransitionDuration);
                notifyBeginTransitionAnimation(event);
                clearAllowedMoves();
                // getTransitionAnimations() is evaluated here as an argument, before
                // boardBeforeChange is cleared below.
                boardControl.animate(getTransitionAnimations(), boardTransitionDuration, new Runnable() {
                    @Override
                    public void run() {
                        synchronize();
                        boardControlPosition = gamePosition;
                        isAnimating = false;
                        updateAllowedMoves();
                        afterFinishedPlaying();
                        game.setLocked(false);
                        updateCursor();
                        notifyEndTransitionAnimation(event);
                    }
                });
            }

            // The copy is only needed to build the transition animations, which has already
            // happened by this point.
            boardBeforeChange = null;
        }

        @Override
        public void ended(GameResult result) {
            // Highlights are removed because isLocked() now blocks any further move.
            clearAllowedMoves();

            // A drag in progress is cancelled and the piece is returned over a distance-based
            // duration. The callback undoes what pieceGrabbed set, including isAnimating and the
            // game lock.
            if (isDraggingPiece) {
                final BoardPiece<P> draggingPiece = boardControl.getDraggingPiece();
                Point origin = draggingPiece.getLocation();
                Point destination = boardControl.getSquareLocation(boardControl.getDraggingStartSquare());
                int movementDuration = getMovementDuration(origin, destination);

                boardControl.cancelPieceDragAndMovePieceToOriginalSquare(movementDuration, new Runnable() {
                    @Override
                    public void run() {
                        draggingPiece.setAlpha(1.0f);
                        draggingPiece.setShadowIntensity(0.0f);
                        isAnimating = false;
                        isDraggingPiece = false;
                        game.setLocked(false);
                        synchronize();
                        updateCursor();
                    }
                });
            }
            else {
                updateCursor();
            }
        }

        /**
         * Builds the animations from boardBeforeChange to the game board. Each old piece is moved,
         * faded out or crossfaded. Each piece absent from the old board is faded in, unless a
         * crossfade already brings it.
         */
        private IBoardAnimation[] getTransitionAnimations() {
            List<IBoardAnimation> animations = new ArrayList<IBoardAnimation>();
            RectangularBoard currentBoard = game.getBoard();

            // Animate the move, disappearance or replacement of each piece of the old board.
            for (Piece oldPiece : boardBeforeChange.getPieces()) {
                Square oldSquare = boardBeforeChange.findPiece(oldPiece);
                Square newSquare = currentBoard.findPiece(oldPiece);
                BoardSquare oldBoardSquare = getBoardSquare(oldSquare);
                if (newSquare != null) {
                    // A piece still on the same square needs no animation.
                    if (!newSquare.equals(oldSquare)) {
                        BoardSquare destination = getBoardSquare(newSquare);
                        animations.add(new MoveAnimation(oldBoardSquare, destination));
                    }
                }
                else {
                    // If a piece has disappeared from the board and is not at another square, either a new piece has replaced it or none.
                    Piece newPiece = currentBoard.getPiece(oldSquare);
                    if (newPiece == null) {
                        animations.add(new FadeOutAnimation(oldBoardSquare));
                    }
                    else {
                        // If the new piece was already on the old board, fade the old piece out; otherwise crossfade to the new piece.
                        Square currentPieceLocation = boardBeforeChange.findPiece(newPiece);
                        // The new occupant was elsewhere on the old board, so its own
                        // MoveAnimation brings it here and only the old piece fades.
                        if (currentPieceLocation != null)
                            animations.add(new FadeOutAnimation(oldBoardSquare));
                        else
                            animations.add(new CrossfadeAnimation(oldBoardSquare, getPieceType(newPiece)));
                    }
                }
            }

            // Fade in the new pieces whose square was empty before or whose previous piece has moved elsewhere.
            for (Piece newPiece : currentBoard.getPieces()) {
                boolean isNewPiece = boardBeforeChange.findPiece(newPiece) == null;
                if (isNewPiece) {
                    Square newSquare = currentBoard.findPiece(newPiece);
                    Piece oldPiece = boardBeforeChange.getPiece(newSquare);
                    boolean squareWasEmpty = oldPiece == null;
                    boolean oldPieceMoved = !squareWasEmpty && currentBoard.findPiece(oldPiece) != null;
                    // When the old occupant vanished instead, the first loop has already
                    // crossfaded its square to this piece.
                    if (squareWasEmpty || oldPieceMoved) {
                        BoardSquare newBoardSquare = getBoardSquare(newSquare);
                        animations.add(new FadeInAnimation(newBoardSquare, getPieceType(newPiece)));
                    }
                }
            }

            return animations.toArray(new IBoardAnimation[0]);
        }
    }

    private class InternalBoardListener extends BoardAdapter<P> {
        @Override
        public void squareLeft(BoardSquareEvent<P> event) {
            // With no current square, updateAllowedMoves only clears the highlights.
            currentBoardSquare = null;
            if (!isLocked()) {
                updateAllowedMoves();
                updateCursor();
            }
        }

        @Override
        public void squareEntered(BoardSquareEvent<P> event) {
            currentBoardSquare = event.getSquare();
            if (!isLocked()) {
                updateAllowedMoves();
                updateCursor();
            }
        }

        @Override
        public void squareHovered(BoardSquareEvent<P> event) {
            // Highlights are drawn on the first hover event after the square's moves were set up,
            // not again on every mouse motion.
            if (!isLocked() && !isShowingAllowedMoves) {
                if ((allowedDestinations != null) && (allowedDestinations.length > 0))
                    updateSelectedDestinations();
                else if ((allowedOrigins != null) && (allowedOrigins.length > 0))
                    updateSelectedOrigins();
            }
        }

        @Override
        public void squareClicked(SquareClickEvent<P> event) {
            if (!isLocked() && event.getClickedButton() == MouseButton.LEFT_BUTTON) {
                final Square origin;
                final Square destination;

                // Clicking a piece that has destinations moves it to the destination chosen by
                // scrolling. Clicking a square reached from origins moves the chosen origin's
                // piece there.
                if ((allowedDestinations != null) && (allowedDestinations.length > 0)) {
                    origin = getSquare(event.getSquare());
                    destination = allowedDestinations[selectedDestination];
                }
                else if ((allowedOrigins != null) && (allowedOrigins.length > 0)) {
                    origin = allowedOrigins[selectedOrigin];
                    destination = getSquare(event.getSquare());
                }
                else {
                    origin = null;
                    destination = null;
                }

                if (destination != null) {
                    // Locking before playMove keeps further input out until doAfterMoveInput and
                    // finishMoving release it.
                    isAnimating = true;
                    game.setLocked(true);
                    BoardSquare boardOrigin = getBoardSquare(origin);
                    final BoardPiece<P> movingPiece = boardControl.getBoardPiece(boardOrigin);

                    // Delegate to the doAfterMoveInput() method, which is shared with the case in which the user drops a piece.
                    playMove(new Move(origin, destination), true, new Runnable() {
                        @Override
                        public void run() {
                            movingPiece.setHighlight(null);
                            doAfterMoveInput(origin, destination);
                        }
                    });
                }
            }
        }

        @Override
        public void pieceGrabbed(PieceGrabEvent<P> event) {
            // A grab is only allowed from a square with destinations; otherwise event.allow =
            // false refuses it.
            if (!isLocked() && allowedDestinations != null && allowedDestinations.length > 0) {
                // isAnimating stays true for the whole drag, so isLocked() blocks hover, click and
                // scroll handling until the drop is finished.
                isAnimating = true;
                isDraggingPiece = true;
                game.setLocked(true);
                BoardPiece<P> grabbedPiece = event.getGrabbedPiece();

                // Set the opacity and shadow of the piece to indicate that it is being dragged.
                grabbedPiece.setAlpha(draggingPieceAlpha);
                grabbedPiece.setShadowIntensity(draggingPieceShadowIntensity);

                // No destination is selected when the drag starts, so all destinations show the
                // weak highlight.
                selectedDestination = -1;
                updateCursor();
                updateSelectedDestinations();
            }
            else {
                event.allow = false;
            }
        }

        @Override
        public void pieceDragged(PieceDragEvent<P> event) {
            // This runs while locked. The target square is null off the board, which selects
            // nothing. allowedDestinations is non-null here because pieceGrabbed required it.
            currentBoardSquare = event.getTargetSquare();
            Square currentSquare = getSquare(currentBoardSquare);
            if (currentBoardSquare != null && ArrayUtils.contains(allowedDestinations, currentSquare))
                selectedDestination = ArrayUtils.indexOf(allowedDestinations, currentSquare);
            else
                selectedDestination = -1;
            updateSelectedDestinations();
        }

        @Override
        public void pieceDropped(PieceDragEvent<P> event, IDraggingPieceHandler draggingPieceHandler) {
            final BoardPiece<P> draggedPiece = event.getDraggedPiece();
            BoardSquare draggingStartSquare = event.getDraggingStartSquare();
            final BoardSquare targetSquare = event.getTargetSquare();
            final Square origin = getSquare(draggingStartSquare);
            final Square destination = getSquare(targetSquare);
            final Runnable defaultEndMoveCallback = new Runnable() {
                @Override
                public void run() {
                    draggedPiece.setAlpha(1.0f);
                    draggedPiece.setShadowIntensity(0.0f);
                }
            };

            // Cleared at once, so ended() no longer treats the piece as dragged while it animates
            // into place.
            isDraggingPiece = false;
            if (targetSquare != null && ArrayUtils.contains(allowedDestinations, destination)) {
                // The piece was dropped on an allowed destination, so the move is performed.
                final Move move = new Move(origin, destination);
                final Runnable endMoveCallback = new Runnable() {
                    @Override
                    public void run() {
                        // A dropped move goes through completePlayingMove like any played move.
                        // The dragging look is restored before doAfterMoveInput enters the move in
                        // the game.
                        completePlayingMove(move, true, new Runnable() {
                            @Override
                            public void run() {
                                defaultEndMoveCallback.run();
                                doAfterMoveInput(origin, destination);
                                afterFinishedPlaying();
                            }
                        });
                    }
                };

                Square attackedSquare = game.getAttackedSquare(new Move(origin, destination));
                final BoardSquare attackedBoardSquare = getBoardSquare(attackedSquare);
                BoardPiece<P> capturedBoardPiece = boardControl.getBoardPiece(attackedBoardSquare);

                /*
                 *  The dragging piece handler animates the piece onto the target square, while any captured piece is faded out,
                 *  before endMoveCallback is executed.
                 */
                if (capturedBoardPiece == null) {
                    final MoveAnimationEvent moveEvent = new MoveAnimationEvent(droppedPieceMovementDuration, move, true);
                    notifyBeginMoveAnimation(moveEvent);
                    draggingPieceHandler.moveToTargetSquare(droppedPieceMovementDuration, new Runnable() {
                        @Override
                        public void run() {
                            notifyEndMoveAnimation(moveEvent);
                            endMoveCallback.run();
                        }
                    });
                }
                else if (attackedSquare.equals(destination)) {
                    // For a capture on the target square, the handler moves over
                    // minMovementDuration rather than droppedPieceMovementDuration. The event
                    // covers both the fade and the move: 300 + 500 = 800 ms at the defaults.
                    final MoveAnimationEvent moveEvent = new MoveAnimationEvent(minMovementDuration + pieceFadeDuration, move, true);
                    notifyBeginMoveAnimation(moveEvent);
                    draggingPieceHandler.moveToTargetSquare(minMovementDuration, new MoveCallback() {
                        @Override
                        public void started(Mover mover) {
                            // Pause the mover right after its start for the fadeout to take place over the entire pieceFadeDuration.
                            mover.pause();

                            // Resume the mover right after the piece fadeout is complete.
                            boardControl.fadeOutPiece(targetSquare, pieceFadeDuration, new FadeCallback() {
                                @Override
                                public void ended() {
                                    mover.resume();
                                }
                            });
                        }

                        @Override
                        public void ended(Mover mover) {
                            notifyEndMoveAnimation(moveEvent);
                            endMoveCallback.run();
                        }
                    });
                }
                else {
                    /*
                     * The dragged piece movement takes place first, then the attacked piece on its own square is faded out.
                     * If the game is already over, the fadeout is skipped and endMoveCallback runs right away.
                     */
                    final MoveAnimationEvent moveEvent = new MoveAnimationEvent(droppedPieceMovementDuration + pieceFadeDuration, move, true);
                    notifyBeginMoveAnimation(moveEvent);
                    draggingPieceHandler.moveToTargetSquare(droppedPieceMovementDuration, new Runnable() {
                        @Override
                        public void run() {
                            if (game.isOver())
                                endMoveCallback.run();
                            else {
                                boardControl.fadeOutPiece(attackedBoardSquare, pieceFadeDuration, new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyEndMoveAnimation(moveEvent);
                                        endMoveCallback.run();
                                    }
                                });
                            }
                        }
                    });
                }
            }
            else {
                /*
                 * Otherwise the dragging piece handler moves the piece back to the dragging start square
                 * before executing defaultEndMoveCallback.
                 */
                Point originLocation = draggedPiece.getLocation();
                // The return trip's length depends on how far from its start square the piece was
                // dropped.
                Point destinationLocation = boardControl.getSquareLocation(draggingStartSquare);
                int movementDuration = getMovementDuration(originLocation, destinationLocation);

                draggingPieceHandler.moveBackToOriginalSquare(movementDuration, new Runnable() {
                    @Override
                    public void run() {
                        defaultEndMoveCallback.run();
                        // finishMoving clears isAnimating and unlocks the game that pieceGrabbed
                        // locked.
                        finishMoving();
                    }
                });

                // The notifications fire right after the return starts and carry its duration.
                if (targetSquare == null) {
                    // If no square was found the piece is dropped outside its board boundaries.
                    notifyPieceDraggedOffBoard(new AnimationEvent(movementDuration));
                }
                else {
                    // A target square was found but it is not an allowed destination: the move was not allowed.
                    notifyIllegalMoveAttempted(new AnimationEvent(movementDuration));
                }
            }
        }
    }
}
