package com.renritec.rcp;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * A field editor for an integer type preference, that allows to select a value using a SWT Spinner
 * control.
 */
public class SpinnerFieldEditor extends FieldEditor {
  private Spinner spinner;
  /**
   * Last value reported to listeners, sent as the old value in the next change event.
   */
  private int oldValue;

  /**
   * Constructor.
   * 
   * @param name The name of the preference.
   * @param labelText The text to show in the label.
   * @param parent The parent composite to use.
   */
  public SpinnerFieldEditor(String name, String labelText, Composite parent) {
    // The FieldEditor constructor builds the controls through doFillIntoGrid, so the spinner
    // exists once this returns.
    super(name, labelText, parent);
  }

  /**
   * Gets the minimum value of this {@link SpinnerFieldEditor}.
   * 
   * @return The minimum value.
   */
  public int getMinValue() {
    return spinner.getMinimum();
  }

  /**
   * Sets the minimum value of this {@link SpinnerFieldEditor}.
   * 
   * @param minValue The new minimum value.
   */
  public void setMinValue(int minValue) {
    // SWT ignores a minimum above the current maximum, so widen the range before narrowing it.
    if (minValue > spinner.getMaximum()) {
      spinner.setMaximum(minValue);
    }
    spinner.setMinimum(minValue);
  }

  /**
   * Gets the maximum value of this {@link SpinnerFieldEditor}.
   * 
   * @return The maximum value.
   */
  public int getMaxValue() {
    return spinner.getMaximum();
  }

  /**
   * Sets the maximum value of this {@link SpinnerFieldEditor}.
   * 
   * @param maxValue The new maximum value.
   */
  public void setMaxValue(int maxValue) {
    spinner.setMaximum(maxValue);
  }

  /**
   * Gets the increment (i.e. the amount that will be added to the value each step by which it is
   * increased).
   * 
   * @return The increment.
   */
  public int getIncrement() {
    return spinner.getIncrement();
  }

  /**
   * Sets the increment (i.e. the amount that will be added to the value on each step by which it is
   * increased).
   * 
   * @param increment The new increment.
   */
  public void setIncrement(int increment) {
    spinner.setIncrement(increment);
  }

  /**
   * Gets the page increment (i.e. the amount that will be added to the value on each step by which
   * it is increased, using the reserved keys).
   * 
   * @return The page increment.
   */
  public int getPageIncrement() {
    return spinner.getPageIncrement();
  }

  /**
   * Sets the page increment (i.e. the amount that will be added to the value on each step by which
   * it is increased, using the reserved keys).
   * 
   * @param pageIncrement The new page increment.
   */
  public void setPageIncrement(int pageIncrement) {
    spinner.setPageIncrement(pageIncrement);
  }

  @Override
  public int getNumberOfControls() {
    // One column for the label and one for the spinner.
    return 2;
  }

  @Override
  public void setFocus() {
    spinner.setFocus();
  }

  @Override
  protected void doFillIntoGrid(Composite parent, int numColumns) {
    Label label = getLabelControl(parent);
    // Default GridData keeps both controls at their preferred size without grabbing extra space.
    label.setLayoutData(new GridData());
    createSpinner(parent);
    spinner.setLayoutData(new GridData());
  }

  @Override
  protected void adjustForNumColumns(int numColumns) {
  }

  @Override
  protected void doLoad() {
    int value = getPreferenceStore().getInt(getPreferenceName());
    // The spinner clamps a value outside its range, so the display can differ from the stored
    // preference until it is stored.
    spinner.setSelection(value);
    // Keeps the next change event's old value in step with the loaded value.
    oldValue = value;
  }

  @Override
  protected void doLoadDefault() {
    int defaultValue = getPreferenceStore().getDefaultInt(getPreferenceName());
    spinner.setSelection(defaultValue);
    oldValue = defaultValue;
  }

  @Override
  protected void doStore() {
    // Stores what the spinner shows, which always lies within its current minimum and maximum.
    getPreferenceStore().setValue(getPreferenceName(), spinner.getSelection());
  }

  private void createSpinner(Composite parent) {
    spinner = new Spinner(parent, SWT.BORDER);
    spinner.setFont(parent.getFont());
    spinner.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        int newValue = spinner.getSelection();
        // Any edit, even one back to the default number, marks the field as not showing the
        // default.
        setPresentsDefaultValue(false);
        // Listeners get the VALUE property with the previous and new values, boxed as Integer.
        fireValueChanged(VALUE, oldValue, newValue);
        oldValue = newValue;
      }
    });
  }
}
