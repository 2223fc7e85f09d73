package com.renritec.graphics;

import java.awt.image.BufferedImage;

/**
 * A utility class used to blur images with a box blur, run once along the rows and once along the columns.
 */
public class BlurRenderer {

    private int radius;

    /**
     * @param radius the number of pixels on each side of a pixel that are averaged into it
     */
    public BlurRenderer(int radius) {
        this.radius = radius;
    }

    /**
     * Blurs an image, including its alpha channel.
     *
     * @param image the image to blur
     * @return a new ARGB image of the same size, blurred
     */
    public BufferedImage getBlurredImage(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        int[] scratch = new int[pixels.length];
        blur(pixels, scratch, width, height, 1, width);
        blur(scratch, pixels, height, width, width, 1);
        BufferedImage blurredImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        blurredImage.setRGB(0, 0, width, height, pixels, 0, width);
        return blurredImage;
    }

    /**
     * Averages each pixel with its neighbours along lines of the given length. Pixels outside the image count as
     * transparent. The colour channels are weighted by alpha, so transparent neighbours do not darken the colour.
     *
     * @param step the distance in the array between two neighbours on a line
     * @param lineStep the distance in the array between the starts of two lines
     */
    private void blur(int[] source, int[] target, int length, int lineCount, int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int[] sums = new int[4];
            for (int i = 0; i < Math.min(radius, length); i++)
                add(sums, source[start + i * step], 1);
            for (int i = 0; i < length; i++) {
                if (i + radius < length)
                    add(sums, source[start + (i + radius) * step], 1);
                if (i - radius - 1 >= 0)
                    add(sums, source[start + (i - radius - 1) * step], -1);
                int alpha = sums[0];
                target[start + i * step] = (alpha / size) << 24
                        | (alpha == 0 ? 0 : (sums[1] / alpha) << 16 | (sums[2] / alpha) << 8 | (sums[3] / alpha));
            }
        }
    }

    private static void add(int[] sums, int argb, int sign) {
        int alpha = argb >>> 24;
        sums[0] += sign * alpha;
        sums[1] += sign * alpha * ((argb >> 16) & 0xFF);
        sums[2] += sign * alpha * ((argb >> 8) & 0xFF);
        sums[3] += sign * alpha * (argb & 0xFF);
    }

}
