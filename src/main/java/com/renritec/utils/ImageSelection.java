/*
 * Wraps one image as AWT clipboard content that offers only the image flavor; getTransferData
 * hands back the very image given to the constructor and refuses any other flavor with
 * UnsupportedFlavorException.
 */
package com.renritec.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Hands an image to the AWT clipboard.
 */
public class ImageSelection implements Transferable {

    private BufferedImage image;

    public ImageSelection(BufferedImage image) {
        this.image = image;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array on each call, so a caller that changes it cannot alter what later calls
        // report.
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Goes through isDataFlavorSupported so the flavors accepted here always agree with that
        // check.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return image;
    }
}
