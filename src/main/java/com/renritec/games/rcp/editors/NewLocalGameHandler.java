/*
 * Handles the new-local-game command: it shows NewLocalGameDialog and, if that yields an editor
 * input, names it and opens it in a LocalChessGameEditor.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecLog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewLocalGameHandler extends AbstractHandler implements IHandler {

	/**
	 * Counts games actually opened by this handler instance; it grows only after OK, so cancelling
	 * uses up no number.
	 */
	private int nNewGames = 0;

	 @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
		NewLocalGameDialog newGameDialog = new NewLocalGameDialog(HandlerUtil.getActiveShell(event));
		newGameDialog.setText("New Local Game");
		LocalChessGameEditorInput newLocalGameEditorInput = newGameDialog.getNewGameEditorInput();
		if(newLocalGameEditorInput!=null) {
			newLocalGameEditorInput.setName("Local Game " + ++nNewGames);
			try {
				page.openEditor(newLocalGameEditorInput, LocalChessGameEditor.ID, true);
			} catch (PartInitException e) {
				// Failures to open are logged, not rethrown, so the command still completes with a
				// null result.
				RenritecLog.logError("Error creating a new local game.", e);
			}
		}
		return null;
	}

}
