/*
 * Pairs a sound file with its duration and its leading and trailing silence, in the milliseconds
 * SoundPlayer schedules with. SoundPlayer shifts start or end times by these silences so the
 * audible part lands on the requested time. Both silences default to zero.
 */
package com.renritec.utils;

import java.io.File;

public class SoundFile {
    private File file;
    private long duration;
    private long startSilence = 0;
    private long endSilence = 0;

    public SoundFile(File file, long duration) {
        this.file = file;
        this.duration = duration;
    }

    public SoundFile(File file, long duration, long startSilence, long endSilence) {
        this(file, duration);
        this.startSilence = startSilence;
        this.endSilence = endSilence;
    }

    public File getFile() {
        return file;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartSilence() {
        return startSilence;
    }

    public long getEndSilence() {
        return endSilence;
    }
}
