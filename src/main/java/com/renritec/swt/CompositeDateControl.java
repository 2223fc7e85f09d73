package com.renritec.swt;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.joda.time.LocalDate;

/**
 * A composite that allows to display and enter a date with separate fields for the day, month, and
 * year. Furthermore, it is also possible to select the date using a popup date dialog.
 */
public class CompositeDateControl extends Composite {
  private final static String IMAGE_FILE_NAME = "compositeDateControlImage.png";
  private DateTime dateControl;

  
  /**
   * Constructor.
   * 
   * @param parent The parent composite.
   */
  public CompositeDateControl(Composite parent) {
    super(parent, SWT.NONE);
    RowLayout layout = new RowLayout();
    // fill makes the date field and the button share the row's height.
    layout.fill = true;
    setLayout(layout);
    
    dateControl = new DateTime(this, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
    dateControl.setLayoutData(new RowData());
    // The image file is looked up in this class's package.
    InputStream stream = getClass().getResourceAsStream(IMAGE_FILE_NAME);
    // Each instance owns its own image, which is disposed together with the button below.
    final Image buttonImage = new Image(getDisplay(), stream);
    // The image has read the stream during construction, so it can be closed now; a close failure
    // is only printed.
    try {
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    Button button = new Button(this, SWT.PUSH);
    button.setImage(buttonImage);
    button.setToolTipText("Pick up date...");
    button.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        buttonImage.dispose();
      }
    });
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The dialog blocks until closed; null means cancelled, so the current date stays.
        DateDialog dateDialog = new DateDialog(getShell(), getDate());
        LocalDate newDate = dateDialog.getDate();
        if (newDate != null) {
          setDate(newDate);
        }
      }
    });
  }

  /**
   * Retrieves the currently set date.
   * 
   * @return The currently set date.
   */
  public LocalDate getDate() {
    int day = dateControl.getDay();
    // SWT months run 0 to 11 while Joda runs 1 to 12: March is 2 in SWT and 3 in LocalDate.
    int month = dateControl.getMonth() + 1;
    int year = dateControl.getYear();
    return new LocalDate(year, month, day);
  }

  /**
   * Sets the date for this composite control.
   * 
   * @param newDate The new date to set.
   */
  public void setDate(LocalDate newDate) {
    // Converts the Joda month back to SWT's 0-based month.
    dateControl.setDate(newDate.getYear(), newDate.getMonthOfYear() - 1, newDate.getDayOfMonth());
  }
}
