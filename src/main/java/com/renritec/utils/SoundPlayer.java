/*
 * Plays sound files on a scheduled thread pool and hands every failure to the IExceptionHandler.
 * Each one-shot play opens its own line, decodes the file to 16-bit signed little-endian PCM and
 * streams it to the end. SoundFile variants shift the start time by the file's silences. A loop
 * opens one line when it is created, then a pool thread rereads the file until cancel.
 * soundLoopers, guarded by its own lock, lets setMuted reach live loops and lets dispose cancel
 * them.
 */
package com.renritec.utils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.apache.commons.io.IOUtils.closeQuietly;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

@SuppressWarnings("WeakerAccess")
public class SoundPlayer {

    /**
     * A running loop holds one pool thread until it is cancelled, so six live loops leave no
     * thread for other sounds.
     */
    private static final int THREAD_POOL_SIZE = 6;
    /**
     * Size of each read in bytes; at 44.1 kHz stereo 16-bit (4 bytes per frame) it holds about
     * 0.73 s of sound.
     */
    private static final int EXTERNAL_BUFFER_SIZE = 128000;
    /**
     * Fraction of the VOLUME control's range from minimum to maximum, applied linearly; for
     * example, a range of -80 to 6 gives -80 + 86 * 0.7 = -19.8.
     */
    private static final float VOLUME = 0.7f;  // max = 1f
    private boolean isMuted = false;

    private IExceptionHandler exceptionHandler;
    private ScheduledExecutorService scheduler;

    private List<SoundLooper> soundLoopers = new ArrayList<>();

    public SoundPlayer(IExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        this.scheduler = Executors.newScheduledThreadPool(THREAD_POOL_SIZE);
    }

    public boolean isMuted() {
        return isMuted;
    }

    /**
     * Sounds that are already playing keep playing. Muting only skips later one-shot plays and
     * mutes the lines of live loops.
     */
    public void setMuted(boolean _isMuted) {
        isMuted = _isMuted;

        synchronized (soundLoopers) {
            for (SoundLooper soundLooper : soundLoopers) {
                soundLooper.setMuted(isMuted);
            }
        }
    }

    public void play(File soundFile) {
        if (isMuted) return;

        scheduler.schedule(new Runnable() {
            public void run() {
                doPlay(soundFile);
            }
        }, 0, MILLISECONDS);
    }

    public void play(SoundFile soundFile) {
        if (isMuted) return;

        playAtBegin(soundFile, 0);
    }

    /**
     * The delay is beginInterval minus startSilence: a begin of 1000 with 200 of silence starts
     * the file at 800, so sound is heard at 1000. A negative delay runs at once.
     */
    public void playAtBegin(final SoundFile soundFile, long beginInterval) {
        if (isMuted) return;

        scheduler.schedule(new Runnable() {
            public void run() {
                doPlay(soundFile.getFile());
            }
        }, beginInterval - soundFile.getStartSilence(), MILLISECONDS);
    }

    /**
     * The delay is finishInterval - duration + endSilence: a finish of 5000, a duration of 3000
     * and an end silence of 300 give 2300, so audible sound ends at 5000.
     */
    public void playAtFinish(final SoundFile soundFile, long finishInterval) {
        if (isMuted) return;

        scheduler.schedule(new Runnable() {
            public void run() {
                doPlay(soundFile.getFile());
            }
        }, finishInterval - soundFile.getDuration() + soundFile.getEndSilence(), MILLISECONDS);
    }

    /**
     * The line is opened on the caller's thread and set to the current mute state before the loop
     * task starts. A looper that failed is still returned and scheduled, and its loop exits at
     * once.
     */
    public ISoundLoopHandle loop(File soundFile) {

        final SoundLooper soundLooper = new SoundLooper(soundFile);
        soundLooper.setMuted(isMuted);
        synchronized (soundLoopers) {
            // A looper whose line could not be opened is already cancelled and stays out.
            if (!soundLooper.isCanceled) soundLoopers.add(soundLooper);
        }
        scheduler.schedule(new Runnable() {
            public void run() {
                soundLooper.loop();
            }
        }, 0, MILLISECONDS);

        return soundLooper;
    }

    public ISoundLoopHandle loop(SoundFile soundFile) {
        return loop(soundFile.getFile());
    }

    /**
     * shutdownNow tries to interrupt running tasks and discards scheduled plays that have not
     * started yet. Loops are then stopped through cancel, which closes their lines.
     */
    public void dispose() {
        scheduler.shutdownNow();
        // cancel removes the looper from soundLoopers, so iterating that list directly would
        // throw ConcurrentModificationException. The loops are cancelled outside the list's lock,
        // because cancel takes the looper's lock before the list's.
        List<ISoundLoopHandle> soundLoopsCopy;
        synchronized (soundLoopers) {
            soundLoopsCopy = new ArrayList<>(soundLoopers);
        }
        for (ISoundLoopHandle soundLoop : soundLoopsCopy) {
            soundLoop.cancel();
        }
    }

