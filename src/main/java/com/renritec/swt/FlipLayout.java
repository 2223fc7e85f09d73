package com.renritec.swt;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A layout that shows a single page according to its selection index and sets the bounds of that
 * page to the client area of the container and sets the visibility of all other pages to false.
 */
public class FlipLayout extends Layout {
  private int selection = 0;

  /**
   * Gets the current layout selection. Defaults to 0.
   * 
   * @return The current selection index.
   */
  public int getSelection() {
    return selection;
  }

  /**
   * Sets the current layout selection, meaning the page to lay out in the container. A negative
   * index leaves the selection unchanged; an index beyond the last page shows the first page.
   * 
   * @param selection The index to set as the new selection.
   */
  public void setSelection(int selection) {
    // A negative index is ignored, so the stored selection never goes below zero.
    if (selection >= 0) {
      this.selection = selection;
    }
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    Control[] pages = composite.getChildren();
    if (pages == null || pages.length == 0) {
      return new Point(0, 0);
    }
    // An index past the last page falls back to the first without changing the selection; adding
    // pages can make it valid again.
    Control selectedPage = selection < pages.length ? pages[selection] : pages[0];
    // Preferred size comes from the visible page only; hidden pages do not affect it.
    return selectedPage.computeSize(wHint, hHint, flushCache);
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    Control[] pages = composite.getChildren();
    if (pages == null || pages.length == 0) {
      return;
    }

    Control selectedPage = selection < pages.length ? pages[selection] : pages[0];
    selectedPage.setBounds(composite.getClientArea());
    for (Control page : pages) {
      // Every page except the selected one is hidden.
      page.setVisible(page == selectedPage);
    }
  }

  @Override
  protected boolean flushCache(Control control) {
    // Nothing is cached, so there is never stale state to discard.
    return true;
  }
}
