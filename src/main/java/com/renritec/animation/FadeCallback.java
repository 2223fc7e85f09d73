package com.renritec.animation;

import com.renritec.utils.IDisposable;

/**
 * A Callback that is invoked at specific points of a Fader's life cycle.
 */
public class FadeCallback {
	
	private Runnable endFadeCallback;

	/**
	 * Creates a FadeCallback. 
	 */
	public FadeCallback() {
		// Do nothing because subclass will implement methods
	}
	
	/**
	 * Creates a FadeCallback.
	 * 
	 * @param endFadeCallback A runnable to invoke when the fading is complete. 
	 */
	public FadeCallback(Runnable endFadeCallback) {	
		// A null runnable is allowed; ended() then does nothing.
		this.endFadeCallback = endFadeCallback;
	}
	
	/**
	 * The implementing class can add code to execute when the fading commences. 
	 */
	public void started() {
		// empty method to be implemented by subclass
	}
	
	/**
	 * The implementing class can add code to execute when the fadable is disposed while the Fader is fading.
	 * 
	 * @param disposable The disposable.
	 */
	public void fadableDisposed(IDisposable disposable) {
		// empty method to be implemented by subclass
	}

	/**
	 * The implementing class can add code to execute when the fading is complete. 
	 */
	public void ended() {
		// The no-argument constructor leaves this null. A subclass that overrides ended() skips
		// the runnable unless it calls super.ended().
		if(endFadeCallback != null) {
			endFadeCallback.run();
		}
	}
}
