package com.renritec.animation;

import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * A subject of a TimingEvent that applies an interpolator to every TimingFraction.
 */
public class InterpolatorTimingTarget implements TimingTarget {

	private Interpolator interpolator;
	
	private TimingTarget timingTarget;
	
	/**
	 * Creates an InterpolatorTimingTarget.
	 * 
	 * @param interpolator The interpolator to apply to the fractions of the timing target.
	 * @param timingTarget The timing target for which to apply the interpolation.
	 */
	public InterpolatorTimingTarget(Interpolator interpolator, TimingTarget timingTarget) {
		// Neither argument is checked for null; a null fails only on the first event that uses it.
		this.interpolator = interpolator;
		this.timingTarget = timingTarget;
	}
	
	/**
	 * Gets the interpolator to apply to the fractions of the timing target.
	 * 
	 * @return The interpolator.
	 */
	public Interpolator getInterpolator() {
		return interpolator;
	}
	
	/**
	 * Gets the timing target for which to apply the interpolation.
	 * 
	 * @return The timing target.
	 */
	public TimingTarget getTimingTarget() {
		return timingTarget;
	}
	
	public void begin() {
		timingTarget.begin();
	}

	public void end() {
		timingTarget.end();
	}

	public void repeat() {
		timingTarget.repeat();
	}

	public void timingEvent(float fraction) {
		// Only fractions are remapped; begin, end and repeat pass straight through. Any
		// interpolator on the driving Animator is applied first, then this one.
		timingTarget.timingEvent(interpolator.interpolate(fraction));
	}
}
