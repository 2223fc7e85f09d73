package com.renritec.games.model;

/**
 * A piece of a board game: it knows only its colour. Subclasses add the rules of their game.
 */
public abstract class Piece implements Cloneable {

	public enum PieceColor {
		WHITE, BLACK;

		public PieceColor getOppositeColor() {
			return (this == WHITE) ? BLACK : WHITE;
		}
	}

	protected PieceColor color;

	public Piece(PieceColor color) {
		this.color = color;
	}

	public PieceColor getColor() {
		return color;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof Piece)) return false;
		return color == ((Piece) object).getColor();
	}

	@Override
	public Piece clone() {
		try {
			return (Piece) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
