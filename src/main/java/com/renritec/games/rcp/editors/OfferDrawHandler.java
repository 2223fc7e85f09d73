/*
 * Forwards the offer-draw command to the active editor, which must be a LocalChessGameEditor
 * because the cast is unchecked.
 */
package com.renritec.games.rcp.editors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

public class OfferDrawHandler extends AbstractHandler implements IHandler {

	public OfferDrawHandler() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		LocalChessGameEditor localGameEditor = (LocalChessGameEditor)HandlerUtil.getActiveEditor(event);
		localGameEditor.offerDraw();
		return null;
	}
}
