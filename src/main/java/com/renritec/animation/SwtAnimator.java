package com.renritec.animation;

import org.eclipse.swt.widgets.Display;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.RepeatBehavior;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.Interpolator;

/**
 * A swt wrapper for the basic timing engine in the org.jdesktop.animation.timing package, Animator, that abstracts 
 * timing-related computations. Animator is final, so this class holds one and hands the calls on to it.
 */
public class SwtAnimator {

	private final Animator animator;
	
	/**
	 * Creates an SWT animator that uses a {@link SwtTimingSource} by default.
	 * 
	 * @param display Display for which to create the animator that uses a {@link SwtTimingSource} by default.
	 * @param duration Duration of animation in milliseconds.
	 */
	public SwtAnimator(Display display, int duration) {
		animator = new Animator(duration);
		// Replaces the Animator's default timer, so every timing event arrives through this
		// display's timerExec on its UI thread and targets may touch SWT widgets directly. Each
		// animator gets its own timing source.
		animator.setTimer(new SwtTimingSource(display));
	}
	
	/**
	 * Creates an SWT animator that uses a {@link SwtTimingSource} by default.
	 * 
	 * @param display Display for which to create the animator that uses a {@link SwtTimingSource} by default.
	 * @param duration Duration of animation in milliseconds.
	 * @param target The {@link TimingTarget} implementer that will receive timing events throughout the animation.
	 */
	public SwtAnimator(Display display, int duration, TimingTarget target) {
		animator = new Animator(duration, target);
		// Done in the constructor, before any start(), since the Animator does not accept a new
		// timer while running.
		animator.setTimer(new SwtTimingSource(display));
	}
	
	/**
	 * Creates an SWT animator that uses a {@link SwtTimingSource} by default.
	 * 
	 * @param display Display for which to create the animator that uses a {@link SwtTimingSource} by default.
	 * @param duration Duration of animation in milliseconds
	 * @param repeatCount Number of times that this animation will repeat. A repeatCount of 0 means
	 * that the animation will cycle forever until stopped through the stop() method.
	 * Non-integer repeat counts indicate the last partial loop of the overall cycle. For example,
	 * a repeatCount of 2.5 will perform two full loops and then a third, partial iteration of the
	 * animation according to the repeatBehavior value.
	 * @param repeatBehavior Behavior of animation when it is repeating.
	 * @param target The {@link TimingTarget} implementer that will receive timing events
	 * throughout the animation.
	 */
	public SwtAnimator(Display display, int duration, double repeatCount, RepeatBehavior repeatBehavior, TimingTarget target) {
		animator = new Animator(duration, repeatCount, repeatBehavior, target);
		animator.setTimer(new SwtTimingSource(display));
    }

	public void addTarget(TimingTarget target) {
		animator.addTarget(target);
	}

	public Interpolator getInterpolator() {
		return animator.getInterpolator();
	}

	public void setInterpolator(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	public float getAcceleration() {
		return animator.getAcceleration();
	}

	public void setAcceleration(float acceleration) {
		animator.setAcceleration(acceleration);
	}

	public float getDeceleration() {
		return animator.getDeceleration();
	}

	public void setDeceleration(float deceleration) {
		animator.setDeceleration(deceleration);
	}

	public int getDuration() {
		return animator.getDuration();
	}

	public void setRepeatCount(double repeatCount) {
		animator.setRepeatCount(repeatCount);
	}

	public void setRepeatBehavior(RepeatBehavior repeatBehavior) {
		animator.setRepeatBehavior(repeatBehavior);
	}

	public long getTotalElapsedTime() {
		return animator.getTotalElapsedTime();
	}

	public void start() {
		animator.start();
	}

	public void cancel() {
		animator.cancel();
	}

	public void pause() {
		animator.pause();
	}

	public void resume() {
		animator.resume();
	}
}
