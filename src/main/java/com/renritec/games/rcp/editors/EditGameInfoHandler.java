package com.renritec.games.rcp.editors;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.controller.GameInfoDialog;
import com.renritec.games.model.GameInfo;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This edits the game information by opening a dialog.  If new information
 * is returned, it is set on the game.
 */
public class EditGameInfoHandler extends AbstractHandler implements IHandler
{

	/**
	 * Called to edit the game info of the game in the active editor.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// The active editor must be a ChessGameEditor; any other editor causes a
		// ClassCastException.
		ChessGame game = ((ChessGameEditor)HandlerUtil.getActiveEditor(event)).getGame();

		GameInfoDialog dialog = new GameInfoDialog(HandlerUtil.getActiveShell(event),
				game.getInfo());
		dialog.setText("Edit Game Info");
		// A null result leaves the game unchanged. The info is replaced only when the dialog
		// returns new information.
		GameInfo newGameInfo = dialog.getGameInfo();
		if (newGameInfo != null)
		{
			game.setInfo(newGameInfo);
		}

		return null;
	}
}
