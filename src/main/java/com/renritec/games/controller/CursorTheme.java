package com.renritec.games.controller;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * The cursors of the board control, one for each situation the {@link GameController} tells apart. This theme hands out
 * the display's system cursors.
 */
public class CursorTheme {

    private final Display display;

    public CursorTheme(Display display) {
        this.display = display;
    }

    /**
     * Releases the graphics of the theme. System cursors belong to the display, so there is nothing to release here.
     */
    public void dispose() {
    }

    public Cursor getDefaultCursor() {
        return display.getSystemCursor(SWT.CURSOR_ARROW);
    }

    public Cursor getOwnPieceHoverCursor() {
        return display.getSystemCursor(SWT.CURSOR_HAND);
    }

    public Cursor getEnemyPieceHoverCursor() {
        return display.getSystemCursor(SWT.CURSOR_CROSS);
    }

    public Cursor getPieceGrabCursor() {
        return display.getSystemCursor(SWT.CURSOR_SIZEALL);
    }

    public Cursor getDestinationSquareCursor() {
        return display.getSystemCursor(SWT.CURSOR_UPARROW);
    }

    public Cursor getForbiddenCursor() {
        return display.getSystemCursor(SWT.CURSOR_NO);
    }

    public Cursor getGameOverCursor() {
        return display.getSystemCursor(SWT.CURSOR_ARROW);
    }

}
