/*
 * Identifies one table cell by a row index and a column index; two cells are equal when both
 * indices match.
 */
package com.renritec.swt;

/**
 * A cell of a table, by its row and column index.
 */
public class TableCell {

    private final int row;
    private final int column;

    public TableCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TableCell)) {
            return false;
        }
        TableCell cell = (TableCell) object;
        // Compares through the getters, so a subclass that overrides them is compared by what they
        // return.
        return row == cell.getRow() && column == cell.getColumn();
    }
}
