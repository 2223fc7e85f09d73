/*
 * Asks for a font size with a spinner and OK and Cancel buttons, starting from a given value.
 * getFontSize opens the dialog through openAndRunLoop and then returns fontSize. Only the OK
 * handler sets that field, so it is null after Cancel or any other close.
 */
package com.renritec.games.rcp.views;

import com.renritec.swt.CenteredDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/*package*/ class FontSizeDialog extends CenteredDialog
{
	private final int initialFontSize;
	/**
	 * Integer rather than int, so null can mean that no size was chosen.
	 */
	private Integer fontSize;
	private Spinner spinner;

	public FontSizeDialog(Shell parent, int initialFontSize){
		super(parent);

		this.initialFontSize = initialFontSize;
	}

	public Integer getFontSize(){
		openAndRunLoop();
		return fontSize;
	}

	@Override
	protected void createWidgets(){
		dialog.setLayout(new GridLayout(1, true));

		spinner = new Spinner(dialog, SWT.BORDER);
		// Sizes start at 1; zero and negatives cannot be entered.
		spinner.setMinimum(1);
		spinner.setSelection(initialFontSize);
		spinner.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));

		Composite buttonsPanel = new Composite(dialog, SWT.NONE);
		buttonsPanel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		fillButtonsPanel(buttonsPanel);
	}

	private void fillButtonsPanel(Composite buttonsPanel){
		RowLayout rowLayout = new RowLayout();
		rowLayout.center = true;
		rowLayout.fill = true;
		rowLayout.pack = false;
		buttonsPanel.setLayout(rowLayout);

		Button cancelButton = new Button(buttonsPanel, SWT.PUSH);
		cancelButton.setText("&Cancel");
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				dispose();
			}
		});

		Button okButton = new Button(buttonsPanel, SWT.PUSH);
		okButton.setText("&OK");
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The value is read before dispose, while the spinner still exists.
				fontSize = spinner.getSelection();
				dispose();
			}
		});
	}
}
