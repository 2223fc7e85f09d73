/*
 * Converts between Move objects and algebraic chess text in both directions, with four style
 * options. getMoveDescription builds the text from the game's own queries (castle, capture, en
 * passant, promotion, check, checkmate) plus the smallest origin hint needed. getMove matches the
 * text against four regexes and hands it to a castle, piece or pawn parser; that parser rebuilds
 * the move from the position and throws when a written part disagrees with it. The regexes are
 * compiled lazily from the current options: each setter marks them dirty and the next getMove
 * recompiles them. Both directions require a ChessGame.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Game;
import com.renritec.games.model.IMoveNotation;
import com.renritec.games.model.IllegalMoveException;
import com.renritec.games.model.Move;
import com.renritec.games.model.Piece;
import com.renritec.games.model.RectangularBoard;
import com.renritec.games.model.Square;
import com.renritec.utils.BidirectionalMap;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Choices:
 * - en passant captures can indicate " e.p." or not
 * - 0-0 or O-O
 * - promoted piece preceded by "=" or not
 * - checkmate indicated by "#" or "++"
 *
 * All descriptions indicate the destination square.
 * The moving piece is described according to the following rules:
 * - If the piece is of type other than Pawn, print its letter, followed by its origin
 *   column, row or square only when strictly necessary to disambiguate.
 * - If the piece is of type Pawn:
 *    - If it is a capture, print the origin column.
 *
 * Decomposition of possible move descriptions:
 * [Moving piece letter if not pawn]
 * [Moving piece origin column, row or square if necessary, or origin column of a capturing pawn]
 * [x if capture]
 * Destination square
 * [e.p. if en passant used]
 * [Promoted piece if promotion move]
 * [+ or ++ or # if check or checkmate]
 *
 * In each of these decomposition points only one option is valid.
 */
public class ChessAlgebraicMoveNotation extends ChessNotation implements IMoveNotation {

    /**
     * The ESCAPED_ constants are the regex-ready forms used when compiling patterns; the plain
     * ones are what getMoveDescription appends.
     */
    private static final String EN_PASSANT_SIGN = " e.p.";
    private static final String ESCAPED_EN_PASSANT_SIGN = " e\\.p\\.";

    private static final String DIGIT_CASTLE_SIGN = "0";
    private static final String ESCAPED_DIGIT_CASTLE_SIGN = "0";
    private static final String LETTER_CASTLE_SIGN = "O";
    private static final String ESCAPED_LETTER_CASTLE_SIGN = "O";

    private static final String CAPTURE_SIGN = "x";
    private static final String ESCAPED_CAPTURE_SIGN = "x";

    private static final String EQUALS_SIGN = "=";
    private static final String ESCAPED_EQUALS_SIGN = "=";

    private static final String CHECK_SIGN = "+";
    private static final String ESCAPED_CHECK_SIGN = "\\+";

    private static final String HASH_MATE_SIGN = "#";
    private static final String ESCAPED_HASH_MATE_SIGN = "#";

    private static final String PLUSPLUS_MATE_SIGN = "++";
    private static final String ESCAPED_PLUSPLUS_MATE_SIGN = "\\+\\+";

    /**
     * Defaults are: en passant marked, castling written with the digit 0, '=' before a promoted
     * piece, and '++' for mate. Each castle and mate sign is kept paired with its escaped form,
     * and the setters switch both together.
     */
    private boolean indicateEnPassant = true;
    private String castleSign = DIGIT_CASTLE_SIGN;
    private String escapedCastleSign = ESCAPED_DIGIT_CASTLE_SIGN;
    private boolean useEqualsForPromotion = true;
    private String checkmateSign = PLUSPLUS_MATE_SIGN;
    private String escapedCheckmateSign = ESCAPED_PLUSPLUS_MATE_SIGN;

    /**
     * Starts true so the first getMove compiles the patterns; every setter sets it again because
     * the regexes embed the chosen signs.
     */
    private boolean patternsAreDirty = true;