    private void doPlay(File soundFile) {
        AudioInputStream in = null;
        AudioInputStream din = null;
        SourceDataLine line = null;
        try {
            in = AudioSystem.getAudioInputStream(soundFile);
            AudioFormat baseFormat = in.getFormat();
            // 16-bit samples give frames of channels*2 bytes, such as 4 for stereo, at one frame
            // per sample of the source rate; false selects little-endian.
            AudioFormat newFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    baseFormat.getSampleRate(),
                    16,
                    baseFormat.getChannels(),
                    baseFormat.getChannels() * 2,
                    baseFormat.getSampleRate(),
                    false);
            din = AudioSystem.getAudioInputStream(newFormat, in);
            line = AudioSystem.getSourceDataLine(newFormat);
            line.open(newFormat);
            line.start();
            setDefaultLineVolume(line);
            byte[] data = new byte[EXTERNAL_BUFFER_SIZE];
            int nBytesRead;
            while ((nBytesRead = din.read(data)) != -1) {
                line.write(data, 0, nBytesRead);
            }
            // drain waits until the written data has played, so the finally block does not cut off
            // the end of the sound.
            line.drain();
        } catch (Exception e) {
            exceptionHandler.handle(e);
        } finally {
            if (line != null) {
                if(line.isRunning()) line.stop();
                if(line.isOpen()) line.close();
            }
            closeQuietly(din);
            closeQuietly(in);
        }
    }

    private static void setDefaultLineVolume(SourceDataLine line) {
        if (line.isControlSupported(FloatControl.Type.VOLUME)) {
            FloatControl volumeControl = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
            float volumeRange = volumeControl.getMaximum() - volumeControl.getMinimum();
            volumeControl.setValue(volumeControl.getMinimum() + volumeRange * VOLUME);
        }
    }


    private class SoundLooper implements ISoundLoopHandle {
        private File soundFile;
        private AudioFormat newFormat;
        private SourceDataLine line;
        /**
         * cancel writes this from any thread, and the loop thread reads it between chunks.
         */
        private volatile boolean isCanceled = false;

        public SoundLooper(File soundFile) {
            this.soundFile = soundFile;

            AudioFormat baseFormat;
            try {
                baseFormat = AudioSystem.getAudioFileFormat(soundFile).getFormat();
                newFormat = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        baseFormat.getSampleRate(),
                        16,
                        baseFormat.getChannels(),
                        baseFormat.getChannels() * 2,
                        baseFormat.getSampleRate(),
                        false);
                line = AudioSystem.getSourceDataLine(newFormat);
                line.open(newFormat);
                line.start();
                setDefaultLineVolume(line);
            } catch (Exception e) {
                // On failure the looper cancels itself; it is not yet in soundLoopers, so the
                // remove inside cancel has nothing to do.
                cancel();
                exceptionHandler.handle(e);
            }
        }

        public void setMuted(boolean isMuted) {
            // no line when the constructor failed
            if (line == null) return;

            // MUTE is preferred. Otherwise the volume is set to 0 or restored to the default
            // fraction, and with neither control muting has no effect.
            if (line.isControlSupported(BooleanControl.Type.MUTE)) {
                BooleanControl muteControl = (BooleanControl) line.getControl(BooleanControl.Type.MUTE);
                muteControl.setValue(isMuted);
            } else if (line.isControlSupported(FloatControl.Type.VOLUME)) {
                if (isMuted) {
                    FloatControl volumeControl = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
                    volumeControl.setValue(0f);
                } else {
                    setDefaultLineVolume(line);
                }
            }
        }

        @SuppressWarnings("UnusedAssignment")
        public void loop() {
            AudioInputStream in = null;
            AudioInputStream din = null;
            try {
                while (!isCanceled) {
                    in = AudioSystem.getAudioInputStream(soundFile);
                    din = AudioSystem.getAudioInputStream(newFormat, in);

                    byte[] data = new byte[EXTERNAL_BUFFER_SIZE];
                    int nBytesRead;
                    // write blocks until the line has room, which paces the loop, and the cancel
                    // check stops it within one chunk.
                    while ((nBytesRead = din.read(data)) != -1 && !isCanceled) {
                        line.write(data, 0, nBytesRead);
                    }
                    din.close();
                    din = null;
                    in.close();
                    in = null;
                }
            } catch (Exception e) {
                closeQuietly(din);
                closeQuietly(in);
                // Any failure ends the loop for good: the line is closed and the looper is
                // unregistered.
                cancel();
                exceptionHandler.handle(e);
            }
        }

        @SuppressWarnings("SynchronizeOnNonFinalField")
        synchronized public void cancel() {
            if (!isCanceled) {

                isCanceled = true;

                if (line != null) {
                    if(line.isRunning()) line.stop();
                    if(line.isOpen()) line.close();
                }

                synchronized (soundLoopers) {
                    soundLoopers.remove(this);
                }
            }
        }
    }
}
