/*
 * Tests three chess clocks by starting them, pressing them to end turns, and reading the remaining
 * milliseconds; SLACK allows for sleeps and scheduling.
 */
package com.renritec.games.model.playing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClockTest {

    /** Time that a short sleep may take beyond its request. */
    private static final long SLACK = 400;

    @Test
    public void fischerClockAddsTheIncrementToTheMover() throws Exception {
        FischerClock clock = new FischerClock(1, 10);
        clock.start();
        Thread.sleep(100);
        clock.press();
        long whiteTime = clock.getClockTime().getWhiteTime();
        // White started with 60 000 ms, used at least 100, and gained 10 000, so at most 69 900
        // remain.
        assertTrue(whiteTime > 70_000 - SLACK && whiteTime <= 70_000 - 100);
        assertEquals(60_000, clock.getClockTime().getBlackTime(), SLACK);
    }

    @Test
    public void movesPerTimeClockAddsTheTimeAfterTheNthMove() throws Exception {
        // After the first two presses, one move each, White still has 60 000. White's second move
        // adds 60 000 for 120 000, and Black's second move does the same.
        MovesPerTimeClock clock = new MovesPerTimeClock(2, 1);
        clock.start();
        clock.press();
        clock.press();
        assertEquals(60_000, clock.getClockTime().getWhiteTime(), SLACK);
        clock.press();
        assertEquals(120_000, clock.getClockTime().getWhiteTime(), SLACK);
        clock.press();
        assertEquals(120_000, clock.getClockTime().getBlackTime(), SLACK);
    }

    @Test
    public void timePerMoveClockResetsOnPressAndFlagFalls() throws Exception {
        TimePerMoveClock clock = new TimePerMoveClock(1);
        clock.start();
        Thread.sleep(300);
        // 300 ms used of 1000 leaves at most 700.
        assertTrue(clock.getCurrentPlayerTime() <= 700);
        clock.press();
        // A press gives back the full second exactly, with no slack.
        assertEquals(1000, clock.getClockTime().getWhiteTime());
        assertFalse(clock.isFlagFallen());
        Thread.sleep(1100);
        // After 1100 ms the 1000 ms of the side to move have run out.
        assertTrue(clock.isFlagFallen());
    }
}
