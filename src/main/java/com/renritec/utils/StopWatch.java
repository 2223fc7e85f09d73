package com.renritec.utils;

/**
 * A simple stopwatch utility.
 */
public class StopWatch {
    private boolean on = false;
    private long startTime;
    private long time = 0;
    private int nRuns = 0;

    /**
     * Turns on the stopwatch.
     */
    public void on() {
        // on and off must strictly alternate; each completed pair counts as one run.
        if (on) {
            throw new IllegalStateException("Error! The stopwatch is already on.");
        }
        startTime = System.currentTimeMillis();
        on = true;
    }

    /**
     * Turns off the stopwatch, adding the time since the on call to the total.
     */
    public void off() {
        if (!on) {
            throw new IllegalStateException("Error! The stopwatch is not on.");
        }
        // Totals add up across runs. This uses wall-clock time, so clock changes during a run skew
        // the total.
        time += System.currentTimeMillis() - startTime;
        nRuns++;
        on = false;
    }

    /**
     * @return The total time on the stopwatch times.
     */
    public long getTotalTime() {
        return time;
    }

    /**
     * @return The number of times the stopwatch has been run.
     */
    public int getNRuns() {
        return nRuns;
    }

    /**
     * @return The average of the stopwatch times.
     */
    public double getAverageTime() {
        // With no completed runs this is 0/0, which gives NaN.
        return (double) time / (double) nRuns;
    }

    /**
     * Resets the stopwatch, clearing all run info.
     */
    public void reset() {
        if (on) {
            throw new IllegalStateException("Error! Cannot reset the stopwatch while it is on.");
        }
        time = 0;
        nRuns = 0;
    }
}
