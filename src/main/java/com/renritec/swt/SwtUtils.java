package com.renritec.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Text;

/**
 * Static utility methods for using SWT components.
 */
public class SwtUtils {
  /**
   * Computes the width required for the given {@link Text} to accommodate the specified number of characters.
   * @param textControl The text control for whom to compute the required width.
   * @param characterCount The number of characters required.
   * @return The width to set for the text to accommodate that many characters.
   */
  public static int computeWidth(Text textControl, int characterCount) {
    GC gc = new GC(textControl);
    // Uses the average character width, so 10 characters at 7 pixels give 70; borders and trim are
    // not included.
    int width = characterCount * gc.getFontMetrics().getAverageCharWidth();
    // A GC holds native resources and must be disposed.
    gc.dispose();
    return width;
  }
  
  /**
   * Checks whether the SWT environment is running on a Microsoft Windows platform.
   */
  public static boolean isWindows() {
    // "win32" is SWT's platform name for Windows, both 32-bit and 64-bit builds.
    return SWT.getPlatform().equals("win32");
  }
}
