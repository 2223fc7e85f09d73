package com.renritec.animation;

import com.renritec.graphics.Highlight;
import com.renritec.utils.IDisposable;
import com.renritec.utils.IDisposeListener;

import org.eclipse.swt.widgets.Display;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * A Highlighter object can apply a highlight to an IHighlightable.
 */
public class Highlighter {

	private SwtAnimator animator;
	
	/**
	 * Creates a Highlighter.
	 * 
	 * @param display The display for which this highlighter operates.
	 * @param highlightable The highlightable on which the highlight is to be applied.
	 * @param highlight The highlight to apply.
	 * @param duration The duration, in milliseconds, over which to apply the highlight.
	 */
	public Highlighter(Display display, final IHighlightable highlightable, final Highlight highlight, int duration) {
		// No PropertySetter is used here; the adapter below sets the intensity directly.
		animator = new SwtAnimator(display, duration);
		// Create a disposal listener that will be invoked in case the highlightable is disposed while highlighting 
		IDisposeListener disposeListener = new IDisposeListener() {
			
			public void disposed(IDisposable disposable) {
				// Only the animation stops; no callback reports the disposal.
				animator.cancel();
			}
		};
		// If the highlightable is disposable, register with it so we can stop highlighting if it is disposed while highlighting
		if (highlightable instanceof IDisposable) {
			((IDisposable)highlightable).addDisposeListener(disposeListener);
		}
		// Register a timing target adapter with the animator to modify the effects
		animator.addTarget(new TimingTargetAdapter() {
			public void begin() {
				// Registered again on each run, because end() un-registers the listener.
				if (highlightable instanceof IDisposable) {
					((IDisposable)highlightable).addDisposeListener(disposeListener);
				}
				highlightable.setHighlight(highlight);
				// Intensity starts at 0, so the highlight fades in instead of appearing at full
				// strength on the first frame.
				highlightable.setHighlightIntensity(0);
			}
			
			public void timingEvent(float fraction) {
				// Scaled by the highlight's own intensity: 0.8 at fraction 0.5 gives 0.4. A plain
				// highlight() therefore ends at the highlight's full intensity.
				highlightable.setHighlightIntensity(highlight.getIntensity() * fraction);
			}
			
			public void end() {
				// A disposal listener is only interested in being notified of disposals while highlighting, 
				// not after highlighting is complete, so un-register
				if (highlightable instanceof IDisposable) {
					((IDisposable)highlightable).removeDisposeListener(disposeListener);
				}
			}
		});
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
	 * Gets the interpolator.
	 * 
	 * @return The interpolator.
	 */
	public Interpolator getInterpolator() {
		return animator.getInterpolator();
	}
	
	/**
	 * Sets the interpolator.
	 * 
	 * @param interpolator The interpolator.
	 */
	public void setInterpolator(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}
	
	/**
	 * Highlights.
	 */
	public void highlight() {
		animator.start();
	}
	
	/**
	 * Pulses a highlight in and out.
	 * 
	 * @param nPulses The number of pulses.
	 */
	public void pulse(int nPulses) {
		// Each pulse is one loop up and one loop back down, so 3 pulses give a repeat count of 6.
		// These settings stay on the animator and also apply to later highlight() calls.
		animator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
		animator.setRepeatCount(nPulses * 2.0);
		animator.start();
	}
}
