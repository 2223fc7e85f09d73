/*
 * Sets up each workbench window before it opens, with a start size, menu bar, cool bar, status
 * line and title, and gives the window an ApplicationActionBarAdvisor for its actions.
 */
package com.renritec.games.rcp;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	// *** Initialize ***************************************************************************************************

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	// *** Methods ***************************************************************************************************

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		// A new advisor for the action bars of each window.
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// 1200 by 900 pixels is only the size the window starts with; the user may resize it
		// afterwards.
		configurer.setInitialSize(new Point(1200, 900));
		configurer.setShowMenuBar(true);
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setTitle("Chess");
	}

}