    private Pattern queensideCastleMovePattern;
    private Pattern kingsideCastleMovePattern;
    private Pattern pieceMovePattern;
    private Pattern pawnMovePattern;

    public ChessAlgebraicMoveNotation() {
        super();
    }

    public ChessAlgebraicMoveNotation(BidirectionalMap<Class<? extends ChessPiece>, Character> pieceCharacters) {
        super(pieceCharacters);
    }

    public boolean getIndicateEnPassant() { return indicateEnPassant; }

    public void setIndicateEnPassant(boolean indicateEnPassant) {
        this.indicateEnPassant = indicateEnPassant;
        patternsAreDirty = true;
    }

    /**
     * The choice is read back by comparing the stored sign rather than from a separate flag.
     */
    public boolean getUseLetterOForCastle() { return castleSign.equals(LETTER_CASTLE_SIGN); }

    public void setUseLetterOForCastle(boolean useLetterOForCastle) {
        if (useLetterOForCastle) {
            castleSign = LETTER_CASTLE_SIGN;
            escapedCastleSign = ESCAPED_LETTER_CASTLE_SIGN;
        } else {
            castleSign = DIGIT_CASTLE_SIGN;
            escapedCastleSign = ESCAPED_DIGIT_CASTLE_SIGN;
        }

        patternsAreDirty = true;
    }

    public boolean getUseEqualsForPromotion() { return useEqualsForPromotion; }

    public void setUseEqualsForPromotion(boolean useEqualsForPromotion) {
        this.useEqualsForPromotion = useEqualsForPromotion;
        patternsAreDirty = true;
    }
    
    public boolean getUseHashForCheckmate() { return checkmateSign.equals(HASH_MATE_SIGN); }

    public void setUseHashForCheckmate(boolean useHashForCheckmate) {
        if (useHashForCheckmate) {
            checkmateSign = HASH_MATE_SIGN;
            escapedCheckmateSign = ESCAPED_HASH_MATE_SIGN;
        } else {
            checkmateSign = PLUSPLUS_MATE_SIGN;
            escapedCheckmateSign = ESCAPED_PLUSPLUS_MATE_SIGN;
        }

        patternsAreDirty = true;
    }

    /**
     * Builds the text in the order of the class comment's decomposition. For example, a knight on
     * g1 capturing on f3, while a knight on d2 could also reach f3, gives knight letter + 'g' +
     * 'x' + 'f3', because the two origins differ in file.
     */
    @Override
    public String getMoveDescription(Move move, Game game) {
        if (!(game instanceof ChessGame)) {
            throw new IllegalArgumentException("Error! Must supply an instance of ChessGame.");
        }

        ChessGame chessGame = (ChessGame) game;

        // Illegal moves throw IllegalMoveException rather than producing text, so every
        // description is of a legal move in the current position.
        if (!chessGame.isLegal(move)) {
            throw new IllegalMoveException();
        }

        String description;

        // Castling replaces the piece, square and capture parts entirely; only the check suffix
        // below is added, so a mating queenside castle gives '0-0-0++' with the defaults.
        if (chessGame.isQueensideCastleMove(move)) {
            description = castleSign + "-" + castleSign + "-" + castleSign;
        } else if (chessGame.isKingsideCastleMove(move)) {
            description = castleSign + "-" + castleSign;
        } else {
            Square origin = move.getOrigin();
            Square destination = move.getDestination();
            ChessPiece movingPiece = (ChessPiece) chessGame.getBoard().getPiece(origin);

            // Exact class match. A pawn gets no letter, and its origin file appears only on
            // captures: 'e4' for a push, 'dxe5' for a capture. Other pieces get their letter plus
            // the origin hint.
            if (movingPiece.getClass() == Pawn.class) {
                if (chessGame.isCaptureMove(move)) {
                    description = getColumnDescription(origin);
                } else {
                    description = "";
                }
            } else {
                description = getPieceDescription(movingPiece.getClass()).toString();
                description += getDisambiguationString(chessGame, movingPiece, origin, destination);
            }

            if (chessGame.isCaptureMove(move)) {
                description += CAPTURE_SIGN;
            }

            description += getSquareDescription(destination);

            // When the option is off nothing is added, so the text then reads like an ordinary
            // diagonal pawn capture.
            if (indicateEnPassant && chessGame.isEnPassantMove(move)) {
                description += EN_PASSANT_SIGN;
            }

            // Promotion is recognised by the move's runtime type, not by a game query; the
            // promoted class supplies the letter.
            if (move instanceof PromotionMove) {
                if (useEqualsForPromotion) {
                    description += EQUALS_SIGN;
                }

                Class<? extends PromoteablePiece> promotedPiece = ((PromotionMove) move).getPromotedPiece();
                description += getPieceDescription(promotedPiece);
            }
        }

        // Mate is tested first, so a move that satisfies both queries gets only the mate sign,
        // never '+' as well.
        if (chessGame.isCheckmateMove(move)) {
            description += checkmateSign;
        } else if (chessGame.isCheckMove(move)) {
            description += CHECK_SIGN;
        }

        return description;
    }

