package com.renritec.graphics;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A border drawn around a rectangle. The border can be complex and composed of various strokes, but
 * is still rectangular in shape.
 */
public interface IBorder {
    
    /**
     * Gets the thickness of the border.
     * 
     * @return the thickness in pixels
     */
    public int getThickness();
    
    /**
     * Sets the thickness of the border.
     * 
     * @param thickness the new thickness in pixels
     */
    public void setThickness(int thickness);
    
    /**
     * Gets the inset of the border.
     * 
     * @return the inset
     */
    public Rectangle getInset();
    
    /**
     * Sets the inset of the border.
     * 
     * @param inset the new inset
     */
    public void setInset(Rectangle inset);
    
    /**
     * Draw the border on the specified <code>org.eclipse.swt.graphics.GC</code> object.
     * 
     * @param graphics the <code>org.eclipse.swt.graphics.GC</code> to draw the border onto.
     */
    public void draw(GC graphics);
    
    /**
     * Releases the resources held by this border.
     */
    public void dispose();
    
    /**
     * Gets the color of the border.
     * 
     * @return the color
     */
    public RGB getColor();
    
    /**
     * Sets the color of the border.
     * 
     * @param color the new color
     */
    public void setColor(RGB color);
    
}
