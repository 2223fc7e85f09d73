/*
 * Configures the workbench: it turns on saving and restoring of the workbench state, gives each
 * window an ApplicationWorkbenchWindowAdvisor and opens the first window in the perspective named
 * by PERSPECTIVE_ID.
 */
package com.renritec.games.rcp;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	// *** Fields ***************************************************************************************************

	private static final String PERSPECTIVE_ID = "com.renritec.games.perspective";

	// *** Methods ***************************************************************************************************

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// Saves the open editors on exit, so games opened from files reopen at the next start.
		configurer.setSaveAndRestore(true);
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		// The workbench asks for an advisor for each window it creates, and each gets a new one.
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		// This id has to match a perspective the workbench knows, since the first window opens in
		// it.
		return PERSPECTIVE_ID;
	}

}