    /**
     * The patterns are mutually exclusive under full-string matching: castles contain '-', piece
     * moves start with an uppercase letter followed by squares, and pawn moves start with a file
     * letter. The order of tests therefore does not change the result, and text matching none
     * throws.
     */
    @Override
    public Move getMove(String moveDescription, Game game) {
        if (!(game instanceof ChessGame)) {
            throw new IllegalArgumentException("Error! Must supply an instance of ChessGame.");
        }

        ChessGame chessGame = (ChessGame) game;

        if (patternsAreDirty) {
            calculatePatterns();
        }

        if (queensideCastleMovePattern.matcher(moveDescription).matches()) {
            return parseCastleMove(moveDescription, chessGame, ChessGameState.BoardSide.QUEEN_SIDE);
        }

        if (kingsideCastleMovePattern.matcher(moveDescription).matches()) {
            return parseCastleMove(moveDescription, chessGame, ChessGameState.BoardSide.KING_SIDE);
        }

        if (pieceMovePattern.matcher(moveDescription).matches()) {
            return parsePieceMove(moveDescription, chessGame);
        }

        if (pawnMovePattern.matcher(moveDescription).matches()) {
            return parsePawnMove(moveDescription, chessGame);
        }

        throw new IllegalArgumentException("Error! Incorrect move description: " + moveDescription + ".");
    }

    /**
     * Returns the smallest origin hint by checking every legal origin of the same piece class that
     * reaches the destination, the moving piece included. It tries file first, then rank, then the
     * full square, and one candidate gives an empty string. Example: rooks on a1 and a5 both
     * reaching a3 share a file, so the rank '1' is used, giving rook letter + '1a3'.
     */
    private String getDisambiguationString(ChessGame game, ChessPiece movingPiece,
                                           Square origin, Square destination) {
        String disambiguationString;

        Square[] compatibleOrigins = game.getLegalOriginsWithPieceTo(movingPiece.getClass(), destination);

        if (compatibleOrigins.length > 1) {
            RectangularBoard board = game.getBoard();

            if (!board.hasSameColumn(compatibleOrigins)) {
                disambiguationString = getColumnDescription(origin);
            } else if (!board.hasSameRow(compatibleOrigins)) {
                disambiguationString = getRowDescription(origin);
            } else {
                disambiguationString = getSquareDescription(origin);
            }

        } else {
            disambiguationString = "";
        }

        return disambiguationString;
    }

