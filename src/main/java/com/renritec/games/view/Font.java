package com.renritec.games.view;

/**
 * A font known by its family name.
 */
public class Font {

	// *** Fields ***************************************************************************************************

	private final String fontName;

	// *** Initialize ***************************************************************************************************

	public Font(String fontName) {
		this.fontName = fontName;
	}

	// *** Methods ***************************************************************************************************

	public String getFontName() {
		return fontName;
	}
}
