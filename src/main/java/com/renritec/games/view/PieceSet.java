package com.renritec.games.view;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A set of {@link BoardPiece}s for a specific view.
 */
public class PieceSet<P extends IPieceType> {
   
   private Map<P, IPieceImageDescriptor> pieceImages = new HashMap<P, IPieceImageDescriptor>();
   
   /**
    * Creates a new board piece set.
    * 
    * @param pieceImages behind each board piece
    */
   public PieceSet(Map<P, IPieceImageDescriptor> pieceImages) {
      // The caller's map is kept, not copied, so later changes to it show up in this set.
      this.pieceImages = pieceImages;
   }
   
   public IPieceImageDescriptor getPieceImageDescriptor(P piece) {
      // This is null when the piece has no entry in the map.
      return pieceImages.get(piece);
   }

   public BufferedImage loadPieceImage(P piece) {
      BufferedImage image = null;
      IPieceImageDescriptor imageDescriptor = getPieceImageDescriptor(piece);
      InputStream imageStream = imageDescriptor.getPieceImageAsStream();
      try {
         // ImageIO.read returns null, rather than throwing, when no installed reader recognises
         // the data.
         image = ImageIO.read(imageStream);
      } catch (IOException e){
         //TODO: should wrap into a more specific exception type
         throw new RuntimeException(e);
      } finally {
         // The stream is closed even when decoding fails, because this method owns the stream it
         // obtained.
         try {
            imageStream.close();
         } catch (IOException e){
            //eat it as there's nothing we can do about it
         }
      }
      return image;
   }

}