    /**
     * Rebuilds all four regexes from the current options. Parsers read groups by fixed index.
     * Piece pattern: 1 letter, 2 whole hint, 3 rank hint, 4 file hint, 5 square hint, 6 capture, 7
     * destination, 8-10 check suffix. Castle patterns: 1-3 check suffix. Pawn pattern: 1 origin
     * file, 2 destination, 3 en passant, 4 promotion letter, 5-7 check suffix. Adding a capturing
     * group anywhere shifts these.
     */
    private void calculatePatterns() {
        // Common patterns
        String checkPattern = "((\\" + CHECK_SIGN + ")|(" + escapedCheckmateSign + "))?";

        // Castle move patterns
        queensideCastleMovePattern = Pattern.compile(
            escapedCastleSign + "-" + escapedCastleSign + "-" + escapedCastleSign + checkPattern
        );

        // Because matches() requires the whole string, queenside text never fits this pattern: its
        // trailing '-0' is no valid check suffix.
        kingsideCastleMovePattern = Pattern.compile(
            escapedCastleSign + "-" + escapedCastleSign + checkPattern
        );

        // Piece move patterns
        String allowedColumnCharacters = "[a-h]";
        // Files a-h and ranks 1-8 are fixed here, so text naming squares outside that range never
        // matches.
        String allowedRowCharacters = "[1-8]";

        String originSquarePattern = "(" + allowedColumnCharacters + allowedRowCharacters + ")";

        // Allowed piece characters should be changed according to actual choices, hard-coded for now
        String pieceCharacterPattern = "([A-Z])";

        // Alternatives are tried in the order rank, file, square. Backtracking under full matching
        // resolves 'Ra1d1' to the square hint, because taking 'a' as a file would leave '1d1' for
        // the destination.
        String requiredDisambiguationPattern =
            "((" + allowedRowCharacters + ")|(" + allowedColumnCharacters + ")|" + originSquarePattern + ")?";

        String captureSignPattern = "(" + ESCAPED_CAPTURE_SIGN + ")?";

        pieceMovePattern = Pattern.compile(
            pieceCharacterPattern +
            requiredDisambiguationPattern +
            captureSignPattern +
            originSquarePattern +
            checkPattern
        );

        // Pawn move patterns
        String pawnCapturePattern =
            "(?:(" + allowedColumnCharacters + ")(?:" + ESCAPED_CAPTURE_SIGN + ")?)?";

        // The group exists even when marking is off, when it can only match empty, so pawn group
        // numbers stay the same in both modes; with marking off, text containing ' e.p.' fails to
        // match.
        String pawnEnPassantPattern = "(";

        if (indicateEnPassant) {
            pawnEnPassantPattern += ESCAPED_EN_PASSANT_SIGN;
        }

        pawnEnPassantPattern += ")?";

        // Allowed promotion piece characters should be changed according to actual choices, hard-coded for now
        String pawnPromotionPattern = "(?:(?:" + ESCAPED_EQUALS_SIGN + ")?" + pieceCharacterPattern + ")?";

        // The 'x' after the origin file is optional, so both 'exd5' and 'ed5' parse as the same
        // capture.
        pawnMovePattern = Pattern.compile(
            pawnCapturePattern +
            originSquarePattern +
            pawnEnPassantPattern +
            pawnPromotionPattern +
            checkPattern
        );

        // Cleared last, so a pattern that fails to compile leaves the flag set and the next call
        // retries.
        patternsAreDirty = false;
    }
    
    /**
     * Compares a written check or mate sign with the position, reading group n as the whole
     * suffix, n+1 as '+' and n+2 as the mate sign. Only a non-empty suffix is tested. Plain check
     * excludes mate, so with the defaults a mating move written with '+' fails as 'not check', and
     * a checking move written with '++' fails as a check that must be indicated.
     */
    private void verifyCheckIndication(Matcher matcher, int checkPatternGroup, Move move,
                                       ChessGame game, String errorMessage) {
        String checkIndication = matcher.group(checkPatternGroup);
        
        if ((checkIndication != null) && !checkIndication.equals("")) {
            boolean indicatesCheck = (matcher.group(checkPatternGroup + 1) != null);
            boolean isCheck = game.isCheckMove(move) && !game.isCheckmateMove(move);

            if (indicatesCheck && !isCheck) {
                throw new IllegalArgumentException(errorMessage + "this move is not check.");
            }

            if (isCheck && !indicatesCheck) {
                throw new IllegalArgumentException(errorMessage + "this move is check and must be indicated as such.");
            }

            boolean indicatesCheckmate = (matcher.group(checkPatternGroup + 2) != null);
            boolean isCheckmate = game.isCheckmateMove(move);

            if (indicatesCheckmate && !isCheckmate) {
                throw new IllegalArgumentException(errorMessage + "this move is not checkmate.");
            }

            if (isCheckmate && !indicatesCheckmate) {
                throw new IllegalArgumentException(errorMessage + "this move is checkmate and must be indicated as such.");
            }
        }
    }

