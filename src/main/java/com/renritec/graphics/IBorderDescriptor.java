package com.renritec.graphics;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Describes a configuration for a border.
 */
public interface IBorderDescriptor {
    
    /**
     * Gets the thickness of the border in pixels.
     * 
     * @return the thickness, in pixels
     */
    public int getThickness();
    
    /**
     * Gets an RGB value that represents the color of the border.
     * 
     * @return the color
     */
    public RGB getColor();
    
    /**
     * Creates a border according to this configuration.
     * 
     * @param device the device that the border will be drawn onto
     * @param inset the inset of the border
     * @return the border
     */
    public IBorder createBorder(Device device, Rectangle inset);
    
}
