/*
 * Tests board animations and pointer handling on the default display, with a piece set that holds
 * only the white king image. spin runs the event loop so that display-driven work advances on the
 * test thread. The first test checks that a mover and a highlighter started again on a piece stop
 * once that piece is disposed. The second checks that a board narrower than its column count
 * handles a mouse move.
 */
package com.renritec.games.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renritec.animation.Highlighter;
import com.renritec.animation.MoveCallback;
import com.renritec.animation.Mover;
import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.graphics.Highlight;
import com.renritec.utils.IDisposable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Needs a display, as the board does. */
public class BoardTest {

    private final Display display = Display.getDefault();

    private PieceSet<ChessPieceType> pieceSet() throws Exception {
        // The image path is relative to the working directory.
        return new PieceSet<ChessPieceType>(Collections.<ChessPieceType, IPieceImageDescriptor>singletonMap(ChessPieceType.WHITE_KING,
                new UrlPieceImageDescriptor(new File("rsc/pieceSets/dejaVu/whiteKing.png").toURI().toURL())));
    }

    /** Runs the event loop for the given time, or until the condition holds. */
    private void spin(long millis, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // readAndDispatch returns false when nothing was waiting, so the loop sleeps 5 ms instead
        // of busy looping; the condition ends it early.
        while (System.currentTimeMillis() < end && !until.getAsBoolean()) {
            if (!display.readAndDispatch()) Thread.sleep(5);
        }
    }

    private void spin(long millis) throws InterruptedException {
        spin(millis, () -> false);
    }

    @Test
    public void animationsRunAgainStopWhenTheirPieceIsDisposed() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<String>();
        BoardPiece<ChessPieceType> piece = new BoardPiece<ChessPieceType>(display, ChessPieceType.WHITE_KING, pieceSet(), 40, new Point(0, 0));
        Mover mover = new Mover(display, piece, new Point(80, 80), 200, new MoveCallback() {
            public void movableDisposed(Mover mover, IDisposable disposable) {
                events.add("disposed");
            }

            public void ended(Mover mover) {
                events.add("ended");
            }
        });
        mover.move();
        // Waits up to 5 s for the first run to end.
        spin(5000, () -> events.contains("ended"));
        // The second run is cut off by disposal after about 50 ms, so only "disposed" may follow
        // "ended".
        mover.move();
        spin(50);
        piece.dispose();
        spin(400);
        assertEquals("[ended, disposed]", events.toString());

        BoardPiece<ChessPieceType> highlighted = new BoardPiece<ChessPieceType>(display, ChessPieceType.WHITE_KING, pieceSet(), 40, new Point(0, 0));
        Highlighter highlighter = new Highlighter(display, highlighted, new Highlight(new RGB(0, 0, 255), 1f, 0.1f), 400);
        highlighter.highlight();
        // Waits for the first highlight to reach full intensity.
        spin(5000, () -> highlighted.getHighlightIntensity() == 1f);
        highlighter.highlight();
        spin(100);
        highlighted.dispose();
        // The intensity at disposal must stay the same for 500 ms and be below 1, so the second
        // run started and then stopped.
        float intensity = highlighted.getHighlightIntensity();
        spin(500);
        assertEquals(intensity, highlighted.getHighlightIntensity(), 0f);
        assertTrue(intensity < 1f);
    }

    @Test
    public void aNarrowBoardTakesPointerMoves() throws Exception {
        Shell shell = new Shell(display);
        RectangularBoardControl<ChessPieceType> board = new RectangularBoardControl<ChessPieceType>(shell, 8, 8, pieceSet());
        // At 4 pixels for 8 columns, each column is half a pixel wide; the test passes if the
        // event throws nothing.
        board.setSize(4, 400);
        Event event = new Event();
        event.x = 2;
        event.y = 300;
        board.notifyListeners(SWT.MouseMove, event);
        shell.dispose();
    }
}
