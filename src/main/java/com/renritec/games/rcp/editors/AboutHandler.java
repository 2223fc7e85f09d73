/*
 * Command handler that opens the blocking about dialog on the active shell.
 */
package com.renritec.games.rcp.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler for showing the about dialog.
 *
 */
public class AboutHandler extends AbstractHandler implements IHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new AboutDialog(HandlerUtil.getActiveShell(event)).open();
		// The null result is returned only after the dialog has been closed.
		return null;
	}
}
