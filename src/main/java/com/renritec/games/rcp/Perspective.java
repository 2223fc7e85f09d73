package com.renritec.games.rcp;

import com.renritec.games.rcp.views.EngineView;
import com.renritec.games.rcp.views.GameHistoryView;
import com.renritec.games.rcp.views.TimeView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	// *** Methods ***************************************************************************************************

	public void createInitialLayout(IPageLayout layout) {
		String editorViewId = layout.getEditorArea();
		// The ratio is the share kept by the top or left part. The editor keeps 73.3% and history
		// takes the right 26.7%.
		layout.addView(GameHistoryView.ID, IPageLayout.RIGHT, 0.733f, editorViewId);
		// The split applies to the already reduced editor area, so order matters; the editor keeps
		// 80% and the engine view gets the bottom 20%.
		layout.addView(EngineView.ID, IPageLayout.BOTTOM, 0.8f, editorViewId);
		// For LEFT, the new view is the left part, so the time view takes 35% and the editor keeps
		// 65%.
		layout.addView(TimeView.ID, IPageLayout.LEFT, 0.35f, editorViewId);
	}
	
}
