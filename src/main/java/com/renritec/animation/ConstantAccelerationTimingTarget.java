package com.renritec.animation;

import org.jdesktop.animation.timing.TimingTarget;

/**
 * A subject of a TimingEvent that is interested in knowing about absolute elapsed fractions, as affected by 
 * acceleration and deceleration.
 * 
 * A ConstantAccelerationTimingTarget simply acts as a decorator for another TimingTarget, affecting every TimingEvent 
 * so that the TimingFraction accelerates and decelerates in a linear manner.
 */
public class ConstantAccelerationTimingTarget implements TimingTarget {

	private float acceleration;
	
	private float deceleration;
	
	private TimingTarget timingTarget;
	
	/**
	 * Creates a ConstantAccelerationTimingTarget.
	 * 
	 * @param acceleration A value in the range [0, 1].
	 * @param deceleration A value in the range [0, 1].
	 * @param timingTarget The TimingTarget for which to apply the acceleration and deceleration.
	 */
	public ConstantAccelerationTimingTarget(float acceleration, float deceleration, TimingTarget timingTarget) {
		this.acceleration = acceleration;
		this.deceleration = deceleration;
		this.timingTarget = timingTarget;
	}
	
	/**
	 * Gets the acceleration.
	 * 
	 * @return The acceleration, a value in the range [0, 1].
	 */
	public float getAcceleration() {
		return acceleration;
	}
	
	/**
	 * Gets the deceleration.
	 * 
	 * @return The deceleration, a value in the range [0, 1].
	 */
	public float getDeceleration() {
		return deceleration;
	}
	
	/**
	 * Gets the TimingTarget for which acceleration and deceleration is being applied.
	 * 
	 * @return The TimingTarget.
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
		// if acceleration is enabled
		if (acceleration != 0 || deceleration != 0) {
			// Peak rate that makes the three phases add up to 1: acceleration 0.2 and deceleration
			// 0.2 give 1 / 0.8 = 1.25.
			float runRate = 1f / (1f - (acceleration / 2f) - (deceleration / 2f));
			// if during acceleration phase
			if (fraction < acceleration) {
				// For fractions in [0, 1] this is reached only when acceleration is above 0, so
				// the division never sees zero. Progress grows with the square of time here.
				float averageRunRate = ((runRate * (fraction / acceleration)) / 2f);
				fraction = fraction * averageRunRate;
			}
			// if during deceleration phase
			else if (fraction > (1f - deceleration)) {
				// Likewise reached only when deceleration is above 0, so pdec never divides by
				// zero.
				float tdec = fraction - (1f - deceleration);
				float pdec = tdec / deceleration;
				// The phases join: with 0.2 and 0.2, fraction 0.2 maps to 0.125 and 0.8 to 0.875
				// from either side, and 1 maps to 1.
				fraction = runRate * ((1f - (acceleration / 2f) - deceleration) + ((tdec * (2f - pdec)) / 2f));
			}
			// if during run phase
			else {
				fraction = runRate * (fraction - (acceleration / 2f));
			}
			// Bind fraction due to floating point arithmetic
			if (fraction < 0f) {
				fraction = 0f;
			} else if (fraction > 1f) {
				fraction = 1f;
			}
		}
		// Inform the registered callback of the timing event
		timingTarget.timingEvent(fraction);
	}
}
