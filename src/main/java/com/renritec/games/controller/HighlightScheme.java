/*
 * Holds six highlights that are fixed at construction, in three pairs for the square, the moving
 * piece and the capturing piece, each with a weak and a strong variant. It only stores them and
 * hands them out; its users choose which one to draw.
 */
package com.renritec.games.controller;

import com.renritec.graphics.Highlight;

/**
 * The highlights that a {@link GameController} puts on squares and pieces while the user hovers over a move. The weak
 * ones mark every allowed move, the strong ones the selected move.
 */
public class HighlightScheme {

    /**
     * All six are final and none is checked for null, so a null passed in comes back unchanged
     * from its getter.
     */
    private final Highlight squareWeakHighlight;
    private final Highlight squareStrongHighlight;
    private final Highlight movingPieceWeakHighlight;
    private final Highlight movingPieceStrongHighlight;
    private final Highlight capturingPieceWeakHighlight;
    private final Highlight capturingPieceStrongHighlight;

    /**
     * All six parameters share one type, so swapping two of them still compiles. The order is
     * square, moving piece, capturing piece, with weak before strong in each pair.
     */
    public HighlightScheme(Highlight squareWeakHighlight, Highlight squareStrongHighlight, Highlight movingPieceWeakHighlight,
            Highlight movingPieceStrongHighlight, Highlight capturingPieceWeakHighlight, Highlight capturingPieceStrongHighlight) {
        this.squareWeakHighlight = squareWeakHighlight;
        this.squareStrongHighlight = squareStrongHighlight;
        this.movingPieceWeakHighlight = movingPieceWeakHighlight;
        this.movingPieceStrongHighlight = movingPieceStrongHighlight;
        this.capturingPieceWeakHighlight = capturingPieceWeakHighlight;
        this.capturingPieceStrongHighlight = capturingPieceStrongHighlight;
    }

    public Highlight getSquareWeakHighlight() {
        return squareWeakHighlight;
    }

    public Highlight getSquareStrongHighlight() {
        return squareStrongHighlight;
    }

    public Highlight getMovingPieceWeakHighlight() {
        return movingPieceWeakHighlight;
    }

    public Highlight getMovingPieceStrongHighlight() {
        return movingPieceStrongHighlight;
    }

    public Highlight getCapturingPieceWeakHighlight() {
        return capturingPieceWeakHighlight;
    }

    public Highlight getCapturingPieceStrongHighlight() {
        return capturingPieceStrongHighlight;
    }

}
