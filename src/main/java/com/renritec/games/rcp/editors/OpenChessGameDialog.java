package com.renritec.games.rcp.editors;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class OpenChessGameDialog extends FileDialog {
	
	private static final String[] EXTENSIONS = { "*.*", "*.pgn" };
	private static final String[] EXTENSION_NAMES = { "All Files", "Portable Game Notation Files" };
	/**
	 * Index 1 makes the PGN filter the one selected at first.
	 */
	private static final int SELECTED_EXTENSION_INDEX = 1;

	public OpenChessGameDialog(Shell parent, int style) {
		super(parent, style);
		setFilterExtensions(EXTENSIONS);
		setFilterNames(EXTENSION_NAMES);
		setFilterIndex(SELECTED_EXTENSION_INDEX);
	}

	@Override
	protected void checkSubclass() {
		// Overridden so that FileDialog may be subclassed.
	}
	
	public String getFileNameWithExtension(String pathName) {
		
		if (getFilterIndex() == 0) { // All Files
			return pathName;
		}

		// If the pathName doesn't have the correct extension then add it...
		String extension = EXTENSIONS[getFilterIndex()].substring(1); 
		// Dropping the leading "*" gives ".pgn", so "game" becomes "game.pgn" and "game.pgn" stays
		// as is. The check is case-sensitive.
		if (!pathName.endsWith(extension)) {
			pathName += extension;
		}
		return pathName;
	}
}
