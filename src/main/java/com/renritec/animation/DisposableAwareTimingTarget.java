package com.renritec.animation;

import com.renritec.utils.IDisposable;

import org.jdesktop.animation.timing.TimingTarget;

/**
 * A TimingTarget that is aware of an IDisposable. If the IDisposable is disposed of, the TimingTarget methods will 
 * not be invoked.
 */
public class DisposableAwareTimingTarget implements TimingTarget {

	private IDisposable disposable;
	
	private TimingTarget timingTarget;
	
	/**
	 * Creates a DisposableAwareTimingTarget.
	 * 
	 * @param disposable The disposable that this TimingTarget is aware of.
	 * @param timingTarget The TimingTarget for which to only respond to its events if the disposable is not disposed.
	 */
	public DisposableAwareTimingTarget(IDisposable disposable, TimingTarget timingTarget) {
		// The disposable is checked on every call rather than once, so disposal mid-animation
		// blocks all later calls, including end().
		this.disposable = disposable;
		this.timingTarget = timingTarget;
	}
	
	/**
	 * Gets the disposable that this TimingTarget is aware of.
	 * 
	 * @return The disposable.
	 */
	public IDisposable getDisposable() {
		return disposable;
	}
	
	/**
	 * Gets the TimingTarget for which to only respond to its events if the disposable is not disposed.
	 * 
	 * @return The TimingTarget.
	 */
	public TimingTarget getTimingTarget() {
		return timingTarget;
	}
	
	public void begin() {
		// After disposal nothing reaches the wrapped target through this wrapper, so a wrapped
		// PropertySetter does not write to the disposed object.
		if (!disposable.isDisposed()) {
			timingTarget.begin();
		}
	}

	public void end() {
		if (!disposable.isDisposed()) {
			timingTarget.end();
		}
	}

	public void repeat() {
		if (!disposable.isDisposed()) {
			timingTarget.repeat();
		}
	}

	public void timingEvent(float fraction) {
		if (!disposable.isDisposed()) {
			timingTarget.timingEvent(fraction);
		}
	}
}
