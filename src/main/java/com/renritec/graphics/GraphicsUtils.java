package com.renritec.graphics;

import java.awt.Color;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * A class that provides various graphics-related functions.
 */
public class GraphicsUtils {
    
    /**
     * Gets the distance between the specified points.
     * 
     * @param origin the first point
     * @param destination the second point
     * @return the distance between the two points
     */
    public static double getDistance(Point origin, Point destination) {
        int xOffset = destination.x - origin.x;
        int yOffset = destination.y - origin.y;
        // The offsets are squared in int arithmetic, so each must stay below 46341 in magnitude.
        // Example: (0,0) to (3,4) gives sqrt(9+16)=5.
        return Math.sqrt(xOffset * xOffset + yOffset * yOffset);
    }
    
    /**
     * Decodes colors in the <code>#XXXXXX</code> convention, where &quot;<code>XXXXXX</code>&quot;
     * is any valid hexadecimal number.
     * 
     * @param colorString the color string
     * @return <code>org.eclipse.swt.graphics.RGB</code> object
     */
    public static RGB decodeColor(String colorString) {
        // Color.decode uses Integer.decode, so "#FF8000" and "0xFF8000" both give RGB(255,128,0).
        // Bad text throws NumberFormatException.
        Color color = Color.decode(colorString);
        return new RGB(color.getRed(), color.getGreen(), color.getBlue());
    }
    
}
