/*
 * Wraps a game outcome with an optional chess-specific reason. It narrows the inherited reason
 * getter to the chess reason type, and it only treats another ChessGameResult as equal before
 * deferring to the base comparison.
 */
package com.renritec.games.chess.model;

import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.GameResult;

public class ChessGameResult extends GameResult {

    public ChessGameResult(GameOutcome outcome) {
        super(outcome);
    }

    public ChessGameResult(GameOutcome outcome, ChessGameResultReason resultReason) {
        super(outcome, resultReason);
    }

    @Override
    public ChessGameResultReason getResultReason() {
        return (ChessGameResultReason) super.getResultReason();
    }

    @Override
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof ChessGameResult)) {
            return false;
        }
        return super.equals(otherObject);
    }
}
