/*
 * Wraps an SWT TableColumn created on a TableDecorator's table and registers itself with that
 * decorator. The decorator's pack reads the auto-expand flag, which is off by default: flagged
 * columns share the leftover width, and the others are packed to their content.
 */
package com.renritec.swt;

import org.eclipse.swt.widgets.TableColumn;

public class TableColumnDecorator {

    private boolean autoExpandeable = false;
    private TableColumn tableColumn;

    public TableColumnDecorator(TableDecorator tableDecorator, int style) {
        this.tableColumn = new TableColumn(tableDecorator.getTable(), style);
        tableDecorator.addColumnDecorator(this);
    }

    public TableColumnDecorator(TableDecorator tableDecorator, int style, int index) {
        this.tableColumn = new TableColumn(tableDecorator.getTable(), style, index);
        tableDecorator.addColumnDecorator(this);
    }

    public TableColumn getTableColumn() {
        return tableColumn;
    }

    public boolean isAutoExpandeable() {
        return autoExpandeable;
    }

    public void setAutoExpandeable(boolean autoExpandeable) {
        this.autoExpandeable = autoExpandeable;
    }
}
