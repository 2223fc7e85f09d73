package com.renritec.animation;

import com.renritec.utils.IDisposable;
import com.renritec.utils.IDisposeListener;

import org.eclipse.swt.widgets.Display;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * A Fader object can fade an IFadable.
 */
public class Fader {

	private SwtAnimator animator;
	
	/**
	 * Creates a Fader.
	 * 
	 * @param display The display for which this fader operates.
	 * @param fadable The fadable to fade.
	 * @param alpha The alpha value attained at rest.
	 * @param duration The duration, in milliseconds, of the fade.
	 * @param fadeCallback A callback that is invoked at the start and end of the fade and upon disposal. Can be null.
	 */
	public Fader(Display display, final IFadable fadable, float alpha, int duration, final FadeCallback fadeCallback) {
		// Create a property setter that acts as a timing target, which has its property gradually changed by the animator 
		PropertySetter propertySetter = new PropertySetter(fadable, "alpha", alpha);
		// With a single value, the PropertySetter fades from the alpha current when the animation
		// begins to the given alpha. It reads and writes through getAlpha and setAlpha.
		animator = new SwtAnimator(display, duration, propertySetter);
		// Create a disposal listener that will be invoked in case the fadable is disposed while fading 
		final FadeCallback usedFadeCallback = (fadeCallback != null) ? fadeCallback : new FadeCallback();
		// A do-nothing callback replaces a null argument, so neither the listener nor the target
		// below needs a null check.
		IDisposeListener disposeListener = new IDisposeListener() {
			
			public void disposed(IDisposable disposable) {
				// Cancelling comes first, so no further alpha is set on the disposed fadable by
				// the time the callback hears of it.
				animator.cancel();
				usedFadeCallback.fadableDisposed(disposable);
			}
		};
		// If the fadable is disposable, register with it so we can stop fading if it is disposed while fading
		if (fadable instanceof IDisposable) {
			((IDisposable)fadable).addDisposeListener(disposeListener);
		}
		// Register a timing target bridge with the animator to invoke the method callbacks
		animator.addTarget(new TimingTargetAdapter() {
			public void begin() {
				// Registered again on each fade, because end() un-registers the listener.
				if (fadable instanceof IDisposable) {
					((IDisposable)fadable).addDisposeListener(disposeListener);
				}
				usedFadeCallback.started();
			}
			
			// Removing here stops this Fader from reacting to disposals after its fade has
			// finished. A fadable that is not IDisposable was never registered.
			public void end() {
				// A disposal listener is only interested in being notified of disposals while fading, 
				// not after fading is complete, so un-register
				if (fadable instanceof IDisposable) {
					((IDisposable)fadable).removeDisposeListener(disposeListener);
				}
				// Callback
				usedFadeCallback.ended();
			}
		});	
	}
	
	/**
	 * Creates a TimingTarget for fading an IFadable.
	 * 
	 * @param fadable The fadable to fade.
	 * @param alpha The alpha value attained at rest.
	 * @param acceleration A value in the range [0, 1].
	 * @param deceleration A value in the range [0, 1].
	 * 
	 * @return The TimingTarget that can be added to an Animator for fading. 
	 */
	public static TimingTarget createTimingTarget(IFadable fadable, float alpha, float acceleration, float deceleration) {
		// Create a property setter that acts as a timing target, which has its property gradually changed by the animator 
		PropertySetter propertySetter = new PropertySetter(fadable, "alpha", alpha);
		TimingTarget timingTarget = new ConstantAccelerationTimingTarget(acceleration, deceleration, propertySetter);
		// If the fadable is disposable, wrap the timing target with a timing target that checks if the fadable is disposed
		if (fadable instanceof IDisposable) {
			// The disposal check is outermost, so after disposal neither the acceleration math nor
			// the property setter runs. Unlike the constructor, this path attaches no callbacks or
			// listener; the caller's Animator drives it.
			timingTarget = new DisposableAwareTimingTarget((IDisposable)fadable, timingTarget);
		}
		return timingTarget;
	}
	
	/**
	 * Gets the acceleration.
	 * 
	 * @return The acceleration, a value in the range [0, 1].
	 */
	public float getAcceleration() {
		return animator.getAcceleration();
	}
	
	/**
	 * Sets the acceleration.
	 * 
	 * @param acceleration The acceleration, a value in the range [0, 1].
	 */
	public void setAcceleration(float acceleration) {
		animator.setAcceleration(acceleration);
	}
	
	/**
	 * Gets the deceleration.
	 * 
	 * @return The deceleration, a value in the range [0, 1].
	 */
	public float getDeceleration() {
		return animator.getDeceleration();
	}
	
	/**
	 * Sets the deceleration.
	 * 
	 * @param deceleration The deceleration, a value in the range [0, 1].
	 */
	public void setDeceleration(float deceleration) {
		animator.setDeceleration(deceleration);
	}
	
	/**
	 * Fades.
	 */
	public void fade() {
		animator.start();
	}
}
