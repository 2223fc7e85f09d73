package com.renritec.games.model.playing;

import com.renritec.games.model.Move;
import com.renritec.games.model.Piece.PieceColor;

/**
 * Intended for players when making moves or offering draw/resigning.
 */
public interface IGameProxy {

	void makeMove(Move move);

	/**
	 * Offers and resignations name the side; acceptance carries no color.
	 */
	void makeDrawOffer(PieceColor fromColor);

	void communicateDrawAcceptance();

	void communicateResignation(PieceColor fromColor);

}
