/*
 * Modal calendar dialog that preselects a given date and returns the user's choice. getDate opens
 * it through the centered-dialog event loop, which calls createWidgets and blocks until the shell
 * is disposed. OK stores the chosen date and then disposes the shell, while Cancel only disposes
 * it, so getDate returns null on cancel.
 */
package com.renritec.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.joda.time.LocalDate;

/**
 * A dialog for selecting a calendar date for a month/date/year input using a
 * form with buttons.
 */
public class DateDialog extends CenteredDialog {
  private LocalDate initialDate;
  /**
   * Stays null unless OK is pressed, which also covers closing the window from its title bar.
   */
  private LocalDate date;
  private DateTime dateControl;

  /**
   * initialDate must not be null, since createWidgets reads its fields.
   */
  public DateDialog(Shell parent, LocalDate initialDate) {
    super(parent);
    this.initialDate = initialDate;
  }

  /**
   * Shows the dialog and returns once the user closes/accepts or cancels the
   * same.
   * @return The selected date, or null if the user cancels the dialog.
   */
  public LocalDate getDate() {
    // Blocks here until OK, Cancel or a window close disposes the shell.
    this.openAndRunLoop();
    return date;
  }

  @Override
  protected void createWidgets() {
    dialog.setLayout(new GridLayout(1, false));

    dateControl = new DateTime(dialog, SWT.CALENDAR);
    // SWT months run 0 to 11 while LocalDate months run 1 to 12, so March (3) is passed as 2. The
    // OK handler adds the 1 back.
    dateControl.setDate(initialDate.getYear(), initialDate.getMonthOfYear() - 1,
        initialDate.getDayOfMonth());
    dateControl.setLayoutData(new GridData());

    Composite buttonsPanel = new Composite(dialog, SWT.NONE);
    buttonsPanel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
    fillButtonsPanel(buttonsPanel);
  }

  private void fillButtonsPanel(Composite buttonsPanel) {
    RowLayout layout = new RowLayout();
    // With pack off, RowLayout gives both buttons the same size.
    layout.pack = false;
    layout.spacing = 10;
    buttonsPanel.setLayout(layout);

    Button cancelButton = new Button(buttonsPanel, SWT.PUSH);
    cancelButton.setText("&Cancel");
    cancelButton.setLayoutData(new RowData());
    cancelButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        dispose();
      }
    });

    Button okButton = new Button(buttonsPanel, SWT.PUSH);
    okButton.setText("&OK");
    okButton.setLayoutData(new RowData());
    okButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int day = dateControl.getDay();
        int month = dateControl.getMonth() + 1;
        int year = dateControl.getYear();
        // Must be assigned before dispose, because disposing ends the loop and getDate then
        // returns this field.
        date = new LocalDate(year, month, day);
        dispose();
      }
    });
  }
}
