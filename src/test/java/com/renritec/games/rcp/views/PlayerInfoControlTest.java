/*
 * Checks that the SWT image made from a player's icon is disposed along with the shell that holds
 * the control.
 */
package com.renritec.games.rcp.views;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Needs a display. */
public class PlayerInfoControlTest {

    /**
     * Searches the widget tree depth first and returns the first image shown by a label, or null.
     */
    private static Image findImage(Composite composite) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Label && ((Label) child).getImage() != null) return ((Label) child).getImage();
            // A composite that holds an image is searched twice, and the second search returns the
            // same image.
            if (child instanceof Composite && findImage((Composite) child) != null) return findImage((Composite) child);
        }
        return null;
    }

    @Test
    public void theIconImageGoesWithThePanel() {
        Shell shell = new Shell(Display.getDefault());
        PlayerInfoControl control = new PlayerInfoControl(shell, true);
        control.setPlayerIconImage(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB));
        Image icon = findImage(control);
        shell.dispose();
        // A null icon would end the test with a NullPointerException here.
        assertTrue(icon.isDisposed());
    }
}
