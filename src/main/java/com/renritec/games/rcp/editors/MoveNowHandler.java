/*
 * Handles the move-now command by taking the active editor, which must be a LocalChessGameEditor,
 * and asking it to make the current player move at once.
 */
package com.renritec.games.rcp.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

public class MoveNowHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Any other editor type fails this cast with a ClassCastException.
		LocalChessGameEditor editor = (LocalChessGameEditor) HandlerUtil.getActiveEditor(event);
		editor.moveNow();
		return null;
	}
}
