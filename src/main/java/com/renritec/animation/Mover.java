package com.renritec.animation;

import com.renritec.utils.IDisposable;
import com.renritec.utils.IDisposeListener;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.Interpolator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * A Mover object can animate the location of an IMovable.
 */
public class Mover {

	/**
	 * A single shared instance, so every Mover uses the same interpolator object.
	 */
	private static Interpolator DEFAULT_INTERPOLATOR = CompressedSpringInterpolator.getInstance();
	
	private IMovable movable;
	
	private Point startLocation;
	
	private Point endLocation;
	
	private MoveCallback moveCallback;
	
	private boolean moving = false;
	
	private boolean paused = false;
	
	private boolean aboutToEnd = false;
	
	private SwtAnimator animator;
	
	private IDisposeListener disposeListener;
	
	private boolean isMovableDisposed = false;
	
	/**
	 * Creates a Mover.
	 * 
	 * @param display The display for which this mover operates.
	 * @param movable IMovable The IMovable to move.
	 * @param endLocation The end location of the movement.
	 * @param duration The duration, in milliseconds, of the movement.
	 * @param moveCallback A callback that is invoked at the start of the movement, after every iteration of the 
	 * movement, before the end of the movement, upon disposal, and when the movement ends. Can be null.
	 */
	public Mover(Display display, final IMovable movable, Point endLocation, int duration, MoveCallback moveCallback) {
		this.movable = movable;
		this.endLocation = endLocation;
		// A do-nothing callback replaces a null argument, so no call below needs a null check.
		this.moveCallback = (moveCallback != null) ? moveCallback : new MoveCallback();
		// Create a property setter that acts as a timing target, which has its property gradually changed by the animator 
		PropertySetter propertySetter = new PropertySetter(movable, "location", new SwtPointEvaluator(), endLocation);
		animator = new SwtAnimator(display, duration, propertySetter);
		// If the movable is disposable, register with it so we can stop moving if it is disposed while moving
		if (movable instanceof IDisposable) {
			// Create a disposal listener that will be invoked in case the movable is disposed while animating 
			disposeListener = new IDisposeListener() {
				
				public void disposed(IDisposable disposable) {
					// Recorded so that a later resume() does not end a movement whose movable is
					// gone.
					isMovableDisposed = true;
					// Cancelling comes first, so no further location is set on the disposed
					// movable by the time the callback hears of it.
					animator.cancel();
					Mover.this.moveCallback.movableDisposed(Mover.this, disposable);
				}
			};
			((IDisposable)movable).addDisposeListener(disposeListener);
		}
		// Register a timing target bridge with the animator to invoke the method callbacks
		animator.addTarget(new TimingTargetAdapter() {
			public void begin() {
				Mover.this.moveCallback.started(Mover.this);
			}
			
			public void end() {
				// Set before the callback, so a pause() made from aboutToEnd sees that the
				// animation is over and skips animator.pause().
				aboutToEnd = true;
				Mover.this.moveCallback.aboutToEnd(Mover.this);
				// While paused, ending is deferred until resume().
				if (!paused) {
					endMovement();
				}
			}
			
			public void timingEvent(float fraction) {
				Mover.this.moveCallback.moved(Mover.this);
			}
		});
		// This also shapes the PropertySetter, because the animator remaps each fraction before it
		// reaches any target.
		animator.setInterpolator(DEFAULT_INTERPOLATOR);
	}
	
	/**
	 * Creates a TimingTarget for moving an IMovable.
	 * 
	 * @param movable The movable to move.
	 * @param endLocation The end location of the movement.
	 * 
	 * @return The TimingTarget that can be added to an Animator for moving. 
	 */
	public static TimingTarget createTimingTarget(IMovable movable, Point endLocation) {
		// Create a property setter that acts as a timing target, which has its property gradually changed by the animator 
		PropertySetter propertySetter = new PropertySetter(movable, "location", new SwtPointEvaluator(), endLocation);
		// The interpolator travels with the target, because the Animator this target is added to
		// is not configured here.
		TimingTarget timingTarget = new InterpolatorTimingTarget(DEFAULT_INTERPOLATOR, propertySetter);
		// If the movable is disposable, wrap the timing target with a timing target that checks if the movable is disposed
		if (movable instanceof IDisposable) {
			timingTarget = new DisposableAwareTimingTarget((IDisposable)movable, timingTarget);
		}
		return timingTarget;
	}
	
