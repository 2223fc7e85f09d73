/*
 * Fans each Mover life-cycle event out to two MoveCallbacks, always invoking the first before the
 * second with the same arguments, so two listeners can share the one callback a Mover holds.
 */
package com.renritec.animation;

import com.renritec.utils.IDisposable;

/**
 * A MoveCallback that aggregates two MoveCallbacks.
 */
public class CompositeMoveCallback extends MoveCallback {

	private MoveCallback moveCallback1;
	
	private MoveCallback moveCallback2;
	
	/**
	 * Creates a CompositeMoveCallback that will invoke the specified MoveCallbacks.
	 * 
	 * @param moveCallback1
	 * @param moveCallback2
	 */
	public CompositeMoveCallback(MoveCallback moveCallback1, MoveCallback moveCallback2) {
		this.moveCallback1 = moveCallback1;
		this.moveCallback2 = moveCallback2;
	}
	
	public void started(Mover mover) {
		moveCallback1.started(mover);
		moveCallback2.started(mover);
	}
	
	public void movableDisposed(Mover mover, IDisposable disposable) {
		moveCallback1.movableDisposed(mover, disposable);
		moveCallback2.movableDisposed(mover, disposable);
	}
	
	public void moved(Mover mover) {
		moveCallback1.moved(mover);
		moveCallback2.moved(mover);
	}
	
	public void aboutToEnd(Mover mover) {
		moveCallback1.aboutToEnd(mover);
		moveCallback2.aboutToEnd(mover);
	}
	
	/**
	 * Overriding ended without calling super means no end Runnable runs here, only the two
	 * delegates; if the first throws, the second is skipped.
	 */
	public void ended(Mover mover) {
		moveCallback1.ended(mover);
		moveCallback2.ended(mover);
	}
}
