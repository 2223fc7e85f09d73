/*
 * Builds an SWT Table inside an intermediate FillLayout composite and keeps its columns sized to
 * the available width, with optional single-cell selection. Every table resize runs pack, which
 * packs fixed columns to their content and splits the remaining width among auto-expandable
 * columns. With cell selection on, a mouse-down recolors the cell under the pointer through
 * setSelectedCell and notifies the registered listeners. Layout data, key listeners and focus all
 * go to the intermediate composite.
 */
package com.renritec.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableDecorator {

    private Table table;
    private CustomTableItemDrawingListener customTableItemDrawingListener;
    private List<TableColumnDecorator> columnDecorators = new ArrayList<TableColumnDecorator>();

    private Color cellBackground;
    private Color cellForeground;
    private Color selectedCellBackground;
    private Color selectedCellForeground;
    /**
     * Row and column of the recolored cell, or null. It changes only through setSelectedCell, so
     * the previous cell's colors can be restored.
     */
    private TableCell selectedCell = null;

    /**
     * pack sets this when rows overflow the area by more than one item height, and
     * repackIfScrollbarAppeared does nothing while it is true. removeAll clears it.
     */
    private boolean hasRepackedAfterScrollbarAppeared = false;

    private List<ITableDecoratorListener> listeners = new ArrayList<ITableDecoratorListener>();

    public TableDecorator(Composite parent, int style) {
        // Both scrollbars are added because pack reads the vertical bar's width, and
        // getVerticalBar returns null for a table without V_SCROLL.
        createTable(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    public TableDecorator(Composite parent, boolean allowCellSelection) {
        createTable(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

        if (allowCellSelection) {

            Display display = table.getDisplay();
            cellBackground = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
            cellForeground = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
            selectedCellBackground = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
            selectedCellForeground = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);

            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    onMouseDown(e);
                }

                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    table.deselectAll();
                }
            });

            table.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // The intermediate composite takes focus instead of the table; addKeyListener
                    // attaches its listeners there, so key events reach them.
                    table.getParent().forceFocus();
                }
            });
        }
    }

    public Table getTable() {
        return table;
    }

    public void setLayoutData(Object layoutData) {
        table.getParent().setLayoutData(layoutData);
    }

    public void addKeyListener(KeyListener keyListener) {
        table.getParent().addKeyListener(keyListener);
    }

    public TableCell getSelectedCell() {
        return selectedCell;
    }

    /**
     * Restores the old cell to the normal colors before painting the new one, and null just clears
     * the highlight. Listeners are not notified here. Both rows must still exist in the table,
     * which is why removeAll resets selectedCell.
     */
    public void setSelectedCell(TableCell cell) {
        if (selectedCell != null) {
            TableItem selectedItem = table.getItem(selectedCell.getRow());
            selectedItem.setBackground(selectedCell.getColumn(), cellBackground);
            selectedItem.setForeground(selectedCell.getColumn(), cellForeground);
        }
        if (cell != null) {
            TableItem clickedItem = table.getItem(cell.getRow());
            clickedItem.setBackground(cell.getColumn(), selectedCellBackground);
            clickedItem.setForeground(cell.getColumn(), selectedCellForeground);
        }

        selectedCell = cell;
    }

    public void removeAll() {
        table.removeAll();
        selectedCell = null;
        hasRepackedAfterScrollbarAppeared = false;
    }

    /**
     * Example: client width 500 and trim width 20, of which the bar is 16, give trimmings of 4 and
     * columnsWidth of 496, or 480 if rows nearly overflow. Fixed columns packed to 100 and 80
     * leave (480 - 180) / 2 = 150 for each of two expandable columns. If no space is left, or no
     * column is expandable, expandable widths are left unchanged.
     */
    public void pack() {
        Table table = getTable();

        Rectangle availableArea = table.getParent().getClientArea();
        int vBarWidth = table.getVerticalBar().getSize().x;
        int trimmingsWidth = table.computeTrim(0,0,0,0).width - vBarWidth;
        int columnsWidth = availableArea.width - trimmingsWidth;

        // The scrollbar width is counted once content plus one more row would not fit, which is
        // slightly before the rows actually overflow.
        if(availableArea.height < getPreferredHeight() + table.getItemHeight())
            columnsWidth -= vBarWidth;

        table.setRedraw(false);

        int nFixedColumns = 0;
        int fixedColumnsWidth = 0;
        for(TableColumnDecorator columnDecorator : columnDecorators) {
            if (!columnDecorator.isAutoExpandeable()) {
                nFixedColumns++;
                TableColumn tableColumn = columnDecorator.getTableColumn();
                tableColumn.pack();
                fixedColumnsWidth += tableColumn.getWidth();
            }
        }
        if(fixedColumnsWidth < columnsWidth && nFixedColumns < columnDecorators.size()) {
            int remainingColumnsWidth = columnsWidth - fixedColumnsWidth;
            // Integer division drops any remainder: 301 spare pixels over two columns give 150
            // each and leave one pixel unused.
            int expandeableColumnWidth = remainingColumnsWidth / (columnDecorators.size() - nFixedColumns);
            for(TableColumnDecorator columnDecorator : columnDecorators) {
                if (columnDecorator.isAutoExpandeable()) {
                    columnDecorator.getTableColumn().setWidth(expandeableColumnWidth);
                }
            }
        }

        table.setRedraw(true);

        hasRepackedAfterScrollbarAppeared = getPreferredHeight() - table.getItemHeight() > availableArea.height;
    }

    /**
     * Repacks when content plus one row exceeds the area. pack sets the flag only once content
     * exceeds the area by more than a row, so inside that two-row band every call repacks again.
     */
    public void repackIfScrollbarAppeared() {
        if(hasRepackedAfterScrollbarAppeared) return;

        Rectangle availableArea = table.getParent().getClientArea();
        if(getPreferredHeight() + table.getItemHeight() > availableArea.height)
            pack();
    }

    public String getCenterText(TableItem tableItem) {
        return customTableItemDrawingListener.getCenterText(tableItem);
    }

    public void setCenterText(TableItem tableItem, String text) {
        customTableItemDrawingListener.setCenterText(tableItem, text);
    }

    public void addListener(ITableDecoratorListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ITableDecoratorListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void addColumnDecorator(TableColumnDecorator columnDecorator) {
        columnDecorators.add(columnDecorator);
    }

    private void createTable(Composite parent, int style) {
        Composite intermediate = new Composite(parent, SWT.NONE);
        intermediate.setLayout(new FillLayout());

        table = new Table(intermediate, style);

        customTableItemDrawingListener = new CustomTableItemDrawingListener(table);

        table.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                pack();
            }
        });
    }

    private int getPreferredHeight() {
        // Header plus all rows plus border trim; for example, a header of 20, ten rows of 18 and a
        // trim of 4 give 204.
        return table.getHeaderHeight() + table.getItemCount() * table.getItemHeight() + table.computeTrim(0, 0, 0, 0).height;
    }

    private void notifyCellSelectionChanged(TableCell previousSelectedCell, TableCell currentSelectedCell) {
        // The list stays locked during the callbacks, and a listener that adds or removes
        // listeners inside cellSelectionChanged would change the list being iterated.
        synchronized (listeners) {
            for(ITableDecoratorListener listener : listeners) {
                listener.cellSelectionChanged(previousSelectedCell, currentSelectedCell);
            }
        }
    }

    private TableCell getClickedCell(Point clickLocation) {
        TableItem clickedItem = table.getItem(clickLocation);
        if(clickedItem == null) return null;

        for(int column=0; column<table.getColumnCount(); column++){
            if(clickedItem.getBounds(column).contains(clickLocation))
                return new TableCell(table.indexOf(clickedItem), column);
        }
        return null;
    }

    private void onMouseDown(MouseEvent e) {
        // FULL_SELECTION would highlight the whole row, so clearing it on every press leaves only
        // the cell colors visible.
        table.deselectAll();

        TableCell clickedCell = getClickedCell(new Point(e.x, e.y));
        // Clicking empty space or the cell that is already selected changes nothing and notifies
        // no one.
        if(clickedCell == null || clickedCell.equals(selectedCell)) return;

        TableCell previousSelectedCell = selectedCell;

        // deselect old cell and select new

        setSelectedCell(clickedCell);

        notifyCellSelectionChanged(previousSelectedCell, selectedCell);
    }
}
