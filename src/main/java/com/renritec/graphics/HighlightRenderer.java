package com.renritec.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.RGB;

/**
 * A utility class used to produce images with highlight backgrounds.
 */
public class HighlightRenderer {
    
    private Highlight highlight;
    
    public HighlightRenderer(Highlight highlight) {
        if (highlight == null)
            throw new IllegalArgumentException("Highlight cannot be null.");
        this.highlight = highlight;
    }
    
    /**
     * Gets the highlight used by this renderer.
     * 
     * @return the highlight
     */
    public Highlight getHighlight() {
        return highlight;
    }
    
    /**
     * Applies a highlight overlay onto an arbitrary image
     * 
     * @param image the image the highlight should be applied on
     * @return the specified image, with a highlight overlay applied
     */
    public BufferedImage getHighlightedImage(BufferedImage image) {
        // A new background is built on every call. Callers that highlight the same image
        // repeatedly can cache it and use the static overload instead.
        BufferedImage highlightBackground = getHighlightBackgroundImage(image);
        return getHighlightedImage(image, highlightBackground, highlight.getIntensity());
    }
    
    /**
     * Applies a highlight overlay onto an arbitrary image, under the context of a specific
     * highlight.
     * 
     * @param image the image the highlight should be applied on
     * @param highlightBackground a pre-generated highlight background used to create a highlight
     *        overlay on top of the specified image
     * @param highlightIntensity the opacity of the overlay, a number within 0 and 1
     * @return the specified image, with a highlight overlay applied
     */
    public static BufferedImage getHighlightedImage(BufferedImage image,
       BufferedImage highlightBackground, float highlightIntensity) {
        // Both images are drawn at (0,0) with no scaling, so their sizes must match exactly.
        if (image.getWidth() != highlightBackground.getWidth())
            throw new IllegalArgumentException("The image to be highlighted and the highlight background must have the same widths.");
        
        if (image.getHeight() != highlightBackground.getHeight())
            throw new IllegalArgumentException("The image to be highlighted and the highlight background must have the same heights.");
        
        if (highlightIntensity < 0 || highlightIntensity > 1)
            throw new IllegalArgumentException("The highlight intensity must be a number within 0 and 1.");
        
        // This BufferedImage constructor rejects TYPE_CUSTOM, so such images get a plain ARGB one.
        int type = image.getType() != BufferedImage.TYPE_CUSTOM ? image.getType() : BufferedImage.TYPE_INT_ARGB;
        BufferedImage highlightedImage =
           new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D graphics = highlightedImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
           RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.drawImage(image, 0, 0, null);
        // The background's alpha is scaled by the intensity. At 0 the result looks like the
        // original image; at 1 the background is drawn at full strength over it.
        graphics.setComposite(AlphaComposite.SrcOver.derive(highlightIntensity));
        graphics.drawImage(highlightBackground, 0, 0, null);
        graphics.dispose();
        return highlightedImage;
    }
    
    /**
     * Creates a highlight background, based on the shape of the specified input image. The results
     * of this method are meant to be stored in a cache and reused for all future occurrences of
     * this specified image.
     * 
     * @param image the image used to derive the shape of the background
     * @return an image used to highlight the shape of the specified image
     */
    public BufferedImage getHighlightBackgroundImage(BufferedImage image) {
        
        int width = image.getWidth();
        int height = image.getHeight();
        
        // fill the shape of the image with the highlight color, leaving room for the glow on each side
        
        int glowThickness = (int) ((((width + height) / 2) * highlight.getGlowFracThickness()));
        int newWidth = width + 2 * glowThickness;
        int newHeight = height + 2 * glowThickness;
        int type = image.getType() != BufferedImage.TYPE_CUSTOM ? image.getType() : BufferedImage.TYPE_INT_ARGB;
        BufferedImage scratchImage = new BufferedImage(newWidth, newHeight, type);
        
        Graphics2D graphics = scratchImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
           RenderingHints.VALUE_ANTIALIAS_ON);
        // The image is drawn inset by glowThickness on each side, leaving an empty margin for the
        // glow to spread into.
        graphics.drawImage(image, glowThickness, glowThickness, null);
        // SrcIn keeps the image's alpha but replaces its color, so the fill below produces a
        // silhouette in the highlight color.
        graphics.setComposite(AlphaComposite.SrcIn);
        
        RGB highlightColor = highlight.getColor();
        graphics.setColor(new Color(highlightColor.red, highlightColor.green, highlightColor.blue));
        graphics.fillRect(0, 0, newWidth, newHeight);
        graphics.dispose();
        
        // With no glow, newWidth and newHeight equal the input size, so the scratch image can be
        // returned directly and still matches what getHighlightedImage requires.
        if (glowThickness > 0) {
            BlurRenderer blurFilter = new BlurRenderer(glowThickness);
            BufferedImage blurredImage = blurFilter.getBlurredImage(scratchImage);
            
            BufferedImage finalImage = new BufferedImage(width, height, type);
            graphics = finalImage.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
            // Only the central width-by-height region is kept, so the result matches the input
            // size. The sharp silhouette is drawn over the blurred one so the shape stays solid.
            graphics.drawImage(blurredImage, 0, 0, width, height, glowThickness,
               glowThickness, newWidth - glowThickness, newHeight - glowThickness, null);
            graphics.drawImage(scratchImage, 0, 0, width, height, glowThickness,
               glowThickness, newWidth - glowThickness, newHeight - glowThickness, null);
            graphics.dispose();
            return finalImage;
        }
        
        return scratchImage;
    }
    
}