    /**
     * The move itself comes from getCastleMove, so the text only picks the side; a null result
     * means that side cannot castle now.
     */
    private Move parseCastleMove(String moveDescription, ChessGame game, ChessGameState.BoardSide boardSide) {
        String errorMessage = "Error parsing move " + moveDescription + ": ";

        Move move = game.getCastleMove(boardSide);

        if (move == null) {
            throw new IllegalArgumentException(errorMessage + "can't castle in this position.");
        }

        Pattern castleMovePattern =
                (boardSide == ChessGameState.BoardSide.QUEEN_SIDE ? queensideCastleMovePattern : kingsideCastleMovePattern);

        Matcher matcher = castleMovePattern.matcher(moveDescription);

        // Get the groups for future use
        matcher.matches();

        // Group 1 is the check suffix because the castle sign adds no groups.
        verifyCheckIndication(matcher, 1, move, game, errorMessage);

        return move;
    }

    /**
     * The letter gives a piece type and the origin comes from the game's legal origins for that
     * type. A pawn letter is refused because pawn moves are written without one and go through the
     * pawn pattern.
     */
    private Move parsePieceMove(String moveDescription, ChessGame game) {
        String errorMessage = "Error parsing move " + moveDescription + ": ";

        Matcher matcher = pieceMovePattern.matcher(moveDescription);
        matcher.matches(); // to store the groups

        // Piece
        String pieceDescription = matcher.group(1);
        // The pattern admits any uppercase letter, so this lookup and the null test below are what
        // validate it.
        Class<? extends ChessPiece> pieceType = getPieceClass(pieceDescription.charAt(0));

        if (pieceType == null) {
            throw new IllegalArgumentException(errorMessage + "unknown piece type.");
        }

        if (pieceType == Pawn.class) {
            throw new IllegalArgumentException(errorMessage + "can't indicate the moving piece in pawn moves.");
        }

        // Square
        String destinationDescription = matcher.group(7);
        Square destination = getSquare(destinationDescription);
        Square origin = parsePieceMoveOrigin(matcher, game, pieceType, destination, errorMessage);
        Move move = new Move(origin, destination);

        // Capture indication
        boolean indicatesCapture = (matcher.group(6) != null) && !matcher.group(6).equals("");

        // Only a written 'x' is checked: a capture written without 'x' is accepted, while 'x' on a
        // non-capture throws.
        if (indicatesCapture && !game.isCaptureMove(move)) {
            throw new IllegalArgumentException(errorMessage + "this move is not a capture.");
        }

        // The check suffix starts at group 8, after letter, hint groups, capture and destination.
        verifyCheckIndication(matcher, 8, move, game, errorMessage);

        return move;
    }

