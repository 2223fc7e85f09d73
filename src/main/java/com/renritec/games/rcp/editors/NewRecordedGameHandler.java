/*
 * Opens an empty RecordedChessGameEditor under a numbered name that no open editor on the active
 * page already uses.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecLog;
import com.renritec.rcp.NullEditorInput;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewRecordedGameHandler extends AbstractHandler implements IHandler {

	private int nNewGames = 0;

	 @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		NullEditorInput newEditorInput = null;
		IEditorPart editorRef;
		
		IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
		// Find a unique name...
		boolean editorAlreadyExists = true;
		// Increments the counter until page.findEditor finds no open editor for the candidate
		// input. With "Recorded Game 1" and "Recorded Game 2" open and the counter at 0, it tries
		// 1 and 2 and opens 3. The counter keeps its value between commands, so this handler never
		// offers a lower number again.
		while(editorAlreadyExists) {
			newEditorInput = new NullEditorInput("Recorded Game " + ++nNewGames);
			editorRef = page.findEditor(newEditorInput);
			editorAlreadyExists = (editorRef != null);
		}

		try {
			// A NullEditorInput makes RecordedChessGameEditor.init start a new empty ChessGame.
			page.openEditor(newEditorInput, RecordedChessGameEditor.ID, true);
		} catch (PartInitException e) {
			RenritecLog.logError("Error creating a new recorded game.", e);
		}
		return null;
	}

}