	/**
	 * Gets the start location of the movable.
	 * 
	 * @return If moving, the start location of the movement; otherwise the current location of the movable.
	 */
	public Point getStartLocation() {
		// startLocation is null outside a movement, so the live location is returned instead.
		return moving ? startLocation : movable.getLocation();
	}
	
	/**
	 * Gets the end location of the Mover.
	 * 
	 * @return The end location of the Mover.
	 */
	public Point getEndLocation() {
		return endLocation;
	}
	
	/**
	 * Gets the current location of the movable.
	 * 
	 * @return The current location of the movable.
	 */
	public Point getCurrentLocation() {
		if (!moving) {
			throw new IllegalStateException("Mover is not moving.");
		}
		
		return movable.getLocation();
	}
	
	/**
	 * Gets the duration of the movement, in milliseconds.
	 * 
	 * @return The duration, in milliseconds.
	 */
	public int getDuration() {
		return animator.getDuration();
	}
	
	/**
	 * Gets the elapsed time while moving.
	 * 
	 * @return The elapsed time, in milliseconds.
	 */
	public int getElapsedTime() {
		if (!moving) {
			throw new IllegalStateException("Mover is not moving.");
		}
		if (paused) {
			throw new IllegalStateException("Mover is paused.");
		}
		
		return (int)animator.getTotalElapsedTime();
	}
	
	/**
	 * Gets the remaining time while moving.
	 * 
	 * @return The remaining time, in milliseconds.
	 */
	public int getRemainingTime() {
		if (!moving) {
			throw new IllegalStateException("Mover is not moving.");
		}
		if (paused) {
			throw new IllegalStateException("Mover is paused.");
		}
		
		// Both times are plain milliseconds and ignore the interpolator: a duration of 1000 with
		// 300 elapsed gives 700.
		return getDuration() - getElapsedTime();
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
	 * Moves the movable.
	 */
	public void move() {
		if (moving) {
			throw new IllegalStateException("Mover is already moving.");
		}
		
		// Registered again on each movement, because endMovement() un-registers the listener.
		if (movable instanceof IDisposable) {
			((IDisposable)movable).addDisposeListener(disposeListener);
		}
		animator.start();
		startLocation = movable.getLocation();
		// Set only after start() returns, so a failure in start() leaves the Mover not moving.
		moving = true;
	}
	
	/**
	 * Pauses the movement; the Mover will pause until resumed, at which point the Mover will move to the end position.
	 */
	public void pause() {
		if (!moving) {
			throw new IllegalStateException("Mover is not moving.");
		}
		
		if (!paused) {
			// Once the animation has finished, only the flag is set; the deferred endMovement()
			// then runs in resume().
			if (!aboutToEnd) {
				animator.pause();
			}
			paused = true;
		}
	}
	
	/**
	 * Resumes a paused movement, which will cause to the Mover to move to its end location.
	 */
	public void resume() {
		if (!moving) {
			throw new IllegalStateException("Mover is not moving.");
		}
		
		if (paused) {
			if (!aboutToEnd) {
				animator.resume();
			}
			else if (!isMovableDisposed) {
				endMovement();
			}
			paused = false;
		}
	}
	
	private void endMovement() {
		// All state is reset before the callback, so ended() observes a Mover that is no longer
		// moving.
		moving = false;
		paused = false;
		aboutToEnd = false;
		startLocation = null;
		// A disposal listener is only interested in being notified of disposals while Moving, 
		// not after moving is complete, so un-register
		if (movable instanceof IDisposable) {
			((IDisposable)movable).removeDisposeListener(disposeListener);
		}
		moveCallback.ended(Mover.this);
	}
}
