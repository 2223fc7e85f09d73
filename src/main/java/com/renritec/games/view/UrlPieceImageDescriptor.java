package com.renritec.games.view;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An "image descriptor" backed by a URL.
 */
public class UrlPieceImageDescriptor implements IPieceImageDescriptor {
   
   private URL url;
   
   public UrlPieceImageDescriptor(URL url) {
      this.url = url;
   }
   
   @Override
   public InputStream getPieceImageAsStream() {
      InputStream inputStream = null;
      try {
         // Every call opens a new stream, and the caller must close it.
         inputStream = url.openStream();
      } catch (IOException e) {
         // the stream could not be opened; the cause goes to the caller
         throw new RuntimeException(e);
      }
      return inputStream;
   }
   
}
