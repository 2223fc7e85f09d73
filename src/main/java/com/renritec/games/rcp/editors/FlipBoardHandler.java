package com.renritec.games.rcp.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This will flip the board of the active editor and toggle the state
 * of the toggle command.
 */
public class FlipBoardHandler extends AbstractHandler implements IHandler
{

	/**
	 * Called to flip the board and update the UI accordingly.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		((ChessGameEditor)HandlerUtil.getActiveEditor(event)).flipBoard();

		// We need to update the state of the command that caused this to be called.
		HandlerUtil.toggleCommandState(event.getCommand());

		// Each run both flips the board and toggles the command state, so the checked state
		// changes once per flip. The return value is always null.
		return null;
	}
}
