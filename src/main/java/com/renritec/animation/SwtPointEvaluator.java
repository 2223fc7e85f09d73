package com.renritec.animation;

import org.eclipse.swt.graphics.Point;
import org.jdesktop.animation.timing.interpolation.Evaluator;

/**
 * An Evaluator to smoothly interpolate between two swt Points
 */
public class SwtPointEvaluator extends Evaluator<Point> {

	/**
	 * Adding 0.5 before the cast rounds non-negative results: from x 0 to 10 at fraction 0.25, 2.5
	 * becomes 3.
	 */
	public Point evaluate(Point p1, Point p2, float fraction) {
		// Linearly interpolate each component
		int x = (int)(p1.x + ((p2.x - p1.x) * fraction) + 0.5f); 
		int y = (int)(p1.y + ((p2.y - p1.y) * fraction) + 0.5f);
		return new Point(x, y);        
	}
}
