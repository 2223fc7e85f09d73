/*
 * start creates the display, runs the workbench on it until the workbench closes and then disposes
 * the display; stop closes a running workbench from whichever thread calls it.
 */
package com.renritec.games.rcp;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the chess workbench and runs it until its window is closed.
 */
public class Application implements IApplication {

	// *** Methods ***************************************************************************************************

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			// Blocks until the workbench closes; a restart request becomes EXIT_RESTART and every
			// other return code becomes EXIT_OK.
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return (returnCode == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Sits in finally, so the display is released even when the workbench throws.
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the display's UI thread and waits for it; the disposed check
		// skips the close when the display is already gone.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}

}
