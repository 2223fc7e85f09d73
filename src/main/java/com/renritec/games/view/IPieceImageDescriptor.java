package com.renritec.games.view;

import java.io.InputStream;

/**
 * A descriptor that contains the image for a piece.
 */
public interface IPieceImageDescriptor {

   /**
    * The image as stream. It's up to the caller to close this stream when done.
    */
   public InputStream getPieceImageAsStream();

}