    /**
     * Accepts only the hint getDisambiguationString would produce: none for a single candidate,
     * otherwise file, then rank, then full square. With rooks on a1 and h1 both reaching d1,
     * "Rad1" parses, while "R1d1" and "Rd1" throw.
     */
    private Square parsePieceMoveOrigin(Matcher matcher, ChessGame game, Class<? extends ChessPiece> pieceType,
                                        Square destination, String errorMessage) {
        Square origin;

        Square[] candidateOrigins = game.getLegalOriginsWithPieceTo(pieceType, destination);

        if (candidateOrigins.length == 0) {
            errorMessage += "no piece of the specified type can move to the specified destination.";
            throw new IllegalArgumentException(errorMessage);
        } else if (candidateOrigins.length == 1) {
            // Any hint, even a correct one, is refused when only one piece can reach the
            // destination, matching the empty hint getDisambiguationString produces.
            if ((matcher.group(2) != null) && !matcher.group(2).equals("")) {
                errorMessage += "can't disambiguate move since only one piece of the specified type can ";
                errorMessage += "move to the specified destination.";
                throw new IllegalArgumentException(errorMessage);
            } else {
                origin = candidateOrigins[0];
            }
        } else {
            if ((matcher.group(2) != null) && !matcher.group(2).equals("")) {
                RectangularBoard board = game.getBoard();

                // The branch choice repeats getDisambiguationString's, so only the kind of hint it
                // would write is accepted; a hint of another kind leaves the expected group null.
                if (!board.hasSameColumn(candidateOrigins)) {
                    String columnDescription = matcher.group(4);

                    if (columnDescription == null) {
                        errorMessage += "the move must be disambiguated by file (only), since no pieces of the ";
                        errorMessage += "specified type that can move to the specified destination are on the same ";
                        errorMessage += "file.";
                        throw new IllegalArgumentException(errorMessage);
                    }

                    int column = getColumn(columnDescription);
                    origin = board.getSquareWithColumn(column, candidateOrigins);
                } else if (!board.hasSameRow(candidateOrigins)) {
                    String rowDescription = matcher.group(3);

                    if (rowDescription == null) {
                        errorMessage += "the move must be disambiguated by rank (only), since no pieces of the ";
                        errorMessage += "specified type that can move to the specified destination are on the same ";
                        errorMessage += "rank.";
                        throw new IllegalArgumentException(errorMessage);
                    }

                    int row = getRow(rowDescription);
                    origin = board.getSquareWithRow(row, candidateOrigins);
                } else {
                    String originDescription = matcher.group(5);

                    if (originDescription == null) {
                        errorMessage += "the move must be disambiguated by the full originating square description, ";
                        errorMessage += "since there are some pieces of the selected type that can move to the ";
                        errorMessage += "selected destination that are placed on the same row and same column.";
                        throw new IllegalArgumentException(errorMessage);
                    }

                    origin = getSquare(originDescription);
                }
            } else {
                errorMessage += "the move must be disambiguated, since more than one piece of the specified ";
                errorMessage += "type can move to the specified destination.";
                throw new IllegalArgumentException(errorMessage);
            }
        }

        // The hint is accepted only if it lands on a candidate; a full-square hint naming a square
        // with no such piece, for example, throws here.
        if (!Arrays.asList(candidateOrigins).contains(origin)) {
            errorMessage += "no piece of the specified type on the specified origin can move to the specified ";
            errorMessage += "destination.";
            throw new IllegalArgumentException(errorMessage);
        }

        return origin;
    }

