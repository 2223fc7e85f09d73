package com.renritec.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A {@link Listener} that draws a cell in the table using a text centered across all the columns in
 * the table.
 */
public class CustomTableItemDrawingListener implements Listener {
  private static final int MARGIN_WIDTH = 6;    
  private static final String CENTER_TEXT = "centerText";
  private Table table;

  /**
   * Constructor.
   * 
   * @param table The table to manage.
   */
  public CustomTableItemDrawingListener(Table table) {
    this.table = table;
    // Listening to these three events switches the table to owner drawing as soon as this object
    // is built.
    this.table.addListener(SWT.MeasureItem, this);
    this.table.addListener(SWT.EraseItem, this);
    this.table.addListener(SWT.PaintItem, this);
  }

  /**
   * Gets the text for the specified {@link TableItem} that will be shown on several cells, as opposed to just in one
   * cell.
   * @param tableItem The table item to check.
   * @return The custom text for this cell, or null if none is configured.
   */
  public String getCenterText(TableItem tableItem) {
    // Stored in the item's data under a fixed key, so the text moves and is disposed with the
    // item.
    return (String)tableItem.getData(CENTER_TEXT);
  }

  /**
   * Sets the given center text to be used for this cell (no immediate update is
   * performed).
   * @param tableItem The table item where the cell is.
   * @param text The text to center.
   */
  public void setCenterText(TableItem tableItem, String text) {
    // Only stores the text; the caller has to redraw the table to show it.
    tableItem.setData(CENTER_TEXT, text);
  }

  @Override
  public void handleEvent(Event event) {
    switch (event.type) {
    case SWT.MeasureItem:
      handleMeasureItem(event);
      break;

    case SWT.EraseItem:
      handleEraseItem(event);
      break;

    case SWT.PaintItem:
      handlePaintItem(event);
      break;
    }
  }

  private boolean drawCenterText(Event event) {
    TableItem tableItem = (TableItem) event.item;
    if (getCenterText(tableItem) != null) {
      return true;
    }
    return false;
  }

  private void handleMeasureItem(Event event) {
    // Only on Windows is each cell measured here, with anti-aliased text plus margin; elsewhere
    // the native size is kept.
    if (SwtUtils.isWindows()) {
	    TableItem tableItem = (TableItem) event.item;
	    String text = tableItem.getText(event.index);
	    GC gc = event.gc;
	    gc.setTextAntialias(SWT.ON);
	    Point textSize = gc.textExtent(text, SWT.DRAW_TRANSPARENT);
	    event.width = textSize.x + MARGIN_WIDTH;
	    // Adds 6 pixels of vertical padding above the font height.
	    event.height = gc.getFontMetrics().getHeight() + 6;
    }
  }

  private void handleEraseItem(Event event) {
    // On other platforms ordinary rows keep native text drawing; only rows with center text are
    // suppressed.
    if (drawCenterText(event) || SwtUtils.isWindows()) {
      // Unset the foreground bit so that the text is drawn by handlePaintItem instead.
      event.detail &= ~SWT.FOREGROUND;
    }
  }

  /**
   * Paints the item using the given event.
   * @param event
   *            The event providing information on how to draw the table item.
   */
  private void handlePaintItem(Event event) {
    // Each cell draws the whole string shifted left by the columns before it, so the pieces line
    // up as one centered text.
    if (drawCenterText(event)) {
      GC gc = event.gc;
      gc.setTextAntialias(SWT.ON);
      String text = getCenterText((TableItem) event.item);
      Point textSize = gc.textExtent(text, SWT.DRAW_TRANSPARENT);
      int xIndent = 0;
      for (TableColumn column : table.getColumns()) {
        xIndent += column.getWidth();
      }
      // Columns 100, 150 and 50 wide with text 60 wide give 120; in column 1 this becomes 120 -
      // 100 = 20.
      xIndent = (xIndent - textSize.x) / 2;
      for (int i = 0; i < event.index; i++) {
        xIndent -= table.getColumn(i).getWidth();
      }
      int x = event.x + xIndent;
      int y = event.y + (event.height - textSize.y) / 2;
      gc.drawString(text, x, y, true);
      return;
    } else {
      if (SwtUtils.isWindows()) {
        GC gc = event.gc;
        gc.setTextAntialias(SWT.ON);
        // Native text was suppressed for these cells, so they are redrawn here honoring the column
        // alignment.
        String text = ((TableItem) event.item).getText(event.index);
        Point textSize = gc.textExtent(text, SWT.DRAW_TRANSPARENT);
        int columnStyle = table.getColumn(event.index).getStyle();
        int width = table.getColumn(event.index).getWidth();
        int x;
        if ((columnStyle & SWT.CENTER) == SWT.CENTER) {
          x = event.x + (width - textSize.x) / 2;
        } else if ((columnStyle & SWT.RIGHT) == SWT.RIGHT) {
          // Right-aligned text keeps MARGIN_WIDTH from the right edge; left-aligned text gets no
          // indent.
          x = event.x + width - textSize.x - MARGIN_WIDTH;
        } else {
          x = event.x;        
        }
        int y = event.y + (event.height - textSize.y) / 2;
        gc.drawString(text, x, y, true);
      }
    }
  }
}
