/*
 * Extends the generic board controller with chess-only animation effects. After the moved piece is
 * animated, completePlayingMove slides the castling rook, crossfades a promoting pawn into its new
 * piece, or finishes at once. startUnplayingMove reverses those extra effects when a move is taken
 * back. Piece classes map to per-color display types through two static bidirectional maps given
 * to the superclass. A promotion piece chosen in the selector dialog is kept in promotionMove,
 * which getMove returns in place of a plain origin-destination move. Chess listeners get begin and
 * end events around the rook and promotion animations, and a king left in check is pulsed after
 * playing ends.
 */
package com.renritec.games.chess.controller;

import com.renritec.games.chess.model.Bishop;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.King;
import com.renritec.games.chess.model.Knight;
import com.renritec.games.chess.model.Pawn;
import com.renritec.games.chess.model.PromoteablePiece;
import com.renritec.games.chess.model.PromotionMove;
import com.renritec.games.chess.model.Queen;
import com.renritec.games.chess.model.Rook;
import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.controller.GameController;
import com.renritec.games.controller.MoveAnimationEvent;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.Square;
import com.renritec.games.view.BoardPiece;
import com.renritec.games.view.BoardSquare;
import com.renritec.games.view.PieceSelectorDialog;
import com.renritec.games.view.PieceSet;
import com.renritec.utils.BidirectionalMap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ChessGameController extends GameController<ChessPieceType> {

    /**
     * Maps each black piece class to its display type and back; given to the superclass
     * constructor as the black mapping, alongside WHITE_PIECE_TYPES.
     */
    private static final BidirectionalMap<Class<? extends Piece>, ChessPieceType> BLACK_PIECE_TYPES = new BidirectionalMap<Class<? extends Piece>, ChessPieceType>();
    private static final BidirectionalMap<Class<? extends Piece>, ChessPieceType> WHITE_PIECE_TYPES;
    /**
     * Size passed to the promotion selector dialog for each offered piece.
     */
    private static final int PIECE_SIZE_IN_PROMOTION_DIALOG = 48;

    static {
        // Both maps hold the same six classes, so the two differ only in the color of the display
        // type each class maps to.
        BLACK_PIECE_TYPES.put(Rook.class, ChessPieceType.BLACK_ROOK);
        BLACK_PIECE_TYPES.put(Knight.class, ChessPieceType.BLACK_KNIGHT);
        BLACK_PIECE_TYPES.put(Bishop.class, ChessPieceType.BLACK_BISHOP);
        BLACK_PIECE_TYPES.put(Queen.class, ChessPieceType.BLACK_QUEEN);
        BLACK_PIECE_TYPES.put(King.class, ChessPieceType.BLACK_KING);
        BLACK_PIECE_TYPES.put(Pawn.class, ChessPieceType.BLACK_PAWN);

        WHITE_PIECE_TYPES = new BidirectionalMap<Class<? extends Piece>, ChessPieceType>();
        WHITE_PIECE_TYPES.put(Rook.class, ChessPieceType.WHITE_ROOK);
        WHITE_PIECE_TYPES.put(Knight.class, ChessPieceType.WHITE_KNIGHT);
        WHITE_PIECE_TYPES.put(Bishop.class, ChessPieceType.WHITE_BISHOP);
        WHITE_PIECE_TYPES.put(Queen.class, ChessPieceType.WHITE_QUEEN);
        WHITE_PIECE_TYPES.put(King.class, ChessPieceType.WHITE_KING);
        WHITE_PIECE_TYPES.put(Pawn.class, ChessPieceType.WHITE_PAWN);
    }

    /**
     * Promotion move for the move now being played. It is reset to null at the start of each
     * completePlayingMove, set while a promotion completes, and read by getMove. It stays null if
     * the selector dialog returns no piece.
     */
    private PromotionMove promotionMove;

    /**
     * Passed with nCheckHighlights to pulse on the checked king's piece in afterFinishedPlaying.
     */
    private int checkHighlightDuration = 250;
    private int nCheckHighlights = 4;
    /**
     * Used for the crossfade that shows a promoted piece, for the reverse crossfade when a
     * promotion is unplayed, and as the duration of the promotion animation event.
     */
    private int promotionDuration = 1500;

    /**
     * Each listener here is also added to the generic listener list by
     * addChessGameControllerListener, so it receives both generic and chess events.
     */
    private List<IChessGameControllerListener> chessGameControllerListeners = new ArrayList<IChessGameControllerListener>();

    /**
     * Set only while the promotion dialog is open in completePlayingPromotionMove, so the
     * game-ended listener can find an open dialog.
     */
    private PieceSelectorDialog<ChessPieceType> pieceSelectorDialog = null;

    public ChessGameController(ChessGame chessGame, Composite parent, PieceSet<ChessPieceType> pieceSet) {
        super(chessGame, parent, pieceSet, BLACK_PIECE_TYPES, WHITE_PIECE_TYPES);
        // If the game ends while the promotion dialog is open, the dialog is disposed; when no
        // dialog is open, the field is null and nothing happens.
        chessGame.addGameListener(new GameAdapter() {
            @Override
            public void ended(GameResult result) {
                if (pieceSelectorDialog != null) {
                    pieceSelectorDialog.dispose();
                }
            }
        });
    }

    @Override
    public ChessGame getGame() {
        // The constructor only accepts a ChessGame, which it passes to the superclass, so the game
        // is read back with that type.
        return (ChessGame)super.getGame();
    }

    /**
     * @return Check highlight effect duration (in milliseconds).
     */
    public int getCheckHighlightDuration() {
        return checkHighlightDuration;
    }

    /**
     * Set the check highlight effect duration (in milliseconds).
     */
    public void setCheckHighlightDuration(int checkHighlightDuration) {
        this.checkHighlightDuration = checkHighlightDuration;
    }

    /**
     * @return Number of highlighted flashes when a king is in check.
     */
    public int getNCheckHighlights() {
        return nCheckHighlights;
    }

    /**
     * Set the number of highlighted flashes when a king is in check.
     */
    public void setNCheckHighlights(int checkHighlights) {
        this.nCheckHighlights = checkHighlights;
    }

    /**
     * @return Promotion animation duration (in milliseconds).
     */
    public int getPromotionDuration() {
        return promotionDuration;
    }

    /**
     * Set the promotion animation duration (in milliseconds).
     */
    public void setPromotionDuration(int promotionDuration) {
        this.promotionDuration = promotionDuration;
    }

    public void addChessGameControllerListener(IChessGameControllerListener chessGameControllerListener) {
        // Locks the generic list first and the chess list second, in the same order as
        // removeChessGameControllerListener. This way the listener enters or leaves both lists in
        // one step.
        synchronized (gameControllerListeners) {
            synchronized (chessGameControllerListeners) {
                addGameControllerListener(chessGameControllerListener);
                chessGameControllerListeners.add(chessGameControllerListener);
            }
        }
    }

    public void removeChessGameControllerListener(IChessGameControllerListener chessGameControllerListener) {
        synchronized (gameControllerListeners) {
            synchronized (chessGameControllerListeners) {
                removeGameControllerListener(chessGameControllerListener);
                chessGameControllerListeners.remove(chessGameControllerListener);
            }
        }
    }

    /**
     * Runs after the moved piece's own animation. Each branch runs endPlayCallback exactly once,
     * either directly or when its extra animation ends.
     */
    @Override
    protected void completePlayingMove(Move move, boolean isNewMove, final Runnable endPlayCallback) {
        this.promotionMove = null;
        // A new move is tested on the move itself; a replayed move (isNewMove false) relies on the
        // game's queries about its previous move.
        boolean isCastle = (isNewMove ? getGame().isCastle(move) : getGame().previousMoveWasCastle());
        // A PromotionMove already names its piece. A plain Move that isPromotion accepts still
        // needs a piece chosen in the dialog.
        boolean isPromotion = (isNewMove ? (move instanceof PromotionMove) || getGame().isPromotion(move) : getGame().previousMoveWasPromotion());
        if (isCastle) {
            completePlayingCastleMove(move, isNewMove, endPlayCallback);
        } else if (isPromotion) {
            completePlayingPromotionMove(move, isNewMove, endPlayCallback);
        } else {
            endPlayCallback.run();
        }
    }

    /**
     * Undoes the chess-only part of a move. For a castle, the rook slides back to its origin. For
     * a promotion, the promoted piece crossfades back to a pawn. Otherwise the callback runs at
     * once.
     */
    @Override
    protected void startUnplayingMove(Move move, Runnable endUnplayCallback) {
        if (getGame().isCastle(move)) {
            Move rookMove = getGame().getRookCastleMove(move);

            int movementDuration = getMovementDuration(rookMove);

            BoardSquare boardOrigin = getBoardSquare(rookMove.getOrigin());
            BoardSquare boardDestination = getBoardSquare(rookMove.getDestination());
            // Destination and origin are swapped so the rook travels back the way it came.
            boardControl.movePiece(boardDestination, boardOrigin, movementDuration, endUnplayCallback);
        } else if (getGame().isPromotion(move)) {
            // turn the promoted piece back into the pawn using a crossfade effect
            Pawn promotingPawn = (Pawn)getGame().getBoard().getPiece(move.getOrigin());
            BoardSquare boardDestination = getBoardSquare(move.getDestination());
            BoardPiece<ChessPieceType> promotedBoardPiece = boardControl.getBoardPiece(boardDestination);
            // The display type of the pawn read from the move's origin gives the color-correct
            // pawn image to fade back to.
            promotedBoardPiece.crossfadeTo(getPieceType(promotingPawn), promotionDuration, endUnplayCallback);
        } else {
            endUnplayCallback.run();
        }
    }

    /**
     * Pulses the king only when the game reports check once playing has finished, using the strong
     * capturing highlight from the highlight scheme.
     */
    @Override
    protected void afterFinishedPlaying() {
        // highlight checked king
        if (getGame().isCheck()) {
            Square kingSquare = getGame().getCheckedKingSquare();
            BoardSquare kingBoardSquare = getBoardSquare(kingSquare);
            boardControl.getBoardPiece(kingBoardSquare).pulse(highlightScheme.getCapturingPieceStrongHighlight(), checkHighlightDuration, nCheckHighlights);
        }
    }

    /**
     * For a promotion, this returns the stored PromotionMove, which carries the chosen piece,
     * instead of the plain move. That value is null if no piece was chosen or nothing has been
     * stored yet.
     */
    @Override
    protected Move getMove(Square origin, Square destination) {
        Move move = new Move(origin, destination);
        return (getGame().isPromotion(move) ? promotionMove : move);
    }

    private void completePlayingCastleMove(Move move, boolean isNewMove, final Runnable endPlayCallback) {
        // A replayed castle takes its rook move from the game's record of the previous castle
        // instead of deriving it from the king move.
        Move rookMove = (isNewMove ? getGame().getRookCastleMove(move) : getGame().getPreviousRookCastleMove());

        int movementDuration = getMovementDuration(rookMove);

        // The event carries the king move with the rook's duration, so listeners can test the
        // castle with the same move queries they use for the main move.
        final MoveAnimationEvent event = new MoveAnimationEvent(movementDuration, move, isNewMove);

        BoardSquare boardOrigin = getBoardSquare(rookMove.getOrigin());
        BoardSquare boardDestination = getBoardSquare(rookMove.getDestination());
        // Fetched before the move starts, while the rook still sits on its origin square, so the
        // completion callback can clear its highlight afterwards.
        final BoardPiece<ChessPieceType> boardRook = boardControl.getBoardPiece(boardOrigin);

        notifyBeginCastleRookMoveAnimation(event);
        boardControl.movePiece(boardOrigin, boardDestination, movementDuration, new Runnable() {
            public void run() {
                notifyEndCastleRookMoveAnimation(event);
                boardRook.setHighlight(null);
                endPlayCallback.run();
            }
        });
    }

    /**
     * Builds one display type per entry of ChessGame.PROMOTEABLE_PIECES, in that order and in the
     * promoting color, for the selector dialog.
     */
    private ChessPieceType[] getValidPromotionPieces(Piece.PieceColor promotingColor) {
        ChessPieceType[] validPromotionPieces = new ChessPieceType[ChessGame.PROMOTEABLE_PIECES.length];
        for (int i = 0; i < validPromotionPieces.length; i++) {
            validPromotionPieces[i] = getPieceType(ChessGame.PROMOTEABLE_PIECES[i], promotingColor);
        }
        return validPromotionPieces;
    }

    /**
     * Finds the display type to crossfade to from one of three sources. A new PromotionMove
     * carries its piece, a new plain move asks the player, and a replayed move reads the game's
     * previous move. With no piece, no animation runs and the callback runs at once.
     */
    @SuppressWarnings("unchecked")
    private void completePlayingPromotionMove(Move move, boolean isNewMove, final Runnable endPlayCallback) {
        final ChessPieceType promotionPiece;
        if (isNewMove) {
            if (move instanceof PromotionMove) {
                promotionMove = (PromotionMove)move;
                // For a new move, the code takes the color to move as the promoting color; the
                // replay branch below uses its opposite.
                Piece.PieceColor promotingPieceColor = getGame().getState().getColorToMove();
                promotionPiece = getPieceType(promotionMove.getPromotedPiece(), promotingPieceColor);
            } else {
                Piece.PieceColor promotingColor = getGame().getState().getColorToMove();
                ChessPieceType[] promotionPieces = getValidPromotionPieces(promotingColor);

                // let the player pick a promotion piece
                pieceSelectorDialog = new PieceSelectorDialog<ChessPieceType>(boardControl, promotionPieces, PIECE_SIZE_IN_PROMOTION_DIALOG);
                pieceSelectorDialog.setText("Choose the promotion piece:");
                // Returns the chosen display type, or null when none is chosen. The field was set
                // before this call so the game-ended listener can dispose of the dialog while it
                // is open.
                promotionPiece = pieceSelectorDialog.getPiece();
                // Cleared so a later game end does not try to dispose of a dialog that has already
                // closed.
                pieceSelectorDialog = null;

                if (promotionPiece != null) {
                    // Maps the display type back to its piece class through the bidirectional
                    // maps. The cast is unchecked because the lookup returns a general piece
                    // class.
                    Class<? extends PromoteablePiece> promotionPieceClass = (Class<? extends PromoteablePiece>)getPieceClass(promotionPiece);
                    promotionMove = new PromotionMove(move.getOrigin(), move.getDestination(), promotionPieceClass);
                } else {
                    promotionMove = null;
                }
            }
        } else {
            // A replayed promotion is read back from the game's previous move, cast to
            // PromotionMove.
            promotionMove = (PromotionMove)getGame().getPreviousMove();
            Piece.PieceColor promotingPieceColor = getGame().getState().getColorToMove().getOppositeColor();
            promotionPiece = getPieceType(promotionMove.getPromotedPiece(), promotingPieceColor);
        }

        if (promotionPiece != null) {
            BoardSquare boardDestination = getBoardSquare(move.getDestination());
            BoardPiece<ChessPieceType> promotingBoardPiece = boardControl.getBoardPiece(boardDestination);

            // display promoted piece using a crossfade effect
            final MoveAnimationEvent event = new MoveAnimationEvent(promotionDuration, promotionMove, isNewMove);
            // The event carries promotionMove rather than move, so listeners can read the promoted
            // piece from it; the sound controller's promotion handler casts it for exactly this.
            notifyBeginPromotionMoveAnimation(event);
            promotingBoardPiece.crossfadeTo(promotionPiece, promotionDuration, new Runnable() {
                public void run() {
                    notifyEndPromotionMoveAnimation(event);
                    endPlayCallback.run();
                }
            });
        } else {
            endPlayCallback.run();
        }
    }

    /**
     * Each notify method holds the chess listener lock while looping, so add and remove calls wait
     * until the loop ends.
     */
    private void notifyBeginCastleRookMoveAnimation(MoveAnimationEvent event) {
        synchronized (chessGameControllerListeners) {
            for (IChessGameControllerListener chessGameControllerListener : chessGameControllerListeners) {
                chessGameControllerListener.beginCastleRookMoveAnimation(event);
            }
        }
    }

    private void notifyEndCastleRookMoveAnimation(MoveAnimationEvent event) {
        synchronized (chessGameControllerListeners) {
            for (IChessGameControllerListener chessGameControllerListener : chessGameControllerListeners) {
                chessGameControllerListener.endCastleRookMoveAnimation(event);
            }
        }
    }

    private void notifyBeginPromotionMoveAnimation(MoveAnimationEvent event) {
        synchronized (chessGameControllerListeners) {
            for (IChessGameControllerListener chessGameControllerListener : chessGameControllerListeners) {
                chessGameControllerListener.beginPromotionMoveAnimation(event);
            }
        }
    }

    private void notifyEndPromotionMoveAnimation(MoveAnimationEvent event) {
        synchronized (chessGameControllerListeners) {
            for (IChessGameControllerListener chessGameControllerListener : chessGameControllerListeners) {
                chessGameControllerListener.endPromotionMoveAnimation(event);
            }
        }
    }

}
