/*
 * Creates the workbench window's standard Save, Save As and Save All actions and registers each
 * with the advisor.
 */
package com.renritec.games.rcp;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// *** Initialize ***************************************************************************************************

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	// *** Methods ***************************************************************************************************

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		ActionFactory.IWorkbenchAction saveAction = ActionFactory.SAVE.create(window);
		// Registering lets the advisor manage the action, including its key binding and its
		// disposal with the advisor.
		register(saveAction);
		ActionFactory.IWorkbenchAction saveAsAction = ActionFactory.SAVE_AS.create(window);
		register(saveAsAction);
		ActionFactory.IWorkbenchAction saveAllAction = ActionFactory.SAVE_ALL.create(window);
		register(saveAllAction);
	}

}
