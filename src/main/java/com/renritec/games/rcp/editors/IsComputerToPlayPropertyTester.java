package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;

/**
 * This checks the game associated with the editor to determine if it is
 * the computers turn to play.
 */
public class IsComputerToPlayPropertyTester extends PropertyTester
{

	// The full name is the namespace followed by the short name.
	public static final String SHORT_PROPERTY_NAME = "isComputerToPlay";
	/**
	 * The value is "com.renritec.games.isComputerToPlay". test compares only the short name.
	 */
	public static final String FULL_PROPERTY_NAME = RenritecPlugin.ID + "." + SHORT_PROPERTY_NAME;


	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		if (property.equals(SHORT_PROPERTY_NAME))
		{
			boolean result = ((LocalChessGameEditor)receiver).isComputerToPlay();
			// With no expected value, the result itself is returned; otherwise the result is
			// compared with the expected Boolean. The receiver must be a LocalChessGameEditor.
			return expectedValue == null ? result : result == (Boolean) expectedValue;
		}
		Assert.isTrue(false, "Unkonwn property: " + property + ".");
		return false;
	}
}
