package com.renritec.swt;

/**
 * An interface for listeners interested in selection/deselection events for the cells of the table.
 */

public interface ITableDecoratorListener {
  /**
   * Will be notified when the selected cell changes.
   * 
   * @param oldCell The previously selected cell.
   * @param newCell The newly selected cell.
   */
  public void cellSelectionChanged(TableCell oldCell, TableCell newCell);
}
