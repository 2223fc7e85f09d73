/*
 * Shows a modal about dialog with three tabs: an image tab, followed by License and Credits tabs
 * whose text is read as UTF-8 from classpath resources. open builds the shell and tabs, then runs
 * its own event loop, so it does not return until the dialog is closed.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecImages;
import com.renritec.games.rcp.RenritecLog;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * An about dialog that shows up in response to the Help->About menu bar
 * item.  Shows Renritec Chess branding, license and credits.
 */
public class AboutDialog extends Dialog {
	private static final String LICENSE_FILE = "/rsc/branding/aboutLicense" + ".txt";
	private static final String CREDITS_FILE = "/rsc/branding/aboutCredits" + ".txt";
	
	public AboutDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}
	
	/**
	 * Opens the dialog, builds its tabs and runs the event loop until the dialog is closed.
	 */
	public void open() {
		Shell parent = getParent();
		final Shell dialog = new Shell(parent, getStyle());
		dialog.setText("About Renritec Chess");
		dialog.setLayout(new FillLayout());
		TabFolder tabFolder = new TabFolder(dialog, SWT.TOP);
		createInfoTab(tabFolder);
		// The shell is packed while only the image tab exists, so the dialog is sized to the
		// image, and the longer text tabs wrap and scroll within that size.
		dialog.pack();
		createTextTab(tabFolder, "License", LICENSE_FILE);
		createTextTab(tabFolder, "Credits", CREDITS_FILE);
		tabFolder.setSelection(0);
		dialog.open();
		Display display = parent.getDisplay();
		// This local event loop keeps the call blocking until the shell is disposed, for example
		// when the user closes it.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	private void createInfoTab(TabFolder tabFolder) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("&Info");
		Label label = new Label(tabFolder, SWT.HORIZONTAL);
		final Image aboutImage = RenritecImages.ABOUT_IMAGE.createImage();
		label.setImage(aboutImage);
		// createImage allocates a new Image that the label does not own, so it is released when
		// the label is disposed.
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				aboutImage.dispose();
			}
        });
		tabItem.setControl(label);
	}
	
	private void createTextTab(TabFolder tabFolder, String title, String textFileName) {
		// Any failure here is logged rather than thrown, which can leave a tab item with no
		// control but still lets the dialog open.
		try {
			TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(title);
			Text text = new Text(tabFolder, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);

			// The leading slash makes the path resolve from the classpath root rather than from
			// this class's package.
			InputStream textFile = AboutDialog.class.getResourceAsStream(textFileName);
			text.setText(IOUtils.toString(textFile, "UTF-8"));
			textFile.close();
			
            tabItem.setControl(text);
		} catch (Exception exception) {
			RenritecLog.logError("Error creating about dialog.", exception);
		}
	}
}
