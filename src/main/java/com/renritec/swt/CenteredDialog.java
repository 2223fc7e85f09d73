package com.renritec.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A SWT dialog that shows itself centered in the parent window. Its openAndRunLoop() method blocks
 * until the dialog is disposed.
 */
public abstract class CenteredDialog extends Dialog {
  private boolean closeable;
  protected Shell dialog;

  /**
   * Constructor.
   * 
   * @param parent The parent window.
   */
  public CenteredDialog(Shell parent) {
    this(parent, true);
  }

  /**
   * Constructor.
   * 
   * @param parent The parent window.
   * @param closeable True if dialog can be closed by user.
   */
  public CenteredDialog(Shell parent, boolean closeable) {
    // Modal to the application, with a title bar and border but no close button in the trim.
    super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
    this.closeable = closeable;
  }

  /**
   * Closes and disposes of the dialog.
   */
  public void dispose() {
    // The dialog is null until openAndRunLoop runs, so an earlier call does nothing.
    if (dialog != null) {
      dialog.dispose();
    }
  }

  /**
   * Creates the widgets on the dialog.
   */
  protected abstract void createWidgets();

  /**
   * Opens the dialog and controls the event loop. The wrapping object should define a method that
   * fields the data from the form, and returns it when called after this method.
   */
  protected void openAndRunLoop() {
    Shell parent = getParent();
    dialog = new Shell(parent, getStyle());
    dialog.setText(getText());

    // Vetoing shellClosed blocks closing by Escape or the window system; only dispose() then ends
    // the dialog.
    if (!closeable) {
      dialog.addShellListener(new ShellAdapter() {
        @Override
        public void shellClosed(ShellEvent e) {
          e.doit = false;
        }
      });
    }

    // Order matters: widgets first, pack to get their size, center using that size, then open in
    // place.
    createWidgets();
    dialog.pack();
    centerInParent();
    dialog.open();

    // dialog event loop
    Display display = parent.getDisplay();
    // Nested event loop: the caller blocks here until a handler disposes the dialog.
    while (!dialog.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  /**
   * Centers the {@link CenteredDialog} in the parent shell.
   */
  private void centerInParent() {
    Shell parent = getParent();
    Point parentSize = parent.getSize();
    Point dialogSize = dialog.getSize();
    // Centered in parent coordinates; for example a 800x600 parent and a 200x100 dialog give (300,
    // 250).
    int x = parentSize.x / 2 - dialogSize.x / 2;
    int y = parentSize.y / 2 - dialogSize.y / 2;
    Point dialogLocation = parent.toDisplay(x, y);
    dialog.setLocation(dialogLocation);
  }
}
