/*
 * Tests ShadowRenderer and HighlightRenderer on a fully transparent ARGB image and on a grey image
 * with alpha, built by hand.
 */
package com.renritec.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class RenderersTest {

    @Test
    public void transparentAndGreyImagesAreShadowedAndHighlighted() {
        ShadowRenderer renderer = new ShadowRenderer(0.5f);
        BufferedImage transparent = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        // A fully transparent image comes back as the same object.
        assertSame(transparent, renderer.getShadowedImage(transparent));
        // Grey with alpha, as image readers give for such PNG files: its type is TYPE_CUSTOM.
        ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        WritableRaster raster = colorModel.createCompatibleWritableRaster(4, 4);
        // 4 by 4 pixels with two bytes each, grey and alpha, make 32 bytes; all set to 255, they
        // give opaque white.
        byte[] opaqueWhite = new byte[32];
        Arrays.fill(opaqueWhite, (byte) 255);
        raster.setDataElements(0, 0, 4, 4, opaqueWhite);
        BufferedImage grey = new BufferedImage(colorModel, raster, false, null);
        assertEquals(4, new HighlightRenderer(new Highlight(new RGB(0, 0, 255), 1f, 0.25f)).getHighlightedImage(grey).getWidth());
        BufferedImage shadowed = renderer.getShadowedImage(grey);
        // The height doubles from 4 to 8, leaving room for the mirrored part below.
        assertEquals(8, shadowed.getHeight());
        // The last column and row are copied, and mirrored below with half their darkness.
        assertEquals(0xFFFFFFFF, shadowed.getRGB(3, 3));
        // The top 8 bits of the ARGB value hold the alpha, expected to be 0x80 give or take 1.
        assertEquals(0x80, shadowed.getRGB(3, 4) >>> 24, 1);
    }
}
