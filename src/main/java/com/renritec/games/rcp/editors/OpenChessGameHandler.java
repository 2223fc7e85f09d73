/*
 * Lets the user pick a game file and opens it in a RecordedChessGameEditor, which parses the PGN
 * while it initialises.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecLog;
import com.renritec.rcp.FileEditorInput;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenChessGameHandler extends AbstractHandler implements IHandler {

	public OpenChessGameHandler() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		// OpenChessGameDialog preselects the PGN filter, and the SWT.OPEN style makes it a
		// file-open dialog.
		OpenChessGameDialog fileDialog = new OpenChessGameDialog(shell, SWT.OPEN);
		fileDialog.setText("Open");
		String pathName = fileDialog.open();
		// FileDialog.open returns null when the user cancels, and then nothing is opened.
		if (pathName != null) {
            FileEditorInput editorInput = new FileEditorInput(pathName);
			IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
            try {
                page.openEditor(editorInput, RecordedChessGameEditor.ID, true);
            } catch (PartInitException exception) {
                // The chosen path goes into the log message; the exception is not rethrown.
                RenritecLog.logError("Error opening file: " + pathName + ".", exception);
            }
		}
		return null;
	}
}
