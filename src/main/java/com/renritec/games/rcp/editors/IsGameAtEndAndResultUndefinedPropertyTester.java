package com.renritec.games.rcp.editors;

import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.rcp.RenritecPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;

/**
 * This checks the game associated with the editor to determine if the game
 * is at the end and the result has not been set.
 */
public class IsGameAtEndAndResultUndefinedPropertyTester extends PropertyTester
{

	// The full name is the namespace followed by the short name.
	public static final String SHORT_PROPERTY_NAME = "isGameAtEndAndResultUndefined";
	public static final String FULL_PROPERTY_NAME = RenritecPlugin.ID + "." + SHORT_PROPERTY_NAME;


	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		if (property.equals(SHORT_PROPERTY_NAME))
		{
			// Unlike the other testers, this one accepts any ChessGameEditor, not only a
			// LocalChessGameEditor.
			ChessGame game = ((ChessGameEditor)receiver).getGame();
			// An editor without a game yields false instead of an error. A null result means the
			// result has not been set yet.
			boolean result = (game != null && game.isAtEnd() == true && game.getResult() == null);
			return expectedValue == null ? result : result == (Boolean) expectedValue;
		}
		Assert.isTrue(false, "Unkonwn property: " + property + ".");
		return false;
	}
}
