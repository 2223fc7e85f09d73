package com.renritec.games.view;

/**
 * A font known by its family name.
 */
public class Font {

  private final String fontName;

  public Font(String fontName) {
    this.fontName = fontName;
  }

  public String getFontName() {
    return fontName;
  }
}
