/*
 * Reads and writes moves as origin and destination coordinates with an optional lower-case
 * promotion letter, leaving the coordinate part to the base notation. Parsing splits the text with
 * a regular expression and wraps the base move in a PromotionMove when a letter follows. Writing
 * appends the promoted class's letter for a PromotionMove.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.Game;
import com.renritec.games.model.IMoveNotation;
import com.renritec.games.model.Move;
import com.renritec.games.model.SimpleMoveNotation;
import com.renritec.utils.BidirectionalMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChessSimpleMoveNotation extends SimpleMoveNotation implements IMoveNotation {

    private static final BidirectionalMap<Class<? extends PromoteablePiece>, String> PROMOTION_PIECES;
    private static final Pattern MOVE_DESCRIPTION_PATTERN;

    static {
        PROMOTION_PIECES = new BidirectionalMap<Class<? extends PromoteablePiece>, String>();
        PROMOTION_PIECES.put(Rook.class, "r");
        PROMOTION_PIECES.put(Knight.class, "n");
        PROMOTION_PIECES.put(Bishop.class, "b");
        PROMOTION_PIECES.put(Queen.class, "q");
        // Group 1 is a letter and digits, twice; group 2 is an optional r, n, b or q. For example,
        // e7e8q gives group 1 "e7e8" and group 2 "q", which maps to Queen.
        MOVE_DESCRIPTION_PATTERN = Pattern.compile("([a-z]\\d+[a-z]\\d+)([rnbq])?");
    }

    public ChessSimpleMoveNotation() {
        super(ChessGame.ROW_COUNT, ChessGame.COLUMN_COUNT);
    }

    @Override
    public Move getMove(String description, Game game) {
        Matcher matcher = MOVE_DESCRIPTION_PATTERN.matcher(description);
        // matches needs the whole string to fit, so trailing text or an upper-case promotion
        // letter is rejected.
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Error! Invalid move description: " + description + ".");
        }
        Move move = super.getMove(matcher.group(1), game);
        if (matcher.group(2) != null) {
            Class<? extends PromoteablePiece> promotedPiece = PROMOTION_PIECES.getKey(matcher.group(2));
            move = new PromotionMove(move, promotedPiece);
        }
        return move;
    }

    @Override
    public String getMoveDescription(Move move, Game game) {
        String moveDescription = super.getMoveDescription(move, game);
        if (move instanceof PromotionMove) {
            Class<? extends PromoteablePiece> promotedPiece = ((PromotionMove) move).getPromotedPiece();
            moveDescription += PROMOTION_PIECES.getValue(promotedPiece);
        }
        return moveDescription;
    }
}