    /**
     * Finds the pawn by stepping back from the destination against the mover's direction. It tries
     * one row back, then two if no pawn stands one row back; for captures it tries one row back on
     * the named file. Example: black to move, destination row 3 in some file, no file given: row 2
     * is tried, and if it holds no pawn, row 1. Legality is confirmed afterwards by isLegal.
     */
    private Move parsePawnMove(String moveDescription, ChessGame game) {
        String errorMessage = "Error parsing move: " + moveDescription + ": ";

        Matcher matcher = pawnMovePattern.matcher(moveDescription);
        matcher.matches();

        String destinationDescription = matcher.group(2);
        Square destination = getSquare(destinationDescription);
        Square origin = null;
        RectangularBoard board = game.getBoard();

        // Black pawns move toward higher row indexes and white toward lower, so the origin row is
        // the destination row minus this step.
        int rowsToMove = (game.getState().getColorToMove() == Piece.PieceColor.BLACK ? 1 : -1);
        int originRow = destination.getRow() - rowsToMove;

        // An origin row off the board leaves origin null, which ends in the 'no pawn' error below.
        if (originRow >= 0 && originRow < board.getRowCount()) {
            String originColumnDescription = matcher.group(1);

            if (originColumnDescription == null || originColumnDescription.equals("")) {
                origin = new Square(originRow, destination.getColumn());
                ChessPiece pieceAtOrigin = (ChessPiece) board.getPiece(origin);

                // No pawn one row behind: try a double step
                if (pieceAtOrigin == null || !(pieceAtOrigin instanceof Pawn)) {
                    // No starting-row test is made here; the later isLegal call decides whether
                    // the two-row move stands.
                    originRow = destination.getRow() - 2 * rowsToMove;

                    if (originRow >= 0 && originRow < board.getRowCount()) {
                        origin = new Square(originRow, destination.getColumn());
                    } else {
                        origin = null;
                    }
                }
            } else {
                int originColumn = getColumn(originColumnDescription);

                // A file hint equal to the destination file could only describe a straight push,
                // which never carries a file hint.
                if (originColumn == destination.getColumn()) {
                    throw new IllegalArgumentException(errorMessage + "this move is not a capture!");
                }

                origin = new Square(originRow, originColumn);
            }
        }

        ChessPiece pieceAtOrigin = (origin != null ? (ChessPiece) board.getPiece(origin) : null);

        if (origin == null || pieceAtOrigin == null || !(pieceAtOrigin instanceof Pawn)) {
            errorMessage += "no pawn can move to the specified destination.";
            throw new IllegalArgumentException(errorMessage);
        }

        Move move = new Move(origin, destination);

        // Group 4 holds only the letter; the '=' sits in an optional non-capturing group whatever
        // useEqualsForPromotion is set to.
        String promotionPieceDescription = matcher.group(4);

        // Whether the plain move is a promotion decides if the letter is required or forbidden.
        if (game.isPromotion(move)) {
            if (promotionPieceDescription == null || promotionPieceDescription.equals("")) {
                throw new IllegalArgumentException(errorMessage + "missing promotion piece.");
            }

            Class<? extends ChessPiece> promotionPieceType = getPieceClass(promotionPieceDescription.charAt(0));

            if (promotionPieceType == null || !(PromoteablePiece.class.isAssignableFrom(promotionPieceType))) {
                throw new IllegalArgumentException(errorMessage + "invalid promotion piece.");
            }

            // The isAssignableFrom test above is what makes this unchecked cast hold.
            @SuppressWarnings("unchecked")
            Class<? extends PromoteablePiece> promoted = (Class<? extends PromoteablePiece>) promotionPieceType;
            // The PromotionMove replaces the plain one before the legality check, so isLegal sees
            // the chosen piece.
            move = new PromotionMove(move.getOrigin(), move.getDestination(), promoted);
        } else if ((promotionPieceDescription != null) && !promotionPieceDescription.equals("")) {
            throw new IllegalArgumentException(errorMessage + "this move is not a promotion move.");
        }

        if (!game.isLegal(move)) {
            errorMessage += "the specified pawn can not move to the specified destination.";
            throw new IllegalArgumentException(errorMessage);
        }

        // With marking off, group 3 can only be empty, so en passant is not compared at all; with
        // it on, the sign must appear exactly on en passant captures.
        if (indicateEnPassant) {
            boolean indicatesEnPassant = (matcher.group(3) != null) && !matcher.group(3).equals("");
            boolean isEnPassant = game.isEnPassantMove(move);

            if (isEnPassant && !indicatesEnPassant) {
                errorMessage += "the specified move is an en passant capture and must be indicated as such.";
                throw new IllegalArgumentException(errorMessage);

            } else if (indicatesEnPassant && !isEnPassant) {
                errorMessage += "the specified move is not an en passant capture.";
                throw new IllegalArgumentException(errorMessage);
            }
        }

        // The pawn check suffix starts at group 5, after origin file, destination, en passant and
        // promotion letter.
        verifyCheckIndication(matcher, 5, move, game, errorMessage);

        return move;
    }

}
