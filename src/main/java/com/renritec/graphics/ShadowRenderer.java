package com.renritec.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A utility class used to produce images with shadows.
 */
public class ShadowRenderer {
  
  private float shadowIntensity;
  
  /**
   * @param shadowIntensity a number within 0 and 1
   */
  public ShadowRenderer(float shadowIntensity) {
    if(shadowIntensity < 0 || shadowIntensity > 1)
      throw new IllegalArgumentException("Shadow intensity must be a number within 0 and 1.");
    this.shadowIntensity = shadowIntensity;
  }
  
  /**
   * Gets the shadow intensity.
   * @return the intensity
   */
  public float getShadowIntensity() {
    return shadowIntensity;
  }
  
  /**
   * Creates a shadow onto an arbitrary image, based on the image shape. The shadow is a
   * vertically mirrored, darkened copy of the image placed below it.
   * 
   * @param image the image to create a shadow from
   * @return a new image with the specified image and its shadow, or the image itself if the
   *         shadow intensity is 0 or no pixel of it is visible
   */
  public BufferedImage getShadowedImage(BufferedImage image) {

    // At intensity 0 the same image instance is returned, not a copy.
    if (shadowIntensity != 0) {
      int width = image.getWidth();
      // Fully transparent rows at the bottom are dropped, so the mirror starts right under the
      // visible shape. Example: a 64-pixel-high image whose last visible row is 59 gives height 60
      // and an output 120 pixels tall.
      int height = getLastNonTransparentRow(image) + 1;
      // With no visible row there is no shape to shadow.
      if (height == 0)
        return image;
      // A custom type can't be passed to the constructor; such images get a plain ARGB one.
      int type = image.getType() != BufferedImage.TYPE_CUSTOM ? image.getType() : BufferedImage.TYPE_INT_ARGB;
      BufferedImage shadowedImage = new BufferedImage(width, 2 * height, type);

      Graphics2D graphics = shadowedImage.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      // The second corners are exclusive, so they lie one past the last column and row.
      graphics.drawImage(image, 0, 0, width, height, 0, 0, width, height, null);

      // draw a vertically mirrored copy below the image
      graphics.scale(1, -1);
      graphics.drawImage(image, 0, -2 * height, width, -height, 0, 0, width, height, null);

      // SrcIn darkens only pixels that are already opaque in the mirrored copy, with an opacity
      // equal to the shadow intensity.
      graphics.setComposite(AlphaComposite.SrcIn.derive(shadowIntensity));
      graphics.setColor(Color.BLACK);
      graphics.fillRect(0, -2 * height, width, height);
      graphics.dispose();

      return shadowedImage;
    }
    return image;
  }

  private static int getLastNonTransparentRow(BufferedImage image) {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] rgbArray = new int[width];
    int row = height - 1;
    for (; row >= 0; row--) {
      image.getRGB(0, row, width, 1, rgbArray, 0, width);
      for (int column = 0; column < width; column++) {
        // The signed shift extends the alpha byte's sign, so this test can only tell zero alpha
        // from nonzero alpha.
        int alpha = rgbArray[column] >> 24;
        if (alpha != 0)
          return row;
      }
    }
    // This is -1 when no pixel in the image has nonzero alpha.
    return row;
  }
}
