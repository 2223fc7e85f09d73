package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;

/**
 * This simply checks to see if this is a computer versus computer
 * match as supported by {@link LocalChessGameEditor#isComputerVsComputerMatch()}.
 */
public class IsComputerVsComputerMatchPropertyTester extends PropertyTester
{

	// The full name is the namespace followed by the short name.
	public static final String SHORT_PROPERTY_NAME = "isComputerVsComputerMatch";
	public static final String FULL_PROPERTY_NAME = RenritecPlugin.ID + "." + SHORT_PROPERTY_NAME;


	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		if (property.equals(SHORT_PROPERTY_NAME))
		{
			// The receiver must be a LocalChessGameEditor, or a ClassCastException is thrown.
			boolean result = ((LocalChessGameEditor)receiver).isComputerVsComputerMatch();
			return expectedValue == null ? result : result == (Boolean) expectedValue;
		}
		// Assert.isTrue(false, ...) always throws AssertionFailedException, so the return below
		// only satisfies the method's return type.
		Assert.isTrue(false, "Unkonwn property: " + property + ".");
		return false;
	}
}
