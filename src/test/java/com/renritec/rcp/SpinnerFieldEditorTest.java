/*
 * Creates a spinner field editor on a shell on the default display, and checks that a minimum of
 * 150 is reported back as set.
 */
package com.renritec.rcp;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Needs a display. */
public class SpinnerFieldEditorTest {

    @Test
    public void aMinimumAboveTheMaximumIsTaken() {
        Shell shell = new Shell(Display.getDefault());
        SpinnerFieldEditor editor = new SpinnerFieldEditor("size", "Size:", shell);
        editor.setMinValue(150);
        assertEquals(150, editor.getMinValue());
        // Not reached when the assertion fails, so the shell then stays undisposed.
        shell.dispose();
    }
}
