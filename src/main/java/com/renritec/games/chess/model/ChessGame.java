/*
 * Implements standard chess rules on top of a generic Game that keeps a move history and a current
 * position within it. Most queries about a move play it temporarily with doMove or doMakeMove,
 * test the resulting position, and then undo it. History queries step back with doGoToPrevious or
 * doGoTo and then restore the saved position, so the caller sees the game unchanged afterward. The
 * shared ChessGameState holds the board and the color to move, and it carries a back-reference to
 * this game that the constructors and clone must set. Results are ChessGameResult objects,
 * produced by evaluateGameResult or by the resign, flag, claim and agreement calls.
 */
package com.renritec.games.chess.model;

import com.renritec.games.chess.model.ChessGameState.BoardSide;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece.PieceColor;
import com.renritec.games.model.Square;
import com.renritec.games.model.SquareColor;
import com.renritec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChessGame extends Game {
    public static final int ROW_COUNT = 8;
    public static final int COLUMN_COUNT = 8;
    /**
     * Half-move clock of the starting position; getCurrentPlyClock adds it only when no pawn move
     * or capture has been played since the start.
     */
    private final int initialPlyClock;
    /**
     * When true, evaluateGameResult ends the game on threefold repetition itself instead of
     * waiting for claimDrawByPositionRepetition.
     */
    private final boolean autoClaimDrawByPositionRepetition;
    /**
     * When true, evaluateGameResult ends the game once 100 plies pass without a pawn move or
     * capture, instead of waiting for claimDrawBy50MoveRule.
     */
    private final boolean autoClaimDrawBy50MoveRule;

    /*
     * The list of (promoteable) pieces into which promotion might happen.
     */
    public static final Class<? extends PromoteablePiece>[] PROMOTEABLE_PIECES =
        new Class[] {Queen.class, Rook.class, Bishop.class, Knight.class};

    /**
     * Starts from a fresh ChessGameState with both automatic draw claims turned off.
     */
    public ChessGame() {
        this(false, false);
    }

    /**
     * Starts a fresh game at ply count 0 with a zero half-move clock; the state's back-reference
     * to this game is set after super so the state can reach it.
     */
    public ChessGame(boolean autoClaimDrawByPositionRepetition, boolean autoClaimDrawBy50MoveRule) {
        super(new ChessGameState(), 0);
        initialPlyClock = 0;
        this.autoClaimDrawByPositionRepetition = autoClaimDrawByPositionRepetition;
        this.autoClaimDrawBy50MoveRule = autoClaimDrawBy50MoveRule;
        ((ChessGameState)gameState).setGame(this);
    }

    /**
     * Resumes from a given position with automatic draw claims turned off.
     */
    public ChessGame(ChessGameState gameState, int initialPlyCount, int initialPlyClock) {
        this(gameState, initialPlyCount, initialPlyClock, false, false);
    }

    /**
     * Resumes from an arbitrary position, for example one set up with a nonzero ply count and
     * half-move clock. The back-reference is set before evaluateGameResult runs, and the result is
     * evaluated at once so that a supplied position that is already checkmate, stalemate or dead
     * starts as an ended game.
     */
    public ChessGame(ChessGameState gameState, int initialPlyCount, int initialPlyClock,
            boolean autoClaimDrawByPositionRepetition, boolean autoClaimDrawBy50MoveRule) {
        super(gameState, initialPlyCount);
        this.initialPlyClock = initialPlyClock;
        this.autoClaimDrawByPositionRepetition = autoClaimDrawByPositionRepetition;
        this.autoClaimDrawBy50MoveRule = autoClaimDrawBy50MoveRule;
        gameState.setGame(this);
        result = evaluateGameResult();
    }

    public int getInitialPlyClock() {
        return initialPlyClock;
    }

    public boolean isAutoClaimDrawByPositionRepetition() {
        return autoClaimDrawByPositionRepetition;
    }

    public boolean isAutoClaimDrawBy50MoveRule() {
        return autoClaimDrawBy50MoveRule;
    }

    @Override
    public ChessGameState getState() {
        // Hands out a clone of the internal state rather than the live object, so the returned
        // state is a separate object from the one this game moves pieces on.
        return ((ChessGameState)gameState).clone();
    }

    @Override
    public ChessGameResult getResult() {
        // The cast holds because setResult only stores ChessGameResult instances.
        return (ChessGameResult)super.getResult();
    }

    @Override
    public ChessGameResult getResult(Move move) {
        return (ChessGameResult)super.getResult(move);
    }

    @Override
    public void setResult(GameResult result) {
        // A ChessGameResult is stored as is. A plain GameResult with no reason is wrapped into a
        // ChessGameResult with the same outcome. Anything else, such as a GameResult subclass or a
        // plain result carrying a reason, is rejected, which keeps the casts in the getResult
        // overrides valid.
        if (result instanceof ChessGameResult) {
            super.setResult(result);
        } else if (result.getClass() == GameResult.class && result.getResultReason() == null) {
            ChessGameResult chessResult = new ChessGameResult(result.getOutcome());
            super.setResult(chessResult);
        } else {
            throw new IllegalArgumentException("Error! Invalid result argument.");
        }
    }

    @Override
    public boolean equals(Object otherObject) {
        // Beyond the superclass comparison, two games differ when their initial half-move clocks
        // differ, since that value feeds getCurrentPlyClock and the 50-move draw.
        if (!super.equals(otherObject)) {
            return false;
        }
        if (!(otherObject instanceof ChessGame)) {
            return false;
        }
        if (initialPlyClock == ((ChessGame)otherObject).getInitialPlyClock()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ChessGame clone() {
        // After copying, the clone's state must point back to the clone; otherwise moves made on
        // the clone would be evaluated against the original game.
        ChessGame clone = (ChessGame)super.clone();
        ((ChessGameState)clone.gameState).setGame(clone);
        return clone;
    }

    public ChessGameState getInitialPosition() {
        // Jumps to the start of the history, copies the state there, then returns to the saved
        // position, so the caller's view of the game is unchanged.
        int currentPosition = getCurrentPosition();
        doGoToBegin();
        ChessGameState gameState = getState();
        doGoTo(currentPosition);
        return gameState;
    }

    public void resign(PieceColor resigningColor) {
        if (isOver()) {
            throw new IllegalStateException("Error! The game is already ended.");
        }
        // The side that resigns loses; for example, WHITE resigning gives BLACK_WINS.
        GameOutcome outcome = resigningColor == PieceColor.WHITE ? GameOutcome.BLACK_WINS : GameOutcome.WHITE_WINS;
        setResult(new ChessGameResult(outcome, ChessGameResultReason.RESIGNATION));
    }

    public void callTimeFlag(PieceColor timeForfeitingColor) {
        if (isOver()) {
            throw new IllegalStateException("Error! The game is already ended.");
        }
        // Same mapping as resign: the color whose time ran out loses.
        GameOutcome outcome = timeForfeitingColor == PieceColor.WHITE ? GameOutcome.BLACK_WINS : GameOutcome.WHITE_WINS;
        setResult(new ChessGameResult(outcome, ChessGameResultReason.TIME_FORFEIT));
    }

    public boolean claimDrawByPositionRepetition() {
        if (isOver()) {
            throw new IllegalStateException("Error! The game is already ended.");
        }
        // Repetition is judged from the latest position of the history, not from the position
        // currently viewed. The game therefore jumps to the end and returns to the saved position
        // in both branches.
        int currentPosition = getCurrentPosition();
        doGoToEnd();
        if (isDrawByPositionRepetition()) {
            // The position is restored before setResult, so the result is recorded with the game
            // viewed where the caller left it.
            doGoTo(currentPosition);
            setResult(new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.POSITION_REPETITION));
            return true;
        } else {
            doGoTo(currentPosition);
            return false;
        }
    }

    public boolean claimDrawBy50MoveRule() {
        if (isOver()) {
            throw new IllegalStateException("Error! The game is already ended.");
        }
        // Same pattern as the repetition claim: evaluate at the end of the history, then restore
        // the viewed position in both branches.
        int currentPosition = getCurrentPosition();
        doGoToEnd();
        if (isDrawBy50MoveRule()) {
            doGoTo(currentPosition);
            setResult(new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.FIFTY_MOVE_RULE));
            return true;
        } else {
            doGoTo(currentPosition);
            return false;
        }
    }

    public void setDrawByCommonAgreement() {
        if (isOver()) {
            throw new IllegalStateException("Error! The game is already ended.");
        }
        setResult(new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.COMMON_AGREEMENT));
    }

    @Override
    public boolean isLegal(Move move) {
        // Checks run from cheapest to costliest. The origin check must precede canMove because it
        // guarantees a piece of the side to move sits at the origin, and moveExposesKing comes
        // last because it plays and undoes the move.
        Square origin = move.getOrigin();
        Square destination = move.getDestination();

        //Validate move origin and destination bounds.
        getBoard().checkBounds(origin, destination);

        //Null move ?
        if (origin.equals(destination)) {
            // A move onto its own origin square is never legal.
            return false;
        }

        //Valid move origin ?
        if (!isValidMoveOrigin(origin)) {
            return false;
        }

        //Valid move destination ?
        if (!isValidMoveDestination(destination)) {
            // Rejects destinations holding a piece of the mover's own color, while captures of the
            // other color pass.
            return false;
        }

        //Piece at origin can move to destination ?
        ChessPiece movingPiece = (ChessPiece)getBoard().getPiece(origin);
        if (!movingPiece.canMove(move)) {
            return false;
        }

        //Move will expose king to check ?
        if (moveExposesKing(move)) {
            // Pinned pieces and king moves into check fail here.
            return false;
        }

        return true;
    }

    @Override
    public Square[] getLegalDestinationsFrom(Square origin) {
        //Validate move origin bounds.
        getBoard().checkBounds(origin);

        //Valid move origin ?
        if (!isValidMoveOrigin(origin)) {
            // Empty squares and squares holding the opponent's pieces yield an empty array, never
            // null.
            return new Square[0];
        }

        ChessPiece piece = (ChessPiece)getBoard().getPiece(origin);

        //Get candidate destinations
        List<Square> candidateDestinations = piece.getDestinationsFrom(origin);

        //Validate destinations
        List<Square> validatedDestinations = new ArrayList<Square>();
        // Each candidate from the piece is kept only if it does not land on a friendly piece and
        // the resulting move leaves the mover's king unattacked. Unlike getLegalOriginsTo, canMove
        // is not called here, so the piece's own destination list serves as its movement rule.
        for (Square candidateDestination : candidateDestinations) {
            //Check that destination is valid
            if (!isValidMoveDestination(candidateDestination)) {
                continue;
            }

            //Create the candidate move.
            Move candidateMove = new Move(origin, candidateDestination);
            // A pawn reaching the last rank needs a promotion piece for the move to be played, so
            // the candidate becomes the pawn's default promotion move before the king-safety test.
            if (piece instanceof Pawn) {
                //If the pawn would promote, setup the promotion.
                candidateMove = ((Pawn)piece).getDefaultPromotionMove(candidateMove);
            }

            //Is the candidate destination is valid ?
            if (moveExposesKing(candidateMove)) {
                continue;
            }

            //The candidate destination is valid !
            validatedDestinations.add(candidateDestination);
        }

        // The list holds squares rather than moves, so all promotion choices for a square collapse
        // into one destination.
        return validatedDestinations.toArray(new Square[0]);
    }

    @Override
    public Square[] getLegalOriginsTo(Square destination) {
        //Validate move destination bounds.
        getBoard().checkBounds(destination);

        //Valid move destination ?
        if (!isValidMoveDestination(destination)) {
            return new Square[0];
        }

        List<Square> origins = new ArrayList<Square>();

        // Scans every square of the board. For example, if two knights of the side to move both
        // reach the destination, both of their squares are returned unless a move exposes the
        // king.
        for (Square candidateOrigin : getBoard()) {
            //Check that origin is distinct from destination
            if (candidateOrigin.equals(destination)) {
                continue;
            }

            //Check that origin is valid
            if (!isValidMoveOrigin(candidateOrigin)) {
                continue;
            }

            ChessPiece piece = (ChessPiece)getBoard().getPiece(candidateOrigin);

            //Create the candidate move.
            Move candidateMove = new Move(candidateOrigin, destination);
            // Pawn candidates get the default promotion so that canMove and moveExposesKing see a
            // complete move.
            if (piece instanceof Pawn) {
                //If the pawn would promote, setup the promotion.
                candidateMove = ((Pawn)piece).getDefaultPromotionMove(candidateMove);
            }

            //Is the candidate move is valid ?
            if (!piece.canMove(candidateMove)) {
                continue;
            }
            if (moveExposesKing(candidateMove)) {
                continue;
            }

            //The candidate origin is valid !
            origins.add(candidateOrigin);
        }

        // Returns an empty array when no piece can legally reach the destination.
        return origins.toArray(new Square[0]);
    }

    /*
     * Returns all legal moves. Promotion moves are replaced by the pawn's default promotion move.
     */
    @Override
    public Move[] getAllLegalMoves() {
        List<Move> legalMoves = new ArrayList<Move>();

        //For each move returned by the superclass method...
        for (Move move : super.getAllLegalMoves()) {
            // Each promotion from the superclass list is replaced by one default promotion move,
            // giving one move per pawn destination rather than one per promotion piece.
            if (isPromotion(move)) {
                //If move is pawn promotion, add the default promotion move.
                Pawn pawn = (Pawn)getBoard().getPiece(move.getOrigin());
                legalMoves.add(pawn.getDefaultPromotionMove(move));
            } else {
                //If move is not pawn promotion, add the move.
                legalMoves.add(move);
            }
        }

        return legalMoves.toArray(new Move[0]);
    }

    @Override
    public Square getAttackedSquare(Move move) {
        // Returns null when the origin is empty, or when the move is illegal after the default
        // promotion setup; otherwise the piece decides which square the move attacks.
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        if (piece == null) {
            return null;
        }

        if (piece instanceof Pawn) {
            //If the pawn would promote, setup the promotion.
            move = ((Pawn)piece).getDefaultPromotionMove(move);
        }

        if (!isLegal(move)) {
            return null;
        }

        return piece.getAttackedSquare(move);
    }

    /**
     * Like getLegalOriginsTo, but it tries only pieces of the given class and of the color to
     * move. These are found with findPieces instead of a full board scan, which answers which
     * piece of a type can reach a square.
     */
    public Square[] getLegalOriginsWithPieceTo(Class<? extends ChessPiece> pieceType, Square destination) {
        //Validate move destination bounds.
        getBoard().checkBounds(destination);

        //Valid move destination ?
        if (!isValidMoveDestination(destination)) {
            return new Square[0];
        }

        //Get squares occupied by pieces of the given type and of the color to move
        Square[] candidateOrigins = getBoard().findPieces(pieceType, gameState.getColorToMove());

        List<Square> legalOrigins = new ArrayList<Square>();

        for (Square candidateOrigin : candidateOrigins) {
            ChessPiece piece = (ChessPiece)getBoard().getPiece(candidateOrigin);

            //Create the candidate move.
            Move candidateMove = new Move(candidateOrigin, destination);
            // Compares the requested class, so only pawn requests get the promotion setup; every
            // found piece has that class.
            if (pieceType == Pawn.class) {
                //If the pawn would promote, setup the promotion.
                candidateMove = ((Pawn)piece).getDefaultPromotionMove(candidateMove);
            }

            if (!piece.canMove(candidateMove)) {
                continue;
            }
            if (moveExposesKing(candidateMove)) {
                continue;
            }

            //The candidate origin is valid !
            legalOrigins.add(candidateOrigin);
        }

        return legalOrigins.toArray(new Square[0]);
    }

    public boolean isCheck() {
        // The king of the side to move is tested against attacks from the opposite color. So after
        // White gives check, Black is to move and this returns true.
        return isKingAttacked(gameState.getColorToMove().getOppositeColor());
    }

    /**
     * Plays the move with doMakeMove, asks whether the side now to move is in check, and takes the
     * move back. No legality check is done here; isCheckMove adds it.
     */
    public boolean isCheck(Move move) {
        doMakeMove(move);
        boolean isCheckMove = isCheck();
        doUnmakePreviousMove();
        return isCheckMove;
    }

    public boolean isCheckMove(Move move) {
        checkLegal(move);
        return isCheck(move);
    }

    public boolean previousMoveWasCheck() {
        // The previous move gave check exactly when the side now to move is in check, so the
        // current position answers the question.
        return isCheck();
    }

    public boolean isCheckmate() {
        // Checkmate is check with no legal reply; check with at least one legal reply is plain
        // check.
        if (isCheck() && !existLegalMove()) {
            return true;
        }
        return false;
    }

    /**
     * Verifies legality first, then tests for checkmate in the position after the move and undoes
     * the move.
     */
    public boolean isCheckmateMove(Move move) {
        checkLegal(move);
        doMakeMove(move);
        boolean isCheckmateMove = isCheckmate();
        doUnmakePreviousMove();
        return isCheckmateMove;
    }

    public boolean isGameEndingMove(Move move) {
        checkLegal(move);
        doMakeMove(move);
        // Reads the result field in the position after the move. A move that mates, stalemates or
        // triggers an automatic draw therefore counts as game-ending.
        boolean isGameEndingMove = result != null;
        doUnmakePreviousMove();
        return isGameEndingMove;
    }

    public Square getCheckedKingSquare() {
        if (!isCheck()) {
            return null;
        }
        // When there is check, the checked king belongs to the side to move.
        return getKingSquare(gameState.getColorToMove());
    }

    /**
     * Validates the move, then defers to the pawn; a move by any other piece is never en passant.
     */
    public boolean isEnPassantMove(Move move) {
        checkLegal(move);
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        if (!(piece instanceof Pawn)) {
            return false;
        }
        return ((Pawn)piece).isEnPassantMove(move);
    }

    /**
     * Unlike isCastleMove, this does not call checkLegal, so it can judge moves taken from
     * history.
     */
    public boolean isCastle(Move move) {
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        if (!(piece instanceof King)) {
            return false;
        }
        return ((King)piece).isCastleMove(move);
    }

    public boolean isCastleMove(Move move) {
        // Both side checks call checkLegal first, so the move is validated before either castle
        // test.
        if (isQueensideCastleMove(move) || isKingsideCastleMove(move)) {
            return true;
        }
        return false;
    }

    public boolean previousMoveWasCastle() {
        // Steps back one ply so that getNextMove yields the move just played and the king still
        // stands on its origin, then steps forward again.
        doGoToPrevious();
        Move previousMove = getNextMove();
        boolean previousMoveWasCastle = isCastle(previousMove);
        doGoToNext();
        return previousMoveWasCastle;
    }

    public boolean isQueensideCastleMove(Move move) {
        checkLegal(move);
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        if (!(piece instanceof King)) {
            return false;
        }
        return ((King)piece).isQueensideCastleMove(move);
    }

    public boolean isKingsideCastleMove(Move move) {
        checkLegal(move);
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        if (!(piece instanceof King)) {
            return false;
        }
        return ((King)piece).isKingsideCastleMove(move);
    }

    public Move getCastleMove(BoardSide boardSide) {
        // Builds the king move from its start square two columns toward the requested side, two
        // columns lower for the queen side, and returns null if that move is not legal now.
        Square origin = ChessGameState.getKingStartSquare(gameState.getColorToMove());
        int destinationColumn = (boardSide == BoardSide.QUEEN_SIDE) ? origin.getColumn() - 2 : origin.getColumn() + 2;
        Square destination = new Square(origin.getRow(), destinationColumn);
        Move move = new Move(origin, destination);
        return isLegal(move) ? move : null;
    }

    public Move getRookCastleMove(Move move) {
        // Rejects non-castle moves, then asks the king at the move's origin for the matching rook
        // move. It must therefore be called before the castle is played.
        if (!isCastleMove(move)) {
            throw new IllegalArgumentException("Error! The supplied move is not a castle move.");
        }
        King king = (King)getBoard().getPiece(move.getOrigin());
        return king.getRookCastleMove(move);
    }

    public Move getPreviousRookCastleMove() {
        // Returns to the position before the last move so the king is back on its origin when
        // getRookCastleMove inspects it.
        doGoToPrevious();
        Move previousMove = getNextMove();
        Move previousRookCastleMove = getRookCastleMove(previousMove);
        doGoToNext();
        return previousRookCastleMove;
    }

    public boolean isPromotion(Move move) {
        // Uses the pawn's default promotion move as a probe: if the pawn would promote on that
        // move, the probe comes back as a PromotionMove.
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        if (!(piece instanceof Pawn)) {
            return false;
        }
        move = ((Pawn)piece).getDefaultPromotionMove(move);
        return (move instanceof PromotionMove);
    }

    public boolean previousMoveWasPromotion() {
        // Relies on promotions being stored in the history as PromotionMove instances.
        return (getPreviousMove() instanceof PromotionMove);
    }

    public boolean isKnightCapture(Move move) {
        // True only for a knight move that the superclass isCapture reports as a capture.
        if (!movingPieceIsKnight(move)) {
            return false;
        } else {
            return isCapture(move);
        }
    }

    public boolean isKnightCaptureMove(Move move) {
        checkLegal(move);
        return isKnightCapture(move);
    }

    public boolean previousMoveWasKnightCapture() {
        // Evaluates the last move in the position before it, where the knight still stands on its
        // origin square.
        doGoToPrevious();
        Move previousMove = getNextMove();
        boolean previousMoveWasKnightCapture = isKnightCapture(previousMove);
        doGoToNext();
        return previousMoveWasKnightCapture;
    }

    /**
     * Counts a knight move as an attack if it gives check, or if from its new square it threatens
     * more than one rook or queen, that is, a fork of major pieces.
     */
    public boolean isKnightAttack(Move move) {
        if (!movingPieceIsKnight(move)) {
            return false;
        }

        //If the move is a check move, the knight attacks the king.
        if (isCheck(move)) {
            return true;
        }

        //Make knight move.
        doMakeMove(move);
        // After the move it is the opponent's turn. Switching the color back lets
        // getLegalDestinationsFrom and getAttackedSquare treat the knight as able to move again
        // from its new square.
        gameState.switchColorToMove();

        int attackedPiecesCount = 0;
        Square knightOrigin = move.getDestination();
        // Each legal knight move from the new square is turned into its attacked square. For
        // example, a knight hitting a rook and a queen counts 2 and the move is an attack, while a
        // single rook counts 1 and is not.
        for (Square knightDestination : getLegalDestinationsFrom(knightOrigin)) {
            Square attackedSquare = getAttackedSquare(new Move(knightOrigin, knightDestination));
            ChessPiece attackedPiece = (ChessPiece)gameState.getBoard().getPiece(attackedSquare);
            if (attackedPiece != null && (attackedPiece instanceof Rook || attackedPiece instanceof Queen)) {
                ++attackedPiecesCount;
            }
        }

        //Undo knight move
        gameState.switchColorToMove();
        // The color is switched back before unmaking, so the turn matches the position the move
        // was made from.
        doUnmakePreviousMove();

        // More than one attacked rook or queen is required.
        if (attackedPiecesCount > 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isKnightAttackMove(Move move) {
        checkLegal(move);
        return isKnightAttack(move);
    }

    public boolean previousMoveWasKnightAttack() {
        // Steps back one ply so the knight is on its origin when the last move is evaluated, then
        // steps forward.
        doGoToPrevious();
        Move previousMove = getNextMove();
        boolean previousMoveWasKnightAttack = isKnightAttack(previousMove);
        doGoToNext();
        return previousMoveWasKnightAttack;
    }

    /*
     * Returns the number of plies the games has without any capture or pawn move. This is also known as the
     * half-move clock.
     */
    public int getCurrentPlyClock() {
        // Walks backward from the current position, counting moves until a pawn move or capture is
        // found, then restores the position.
        int plyClock = 0;
        int currentPosition = getCurrentPosition();

        boolean moveIsPlyClock = true;
        while (!isAtBegin()) {
            doGoToPrevious();
            // After each backward step, getNextMove is the move just undone, judged in the
            // position it was played from.
            if (!isPlyClockMove(getNextMove())) {
                moveIsPlyClock = false;
                break;
            }
            ++plyClock;
        }

        // The initial clock is added only if the walk reached the start without meeting a pawn
        // move or capture. The flag is needed because the walk also stops at the start when the
        // first move was itself a pawn move. For example, an initial clock of 10 and three quiet
        // moves give 13, while a pawn move two plies ago gives 1.
        if (isAtBegin() && moveIsPlyClock) {
            plyClock = plyClock + initialPlyClock;
        }

        doGoTo(currentPosition);
        return plyClock;
    }

    @Override
    protected void doMove(Move move) {
        // The piece at the origin performs its own board changes, after which the turn passes to
        // the other color.
        ChessPiece piece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        piece.move(move);
        gameState.switchColorToMove();
    }

    @Override
    protected void doUnmove(Move move) {
        // The move has already been played, so the piece is found on the destination square before
        // it undoes itself.
        ChessPiece movedPiece = (ChessPiece)getBoard().getPiece(move.getDestination());
        movedPiece.unmove(move);
        gameState.switchColorToMove();
    }

    @Override
    protected ChessGameResult evaluateGameResult() {
        // Checked in this order: no legal move means checkmate or stalemate; otherwise a dead
        // position, then the optional repetition and 50-move draws. A null result means the game
        // goes on.
        if (!existLegalMove()) {
            //No legal move exist.
            if (isCheck()) {
                // The side to move is the mated one, so Black to move and mated gives WHITE_WINS.
                GameOutcome outcome = gameState.getColorToMove() == PieceColor.BLACK ? GameOutcome.WHITE_WINS : GameOutcome.BLACK_WINS;
                return new ChessGameResult(outcome, ChessGameResultReason.CHECKMATE);
            } else {
                return new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.STALEMATE);
            }
        } else {
            //Legal move exist.
            if (isDeadPosition()) {
                return new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.DEAD_POSITION);
            }

            if (autoClaimDrawByPositionRepetition && isDrawByPositionRepetition()) {
                return new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.POSITION_REPETITION);
            }

            if (autoClaimDrawBy50MoveRule && isDrawBy50MoveRule()) {
                return new ChessGameResult(GameOutcome.DRAW, ChessGameResultReason.FIFTY_MOVE_RULE);
            }
        }

        return null;
    }

    /*
     * Returns whether attackedSquare is attacked by the specified color pieces. Neither the turn to move,
     * nor the moves legality is taken into account.
     */
    boolean isSquareAttacked(Square attackedSquare, PieceColor attackingPieceColor) {
        // Ignores the turn and pins, so a pinned piece still attacks, which is what the
        // king-safety tests need.
        for (Square attackingPieceSquare : getSquaresOccupiedByPiecesOfColor(attackingPieceColor)) {
            // A piece standing on the target square cannot attack itself.
            if (attackingPieceSquare.equals(attackedSquare)) {
                continue;
            }
            ChessPiece attackingPiece = (ChessPiece)getBoard().getPiece(attackingPieceSquare);
            if (attackingPiece.attacksSquare(attackingPieceSquare, attackedSquare)) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidMoveOrigin(Square origin) {
        ChessPiece movingPiece = (ChessPiece)getBoard().getPiece(origin);
        //Is there a piece at the origin square?
        if (movingPiece == null) {
            return false;
        }
        //Is the color of the piece equal to the color to move?
        if (movingPiece.getColor() != gameState.getColorToMove()) {
            return false;
        }
        return true;
    }

    private boolean isValidMoveDestination(Square destination) {
        // Empty squares and squares holding the opponent's pieces are valid; only pieces of the
        // side to move block a destination.
        ChessPiece targetPiece = (ChessPiece)getBoard().getPiece(destination);
        //destination is occupied by a piece of the color which is to move -> invalid destination.
        if ((targetPiece != null) && (targetPiece.getColor() == gameState.getColorToMove())) {
            return false;
        }
        return true;
    }

    private Square getKingSquare(PieceColor kingColor) {
        // Returns whatever findPiece gives; isKingAttacked treats a missing king as an error.
        return getBoard().findPiece(King.class, kingColor);
    }

    private boolean isKingAttacked(PieceColor attackingPieceColor) {
        // The king tested is the one of the color opposite the attacker. A board without that king
        // raises AssertionError.
        Square kingSquare = getKingSquare(attackingPieceColor.getOppositeColor());
        if (kingSquare == null) {
            throw new AssertionError("Error! King not found on board.");
        }
        return isSquareAttacked(kingSquare, attackingPieceColor);
    }

    private boolean moveExposesKing(Move move) {
        // After doMove the opponent is to move, so the opponent is passed as attacker against the
        // mover's king; doUnmove restores both the board and the turn.
        doMove(move);
        boolean exposesKing = isKingAttacked(gameState.getColorToMove());
        doUnmove(move);
        return exposesKing;
    }

    private boolean movingPieceIsKnight(Move move) {
        ChessPiece movingPiece = (ChessPiece)gameState.getBoard().getPiece(move.getOrigin());
        if (movingPiece != null && movingPiece instanceof Knight) {
            return true;
        }
        return false;
    }

    private boolean isPlyClockMove(Move move) {
        ChessPiece movingPiece = (ChessPiece)getBoard().getPiece(move.getOrigin());
        // Uses an exact class comparison, so only Pawn itself counts as a pawn move; a pawn move
        // or a capture resets the half-move clock.
        boolean isPawnMove = (movingPiece != null) && (movingPiece.getClass() == Pawn.class);
        if (isPawnMove || isCaptureMove(move)) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * Returns true if the board position is a dead one and no checkmate can ever occur.
     */
    private boolean isDeadPosition() {
        // Each array includes the king, so a lone king gives length 1.
        Square[] whitePieceSquares = getSquaresOccupiedByPiecesOfColor(PieceColor.WHITE);
        Square[] blackPieceSquares = getSquaresOccupiedByPiecesOfColor(PieceColor.BLACK);

        if (isKingVersusKingPosition(whitePieceSquares, blackPieceSquares)) {
            return true;
        }

        if (isKingAndKnightVersusKingPosition(whitePieceSquares, blackPieceSquares)) {
            return true;
        }

        if (isSameColorBishopsPosition(whitePieceSquares, blackPieceSquares)) {
            return true;
        }

        return false;
    }

    /**
     * True when each side has only its king left.
     */
    private boolean isKingVersusKingPosition(Square[] aColorPieceSquares, Square[] otherColorPieceSquares) {
        if (aColorPieceSquares.length == 1 && otherColorPieceSquares.length == 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isKingAndKnightVersusKingPosition(Square[] aColorPieceSquares, Square[] otherColorPieceSquares) {
        Square[] kingAndKnightSideSquares;
        // One side has a lone king and the other exactly two pieces. The check assumes one of the
        // two is the king, so the other being a knight makes it king and knight versus king.
        if (aColorPieceSquares.length == 1 && otherColorPieceSquares.length == 2) {
            kingAndKnightSideSquares = otherColorPieceSquares;
        } else if (aColorPieceSquares.length == 2 && otherColorPieceSquares.length == 1) {
            kingAndKnightSideSquares = aColorPieceSquares;
        } else {
            return false;
        }

        boolean firstPieceIsKnight = getBoard().getPiece(kingAndKnightSideSquares[0]).getClass() == Knight.class;
        boolean secondPieceIsKnight = getBoard().getPiece(kingAndKnightSideSquares[1]).getClass() == Knight.class;

        if (firstPieceIsKnight || secondPieceIsKnight) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSameColorBishopsPosition(Square[] aColorPieceSquares, Square[] otherColorPieceSquares) {
        SquareColor bishopSquareColor = null;

        // Every non-king piece on the board must be a bishop, and all bishops must stand on
        // squares of one color; any other piece ends the test with false.
        for (Square square : Utils.addAll(aColorPieceSquares, otherColorPieceSquares)) {
            Class<?> pieceClass = (getBoard().getPiece(square).getClass());
            if (pieceClass == King.class) {
                continue;
            } else if (pieceClass == Bishop.class) {
                 if (bishopSquareColor == null) {
                     bishopSquareColor = getBoard().getSquareColor(square);
                 } else {
                     if (getBoard().getSquareColor(square) != bishopSquareColor) {
                         return false;
                     }
                 }
             } else {
                 return false;
             }
         }

        // A board with only kings is handled by isKingVersusKingPosition, so here at least one
        // bishop is required.
        if (bishopSquareColor == null) {
            //No bishop on board
            return false;
        }

        return true;
    }

    private boolean isDrawByPositionRepetition() {
        // Keeps a copy of the latest position to compare earlier positions against while the game
        // steps backward.
        ChessGameState currentGameState = ((ChessGameState)gameState).clone();

        /*
         * The half-move clock is an upper bound on the number of previous identical positions to look for.
         * An identical position cannot exist prior to the most recent pawn move or capture.
         */
        int repetitionCount = 1;
        int currentPlyClock = getCurrentPlyClock();
        // Steps back one ply per iteration. A match needs the same color to move and the same
        // board, ignoring whether pieces have moved. Three occurrences, including the current one,
        // end the search, and every return leaves the game at the end of its history.
        for (int i = 0; i < currentPlyClock; ++i) {
            if (isAtBegin()) {
                doGoToEnd();
                return false;
            }
            doGoToPrevious();
            if (gameState.getColorToMove() == currentGameState.getColorToMove()
                    && ((ChessGameState) gameState).equalsIgnoreMoved(currentGameState)) {
                ++repetitionCount;
                if (repetitionCount == 3) {
                    doGoToEnd();
                    return true;
                }
            }
        }

        doGoToEnd();
        return false;
    }

    private boolean isDrawBy50MoveRule() {
        // 100 plies is 50 moves by each side without a pawn move or capture; for example, a clock
        // of 99 is not yet a draw.
        if (getCurrentPlyClock() >= 100) {
            return true;
        } else {
            return false;
        }
    }
}
