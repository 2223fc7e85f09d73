/*
 * Command handler that turns the command's result parameter into a ChessGameResult and applies it
 * to the active recorded chess game editor. The parameter value is matched exactly against three
 * strings; for example "blackWins" gives GameOutcome.BLACK_WINS.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.model.GameOutcome;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

public class SetResultHandler extends AbstractHandler implements IHandler {
	
	private static final String RESULT_PARAMETER = "result";
	private static final String WHITE_WINS_RESULT_PARAMETER_VALUE = "whiteWins";
	private static final String BLACK_WINS_RESULT_PARAMETER_VALUE = "blackWins";
	private static final String DRAW_RESULT_PARAMETER_VALUE = "draw";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		/*
		 * This is a shared handler between menu commands that give both whites
		 * and blacks wins along with draws. The only difference is the result
		 * parameter.
		 */
		String resultParameterValue = event.getParameter(RESULT_PARAMETER);
		GameOutcome gameOutcome;
		if (resultParameterValue.equals(WHITE_WINS_RESULT_PARAMETER_VALUE)) {
			gameOutcome = GameOutcome.WHITE_WINS; 
		} else if (resultParameterValue.equals(BLACK_WINS_RESULT_PARAMETER_VALUE)) {
			gameOutcome = GameOutcome.BLACK_WINS;
		} else if (resultParameterValue.equals(DRAW_RESULT_PARAMETER_VALUE)) {
			gameOutcome = GameOutcome.DRAW;
		} else {
			// Any other value, such as "Draw" with a capital letter, fails here before the editor
			// is touched. A missing parameter yields null, and the first equals call above then
			// throws NullPointerException instead.
			throw new IllegalArgumentException("Error! Invalid result parameter value: " + resultParameterValue + ".");
		}
		ChessGameResult result = new ChessGameResult(gameOutcome);
		
		// ClassCastException results if the active editor is not a RecordedChessGameEditor.
		RecordedChessGameEditor editor = (RecordedChessGameEditor) HandlerUtil.getActiveEditor(event);
		editor.setGameResult(result);
		return null;
	}

}
