package com.renritec.animation;

import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * The StrechedSpringInterpolator can be used to smoothly slow the rate of change at the start of a movement. The 
 * effect is of a spring that has begun to be stretched before being released to enter the stretch phase.
 * 
 * An interpolator's purpose is to produce a nonlinear mapping between elapsed fraction and effective interpolation 
 * fraction.
 */
public class StrechedSpringInterpolator implements Interpolator {

	private static StrechedSpringInterpolator instance = new StrechedSpringInterpolator();
	
	private StrechedSpringInterpolator() {		
	}

	/**
	 * Gets the StrechedSpringInterpolator instance.
	 * 
	 * @return The StrechedSpringInterpolator instance.
	 */
	public static StrechedSpringInterpolator getInstance() {
		return instance;
	}
	
	public float interpolate(float fraction) {
		// One minus the quarter cosine: 0 maps to 0, 0.5 to about 0.293, and 1 to 1. The slope
		// rises from 0 to about 1.57, so motion starts slowly.
		return (float)(1 - Math.cos(fraction * Math.PI / 2.0));
	}
}
