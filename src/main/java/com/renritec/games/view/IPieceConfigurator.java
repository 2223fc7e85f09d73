package com.renritec.games.view;

/**
 * A configuration to be applied to a piece. This configuration is applied to each piece when it is
 * (re-)created.
 * 
 * @param <P> an enumeration for the set of pieces to render
 */
public interface IPieceConfigurator<P extends IPieceType> {
   
   /**
    * This runs for every piece each time it is (re-)created, so settings applied here must not
    * rely on surviving a re-creation.
    */
   public void configure(BoardPiece<P> piece);
   
}
