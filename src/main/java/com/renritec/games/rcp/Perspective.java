package com.renritec.games.rcp;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	// *** Methods ***************************************************************************************************

	public void createInitialLayout(IPageLayout layout) {
		// Each view splits the area left to the editor at that time, so the order of these calls
		// sets the layout.
		String editorViewId = layout.getEditorArea();
		layout.addView("com.renritec.games.gameHistoryView", IPageLayout.RIGHT, 0.733f, editorViewId);
		layout.addView("com.renritec.games.engineView", IPageLayout.BOTTOM, 0.8f, editorViewId);
		layout.addView("com.renritec.games.timeView", IPageLayout.LEFT, 0.35f, editorViewId);
	}
	
}
