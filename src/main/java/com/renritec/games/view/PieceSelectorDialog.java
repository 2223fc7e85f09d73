/*
 * Shows a dialog with one push button per candidate piece, laid out in a single row. Each button
 * shows the piece image loaded from the board control's piece set, scaled to a square of pieceSize
 * pixels. Clicking a button stores that piece and disposes the dialog. getPiece opens the dialog,
 * runs its event loop and then returns whatever piece was stored.
 */
package com.renritec.games.view;

import com.renritec.swt.CenteredDialog;
import com.renritec.utils.ImageUtils;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;

/**
 * A dialog that shows a set of selectable pieces.
 */
public class PieceSelectorDialog<P extends IPieceType> extends CenteredDialog {

   private RectangularBoardControl<P> boardControl;
   private P[] selectionPieces;
   private int pieceSize;

   /**
    * Stays null until a button is clicked, so getPiece returns null if the loop ends without a
    * choice.
    */
   private P selectedPiece;

   public PieceSelectorDialog(RectangularBoardControl<P> boardControl, P[] selectionPieces,
      int pieceSize) {
      super(boardControl.getShell(), false);
      this.boardControl = boardControl;
      this.selectionPieces = selectionPieces;
      this.pieceSize = pieceSize;
   }

   /**
    * Warning! This is a blocking call.
    */
   public P getPiece() {
      openAndRunLoop();
      return selectedPiece;
   }

   @Override
   protected void createWidgets() {
      // One equal-width column per piece puts every button in the same row; three pieces give a
      // three-column grid.
      dialog.setLayout(new GridLayout(selectionPieces.length, true));

      final PieceSet<P> pieceSet = boardControl.getPieceSet();
      for (final P selectionPiece : selectionPieces) {
         Button button = new Button(dialog, SWT.PUSH);
         BufferedImage awtImage = pieceSet.loadPieceImage(selectionPiece);
         awtImage = ImageUtils.fastAndGoodScale(awtImage, pieceSize, pieceSize);
         final ImageData imageData = ImageUtils.convertToSwt(awtImage);
         // The SWT image holds native resources that garbage collection does not free, so the
         // dispose listener below releases it together with its button.
         final Image image = new Image(dialog.getDisplay(), imageData);
         button.setImage(image);
         button.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
               image.dispose();
            }
         });
         GridData gridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
         button.setLayoutData(gridData);
         button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
               // Stored before dispose() so that it is already set when the event loop in getPiece
               // ends and the method returns it.
               selectedPiece = selectionPiece;
               dispose();
            }
         });
      }
   }

}
