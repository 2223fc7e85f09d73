package com.renritec.animation;

import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * The CompressedSpringInterpolator can be used to smoothly slow the rate of change at the end of a movement. The 
 * effect is of a spring that has been compressed and then released.
 * 
 * An interpolator's purpose is to produce a nonlinear mapping between elapsed fraction and effective interpolation 
 * fraction.
 */
public class CompressedSpringInterpolator implements Interpolator {

	private static CompressedSpringInterpolator instance = new CompressedSpringInterpolator();
	
	private CompressedSpringInterpolator() {		
	}

	/**
	 * Gets the CompressedSpringInterpolator instance.
	 * 
	 * @return The CompressedSpringInterpolator instance.
	 */
	public static CompressedSpringInterpolator getInstance() {
		return instance;
	}
	
	public float interpolate(float fraction) {
		// Quarter sine: 0 maps to 0, 0.5 to about 0.707, and 1 to 1. The slope falls from about
		// 1.57 to 0, so motion slows near the end.
		return (float)Math.sin(fraction * Math.PI / 2.0);
	}
}
