package com.renritec.games.view;

import org.eclipse.swt.graphics.Point;

/**
 * A transformation of the board. Typically, a transformation will map the pixels of the board to
 * pixels of the display, in order to scale or crop the board for different displays.
 */
public interface IBoardTransform {
    
    /**
     * Transforms a point into a new position. The point can represent a pixel index, or a change
     * in pixel indexes, which need to be interpreted by the mapping used by the transformation.
     * 
     * @param originalPoint the point to transform
     * @return the transformed point
     */
    public Point transform(Point originalPoint);
}
