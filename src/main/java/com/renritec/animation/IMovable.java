package com.renritec.animation;

import org.eclipse.swt.graphics.Point;

/**
 * Represents an entity that can be moved over time. 
 */
public interface IMovable {

	/**
	 * Gets the location of the top-left coordinate of the entity relative to the top-left coordinate of the parent 
	 * coordinate system, usually its parent entity.
	 * 
	 * @return The location.
	 */
	Point getLocation();
	
	/**
	 * Sets the location of the top-left coordinate of the entity relative to the top-left coordinate of the parent 
	 * coordinate system, usually its parent entity.
	 * 
	 * @param location The location.
	 */
	void setLocation(Point location);
}
