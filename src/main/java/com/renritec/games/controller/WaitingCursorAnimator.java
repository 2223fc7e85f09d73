package com.renritec.games.controller;

import com.renritec.games.view.RectangularBoardControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Animates the cursor of the board control while the user may not move, by switching between the display's waiting
 * cursors on the UI thread until stopped. Stopping gives the board back the theme's default cursor.
 */
public class WaitingCursorAnimator {

    private static final int FRAME_DURATION = 400;

    private final CursorTheme cursorTheme;
    private final RectangularBoardControl<?> boardControl;
    private final Cursor[] frames;
    private int frame = 0;
    private boolean isRunning = false;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!isRunning || boardControl.isDisposed())
                return;
            boardControl.setCursor(frames[frame]);
            frame = (frame + 1) % frames.length;
            boardControl.getDisplay().timerExec(FRAME_DURATION, this);
        }
    };

    public WaitingCursorAnimator(CursorTheme cursorTheme, RectangularBoardControl<?> boardControl) {
        this.cursorTheme = cursorTheme;
        this.boardControl = boardControl;
        this.frames = new Cursor[] { boardControl.getDisplay().getSystemCursor(SWT.CURSOR_WAIT),
                boardControl.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) };
    }

    public void start() {
        if (isRunning)
            return;
        isRunning = true;
        frame = 0;
        nextFrame.run();
    }

    public void stop() {
        isRunning = false;
        boardControl.getDisplay().timerExec(-1, nextFrame);
        if (!boardControl.isDisposed())
            boardControl.setCursor(cursorTheme.getDefaultCursor());
    }

    public boolean isRunning() {
        return isRunning;
    }

}
