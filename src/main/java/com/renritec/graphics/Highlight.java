package com.renritec.graphics;

import org.eclipse.swt.graphics.RGB;

/**
 * A highlight background.
 */
public class Highlight {
    
    private RGB color;
    private float intensity;
    private float glowFracThickness;
    
    /**
     * @param color the color of the highlight
     * @param intensity an intensity between 0 and 1
     * @param glowFracThickness a fraction between 0 and 1 to multiply by the average of the width
     *        and height of the image to be highlighted to determine the thickness of the glow this
     *        highlight creates around the image
     */
    public Highlight(RGB color, float intensity, float glowFracThickness) {
        // All three arguments are checked here, so every Highlight holds a non-null color and two
        // values within 0 and 1.
        if (color == null)
            throw new IllegalArgumentException("Highlight color cannot be null.");
        if (intensity < 0 || intensity > 1)
            throw new IllegalArgumentException("Highlight intensity must be a number within 0 and 1.");
        if (glowFracThickness < 0 || glowFracThickness > 1)
            throw new IllegalArgumentException("Glow fractional thickness must be a number within 0 and 1.");
        this.color = color;
        this.intensity = intensity;
        this.glowFracThickness = glowFracThickness;
    }
    
    /**
     * Gets the color of this highlight.
     */
    public RGB getColor() {
        return color;
    }
    
    /**
     * Gets the intensity of this highlight.
     * 
     * @return an intensity between 0 and 1
     */
    public float getIntensity() {
        return intensity;
    }
    
    /**
     * Creates a new highlight that is identical to this one, except for its intensity.
     * 
     * @param intensity an intensity between 0 and 1
     */
    public Highlight derive(float intensity) {
        // The range is checked again here, before the copy is built.
        if (intensity < 0 || intensity > 1)
            throw new IllegalArgumentException("Highlight intensity must be a number within 0 and 1.");
        // RGB has public mutable fields, so the color is copied. This keeps the two highlights
        // from sharing one object.
        return new Highlight(new RGB(color.red, color.green, color.blue),
           intensity,
           glowFracThickness);
    }
    
    /**
     * Gets the fractional thickness of the glow that this highlight creates around images.
     * 
     * @return a fraction between 0 and 1 to multiply by the average of the width and height of the
     *         image to be highlighted to determine the thickness of the glow this highlight
     *         creates around the image
     */
    public float getGlowFracThickness() {
        return glowFracThickness;
    }
    
    @Override
    public boolean equals(Object object) {
        // Two highlights are equal only when the RGB values match and both floats compare exactly
        // equal. A tiny float difference makes them unequal.
        if (object == null || !(object instanceof Highlight)) return false;
        
        Highlight otherHighlight = (Highlight) object;
        if (!otherHighlight.color.equals(color) || otherHighlight.intensity != intensity ||
           otherHighlight.glowFracThickness != glowFracThickness)
            return false;
        
        return true;
    }
}
