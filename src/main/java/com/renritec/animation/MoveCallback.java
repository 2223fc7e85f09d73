package com.renritec.animation;

import com.renritec.utils.IDisposable;

/**
 * A Callback that is invoked at specific points of a Mover's life cycle.
 */
public class MoveCallback {
	
	/**
	 * Mover calls started once, moved on every timing event, and aboutToEnd when the animation
	 * finishes. It calls ended at that point or, if paused, on resume.
	 */
	private Runnable endMoveCallback;

	/**
	 * Creates a MoveCallback. 
	 */
	public MoveCallback() {
		// Do nothing because subclass will implement methods
	}
	
	/**
	 * Creates a MoveCallback.
	 * 
	 * @param endMoveCallback A runnable to invoke when the movement is complete. 
	 */
	public MoveCallback(Runnable endMoveCallback) {	
		// A null runnable is allowed; ended() then does nothing.
		this.endMoveCallback = endMoveCallback;
	}
	
	/**
	 * The implementing class can add code to execute when the movement commences. 
	 * 
	 * @param mover The Mover that is moving.
	 */
	public void started(Mover mover) {
		// empty method to be implemented by subclass
	}
	
	/**
	 * The implementing class can add code to execute when the movable is disposed while the Mover is moving.
	 * 
	 * @param mover The Mover that is moving.
	 * @param disposable The disposable.
	 */
	public void movableDisposed(Mover mover, IDisposable disposable) {
		// empty method to be implemented by subclass
	}
	
	/**
	 * The implementing class can add code to execute every time the Mover has been moved.
	 * 
	 * @param mover The Mover that is moving.
	 */
	public void moved(Mover mover) {
		// empty method to be implemented by subclass
	}
	
	/**
	 * The implementing class can add code to execute before the Mover is about to end.
	 * 
	 * @param mover The Mover that is moving.
	 */
	public void aboutToEnd(Mover mover) {
		// empty method to be implemented by subclass
	}
	
	/**
	 * The implementing class can add code to execute when the movement is complete. 
	 * 
	 * @param mover The Mover that is moving.
	 */
	public void ended(Mover mover) {
		// The no-argument constructor leaves this null. A subclass that overrides ended() skips
		// the runnable unless it calls super.ended().
		if(endMoveCallback != null) {
			endMoveCallback.run();
		}
	}
}
