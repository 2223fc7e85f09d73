package com.renritec.animation;

import com.renritec.utils.IDisposable;

/**
 * A FadeCallback that aggregates two FadeCallbacks.
 */
public class CompositeFadeCallback extends FadeCallback {

	private FadeCallback fadeCallback1;
	
	private FadeCallback fadeCallback2;
	
	/**
	 * Creates a CompositeFadeCallback that will invoke the specified FadeCallbacks.
	 * 
	 * @param fadeCallback1
	 * @param fadeCallback2
	 */
	public CompositeFadeCallback(FadeCallback fadeCallback1, FadeCallback fadeCallback2) {
		// Neither callback may be null, since every event calls both without a check.
		this.fadeCallback1 = fadeCallback1;
		this.fadeCallback2 = fadeCallback2;
	}
	
	public void started() {
		// The first callback always runs before the second. If the first throws, the second is
		// skipped.
		fadeCallback1.started();
		fadeCallback2.started();
	}
	
	public void fadableDisposed(IDisposable disposable) {
		fadeCallback1.fadableDisposed(disposable);
		fadeCallback2.fadableDisposed(disposable);
	}
	
	public void ended() {
		fadeCallback1.ended();
		fadeCallback2.ended();
	}
}
