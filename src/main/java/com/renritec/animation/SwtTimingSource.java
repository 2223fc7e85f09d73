package com.renritec.animation;

import org.eclipse.swt.widgets.Display;
import org.jdesktop.animation.timing.TimingSource;

/**
 * SWT implementation of {@link TimingSource}.
 */
public class SwtTimingSource extends TimingSource {

	private Display display;
	
	private int startDelay = 0;
	
	/**
	 * Defaults are a first pulse immediately, then one every 20 ms. The constructors keep these
	 * defaults when given negative values.
	 */
	private int resolution = 20;
	
	/**
	 * Non-null exactly while running. isRunning() reads it without the lock, hence volatile.
	 */
	private volatile Tick nextTick = null;
	
	/**
	 * Creates a TimingSource with the specified display. Recurring timing pulses happen every so often, using the 
	 * default resolution.
	 * 
	 * @param display Display for this timing source
	 */
	public SwtTimingSource(Display display) {
		if (display == null) {
			throw new IllegalArgumentException("Error! Display cannot be null.");
		}
		this.display = display;
	}
	
	/**
	 * Creates a TimingSource with specified resolution. Recurring pulses happen every <i>resolution</i> 
	 * milliseconds.
	 * 
	 * @param display Display for this timing source.
	 * @param resolution Resolution in milliseconds, greater than or equal to 0.
	 */
	public SwtTimingSource(Display display, int resolution) {
		if (display == null) {
			throw new IllegalArgumentException("Error! Display cannot be null.");
		}
		this.display = display;
		if (resolution >= 0) {
			this.resolution = resolution;
		}
	}
	
	/**
	 * Creates a TimingSource with specified start delay and resolution. The TimingSource will first pulse in 
	 * <i>startDelay</i> milliseconds. Recurring pulses after the first happen every <i>resolution</i> milliseconds.
	 * 
	 * @param display Display for this timing source.
	 * @param startDelay Start delay in milliseconds, greater than or equal to 0.
	 * @param resolution Resolution in milliseconds, greater than or equal to 0.
	 */
	public SwtTimingSource(Display display, int startDelay, int resolution) {
		if (display == null) {
			throw new IllegalArgumentException("Error! Display cannot be null.");
		}
		this.display = display;
		if (startDelay >= 0) {
			this.startDelay = startDelay;
		}
		if (resolution >= 0) {
			this.resolution = resolution;
		}
	}
	
	public void setStartDelay(int startDelay) {
		checkIsNotRunning();
		this.startDelay = startDelay;
	}
	
	public void setResolution(int resolution) {
		checkIsNotRunning();
		this.resolution = resolution;
	}

	public void start() {
		checkIsNotRunning();
		// SWT allows timerExec only on the display's UI thread, so other threads hand the start
		// over with syncExec and wait for it.
		if (Display.getCurrent() != display) {
			display.syncExec(new Runnable() {
				public void run() {
					doStart();
				}
			});
		}
		else {
			doStart();
		}
	}
	
	public synchronized void stop() {
		if (nextTick != null) {
			nextTick.cancel();
			nextTick = null;
		}
	}
	
	public boolean isRunning() {
		if (nextTick != null) {
			return true;
		}
		return false;
	}
	
	private void checkIsNotRunning() {
		if (isRunning()) {
			throw new IllegalStateException("Cannot perform this operation while TimingSource is running.");
		}
	}
	
	private void doStart() {
		long expectedStartTime = (System.nanoTime() / 1000000) + startDelay;
		nextTick = new Tick(expectedStartTime);
		display.timerExec(startDelay, nextTick);
	}
	
	/**
	 * Interval Runnable. Calls timingEvent() and schedules its successor.
	 */
	private class Tick implements Runnable {

		private long expectedTime;
		
		private volatile boolean cancel = false;
		
		public Tick(long expectedTime) {
			this.expectedTime = expectedTime;
		}
		
		public void cancel() {
			cancel = true;
		}

		public void run() {
			// Shares the lock with stop(), so a stop() from another thread waits for this tick to
			// finish and then cancels its successor.
			synchronized(SwtTimingSource.this) {
				if (!cancel) {
					timingEvent();
					// Checked again because timingEvent() may stop this source, for example when
					// the animation ends, and no successor may be scheduled then.
					if (!cancel) {
						int delay;
						// If resolution is 0, just set the Runnable to run ASAP
						if (resolution == 0) {
							delay = 0;
							// The expected time is not read when resolution is 0.
							nextTick = new Tick(0);
						}
						// Otherwise, schedule Runnable to be the first multiple of the interval
						// after the current time
						else {
							long currentTime = System.nanoTime() / 1000000;
							// Keeps ticks on the grid expectedTime + n * resolution. With
							// resolution 20 and expected time 100, running at 107 waits 13 and
							// running at 145 waits 15, landing on 120 and 160.
							delay = (currentTime < expectedTime) ? 
									(int)(expectedTime - currentTime) + resolution :
										resolution - ((int)(currentTime - expectedTime) % resolution);
							long newExpectedTime = currentTime + delay;
							nextTick = new Tick(newExpectedTime);
						}
						display.timerExec(delay, nextTick);
					}
				}
			}
		}
	}
}
