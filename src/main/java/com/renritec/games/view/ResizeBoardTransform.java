package com.renritec.games.view;

import org.eclipse.swt.graphics.Point;

/**
 * An implementation of {@linkplain IBoardTransform board transformation} that duplicates (grows) or
 * divides (shrinks) a board at a certain ratio.
 */
public class ResizeBoardTransform implements IBoardTransform {
    
    private int originalTopMargin;
    private int originalLeftMargin;
    private int transformedTopMargin;
    private int transformedLeftMargin;
    private double squareSizesRatio;
    
    public ResizeBoardTransform(int originalTopMargin, int originalLeftMargin, int originalSquareSize,
       int transformedTopMargin, int transformedLeftMargin, int transformedSquareSize) {
        this.originalTopMargin = originalTopMargin;
        this.originalLeftMargin = originalLeftMargin;
        this.transformedTopMargin = transformedTopMargin;
        this.transformedLeftMargin = transformedLeftMargin;
        // Double division is used so that ratios below 1 survive. For example, 25 / 50 gives 0.5
        // rather than 0.
        squareSizesRatio = ((double) transformedSquareSize) / originalSquareSize;
    }
    
    /**
     * Transforms a point according to the specified top margins, left margins, and square sizes.
     * <p>
     * This operation is <code>tranformed = F(original)</code>, such that:
     * 
     * <pre>
     * originalFix    = (original.x  - originalLeftMargin)  * transformationRatio
     * tranformed.x   = originalFix + transformedLeftMargin
     * 
     * originalFiy    = (original.y  - originalTopMargin)  * transformationRatio
     * tranformed.y   = originalFiy + transformedTopMargin
     * 
     * transformationRatio = tranformedSquareSize / originalSquareSize
     * 
     * where:
     * original = the original point
     * tranformed = the transformed (tested) point
     * 
     * originalSquareSize = the square size on the original point coordinate system
     * originalTopMargin = the original's <code>originalTopMargin</code>
     * originalLeftMargin = the original's <code>originalLeftMargin</code>
     * 
     * transformedSquareSize = the square size on the transformed point coordinate system
     * transformedTopMargin = the transformed's <code>transformedTopMargin</code>
     * transformedLeftMargin = the transformed's <code>transformedLeftMargin</code>
     * </pre>
     * 
     * @param originalPoint the original point to transform
     * @return the transformed point
     */
    @Override
    public Point transform(Point originalPoint) {
        // The (int) cast truncates toward zero before the margin is added. Example with margins 10
        // to 5 and squares 50 to 25 (ratio 0.5): x=110 gives (100*0.5)+5=55, and x=9 gives -0.5,
        // which truncates to 0, giving 5. The input point is never modified.
        int x = (int) ((originalPoint.x - originalLeftMargin) * squareSizesRatio) + transformedLeftMargin;
        int y = (int) ((originalPoint.y - originalTopMargin) * squareSizesRatio) + transformedTopMargin;
        return new Point(x, y);
    }
    
}
