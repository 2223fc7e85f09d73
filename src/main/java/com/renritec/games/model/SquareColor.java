/*
 * Two square colors, each constant returning the other from getOppositeColor.
 */
package com.renritec.games.model;

public enum SquareColor {

	DARK {
		@Override
		public SquareColor getOppositeColor() {
			return LIGHT;
		}
	}, LIGHT {
		@Override
		public SquareColor getOppositeColor() {
			return DARK;
		}
	};

	public abstract SquareColor getOppositeColor();

}
