package com.renritec.animation;

import com.renritec.graphics.Highlight;

/**
 * Represents an entity that can be highlighted, that is, have its appearance temporarily altered to subtly convey a 
 * change.
 */
public interface IHighlightable {

	/**
	 * Gets the highlight.
	 * 
	 * @return The highlight.
	 */
	Highlight getHighlight();
	
	/**
	 * Sets the highlight.
	 * 
	 * @param highlight The highlight.
	 */
	void setHighlight(Highlight highlight);
	
	/**
	 * Gets the highlight intensity.
	 * 
	 * @return The highlight intensity, a value in the range [0, 1].
	 */
	float getHighlightIntensity();
	
	/**
	 * Sets the highlight intensity.
	 * 
	 * @param highlightIntensity The highlight intensity, a value in the range [0, 1].
	 */
	void setHighlightIntensity(float highlightIntensity);
}
