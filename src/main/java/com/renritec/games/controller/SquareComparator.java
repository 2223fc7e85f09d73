package com.renritec.games.controller;

import com.renritec.games.model.Square;

import java.util.Comparator;

/**
 * Orders squares by their distance to a reference square, nearest first; squares at the same distance are ordered by
 * row, then by column.
 */
public class SquareComparator implements Comparator<Square> {

    private final Square reference;

    public SquareComparator(Square reference) {
        this.reference = reference;
    }

    @Override
    public int compare(Square square1, Square square2) {
        int result = Integer.compare(getDistance(square1), getDistance(square2));
        if (result == 0)
            result = Integer.compare(square1.getRow(), square2.getRow());
        if (result == 0)
            result = Integer.compare(square1.getColumn(), square2.getColumn());
        return result;
    }

    private int getDistance(Square square) {
        int rowDistance = square.getRow() - reference.getRow();
        int columnDistance = square.getColumn() - reference.getColumn();
        return rowDistance * rowDistance + columnDistance * columnDistance;
    }

}
