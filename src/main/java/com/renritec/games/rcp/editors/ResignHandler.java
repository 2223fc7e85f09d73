/*
 * Command handler that asks the user to confirm with a yes/no question dialog and, only on yes,
 * makes the active local chess game editor resign.
 */
package com.renritec.games.rcp.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class ResignHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The cast throws ClassCastException if the active editor is not a LocalChessGameEditor.
		LocalChessGameEditor editor = (LocalChessGameEditor) HandlerUtil.getActiveEditor(event);
		Shell activeShell = HandlerUtil.getActiveShell(event);
		if (MessageDialog.openQuestion(activeShell, "Question", "Are you sure you want to resign?"))
			editor.resign();
		return null;
	}

}
