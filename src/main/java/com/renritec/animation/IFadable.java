package com.renritec.animation;

/**
 * Represents an entity that can fade, that is, have its transparency altered over time. 
 */
public interface IFadable {

	/**
	 * Gets the alpha transparency.
	 * 
	 * @return The alpha transparency, a value in the range [0, 1] where 0 means totally transparent (invisible) and 1 
	 * means totally opaque (non-transparent).
	 */
	float getAlpha();
	
	/**
	 * Sets the alpha transparency.
	 * 
	 * @param alpha The alpha transparency, a value in the range [0, 1] where 0 means totally transparent (invisible) and 1 
	 * means totally opaque (non-transparent).
	 */
	void setAlpha(float alpha);
}
