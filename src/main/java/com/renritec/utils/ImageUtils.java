/*
 * Converts images between AWT BufferedImage and SWT ImageData and scales AWT images. convertToSwt
 * always produces 24-bit direct RGB, adding per-pixel alpha for non-opaque sources. convertToAwt
 * maps pixels through the source palette and rebuilds alpha from the SWT transparency type.
 * fastAndGoodScale downscales by repeated bilinear halving and then crops to the exact size.
 */
package com.renritec.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class ImageUtils {

    /**
     * Fills rgb with one packed ARGB int per pixel, row by row. Integer-packed images are copied
     * straight from the raster, and all others go through getRGB's conversion.
     */
    public static ImageData convertToSwt(BufferedImage awtImage) {
        int width = awtImage.getWidth();
        int height = awtImage.getHeight();
        int[] rgb = new int[width * height];

        int imageType = awtImage.getType();
        if (imageType == BufferedImage.TYPE_INT_ARGB
                || imageType == BufferedImage.TYPE_INT_RGB) {
            awtImage.getRaster().getDataElements(0, 0, width, height, rgb);
        } else
            awtImage.getRGB(0, 0, width, height, rgb, 0, width);

        // A red mask of 0xFF0000 means each pixel is stored as three bytes in red, green, blue
        // order, as the loop below writes them.
        ImageData result = new ImageData(width, height, 24,
                new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));

        byte[] data = result.data;
        int d = 0, f = 0;
        // Each scanline may be padded: width 5 needs 15 bytes, so if bytesPerLine is 16 the loop
        // skips 1 byte per row.
        int wastedBytes = result.bytesPerLine - (width * 3);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = rgb[f++];
                data[d] =   (byte) ((pixel >> 16) & 0xFF);
                data[d+1] = (byte) ((pixel >>  8) & 0xFF);
                data[d+2] = (byte) ((pixel >>  0) & 0xFF);
                d += 3;
            }
            d += wastedBytes; // word alignment.
        }

        // Alpha comes from the top byte of each packed pixel and is stored one byte per pixel,
        // without row padding.
        if (awtImage.getTransparency() != Transparency.OPAQUE) {
            byte[] alphabytes = new byte[width * height];
            result.alphaData = alphabytes;
            for(int i = 0; i < alphabytes.length; i++) {
                alphabytes[i] = (byte) ((rgb[i] >> 24) & 0xFF);
            }
        }

        return result;
    }

    public static BufferedImage convertToAwt(ImageData swtImage) {
        int width = swtImage.width;
        int height = swtImage.height;

        // Any transparency type produces an ARGB image, so mask and pixel transparency are
        // expressed as alpha.
        boolean isTransparencyProperOpaque = swtImage.getTransparencyType() == SWT.TRANSPARENCY_NONE;
        int bufImageType = isTransparencyProperOpaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage result = new BufferedImage(width, height, bufImageType);

        int[] pixels = new int[width * height];
        swtImage.getPixels(0, 0, pixels.length, pixels, 0);

        int[] rgb = new int[width * height];
        PaletteData palette = swtImage.palette;
        for(int index = 0; index < rgb.length; index++) {
            RGB swtRgb = palette.getRGB(pixels[index]);
            rgb[index] = (swtRgb.red << 16) | (swtRgb.green << 8) | swtRgb.blue;

            if (!isTransparencyProperOpaque) {
                int alpha;
                if(swtImage.getTransparencyType() == SWT.TRANSPARENCY_ALPHA) {
                    // A global alpha other than -1 takes precedence over per-pixel alphaData.
                    alpha = swtImage.alpha != -1 ? swtImage.alpha : swtImage.alphaData[index] & 0xFF;
                } else if(swtImage.getTransparencyType() == SWT.TRANSPARENCY_PIXEL) {
                    alpha = pixels[index] == swtImage.transparentPixel ? 0 : 255;
                } else {
                    alpha = 255;
                }

                rgb[index] |= alpha << 24;
            }
        }

        result.setRGB(0, 0, width, height, rgb, 0, width);
        return result;
    }

    /**
     * Example, 1000x800 to 300x200: the first pass gives 500x400, then max(250,300)=300 and
     * max(200,200)=200, and the loop stops. Any dimension that grows is drawn straight to its
     * target in the first pass.
     */
    public static BufferedImage fastAndGoodScale(BufferedImage image, int width, int height) {

        int currentWidth = image.getWidth();
        int currentHeight = image.getHeight();

        int newWidth = width >= currentWidth ? width : Math.max(currentWidth / 2, width);
        int newHeight = height >= currentHeight ? height : Math.max(currentHeight / 2, height);

        int imageType = image.getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage result = new BufferedImage(newWidth, newHeight, imageType);
        Graphics2D g2d = result.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Src replaces destination pixels, alpha included, instead of blending over them.
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(image, 0, 0, newWidth, newHeight, null);

        currentWidth = newWidth;
        currentHeight = newHeight;

        while(currentWidth > width || currentHeight > height) {
            newWidth = Math.max(currentWidth / 2, width);
            newHeight = Math.max(currentHeight / 2, height);

            // Shrinks the image onto its own top-left corner, so each pass reads the region the
            // previous pass wrote.
            g2d.drawImage(result, 0, 0, newWidth, newHeight, 0, 0, currentWidth, currentHeight, null);

            currentWidth = newWidth;
            currentHeight = newHeight;
        }
        g2d.dispose();

        BufferedImage scratch = result;
        // The buffer keeps its first-pass size, so the scaled top-left region is copied 1:1 into
        // an image of the requested size.
        if(result.getWidth() != width || result.getHeight() != height) {
            result = new BufferedImage(width, height, imageType);
            g2d = result.createGraphics();
            g2d.drawImage(scratch, 0, 0, width, height, 0, 0, width, height, null);
            g2d.dispose();
        }

        return result;
    }
}
