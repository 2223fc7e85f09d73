package com.renritec.utils;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundUtils {

    private final static long UNSPECIFIED = -1L;

    /**
     * Returns the length in milliseconds, or -1 if it cannot be found. Without a length in the
     * header, it writes a 16-bit WAV named after soundFile into scratchDir and reads that.
     */
    public static long getSoundDuration(File soundFile, File scratchDir) throws UnsupportedAudioFileException, IOException {
        AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(soundFile);
        long duration = getSoundDuration(fileFormat);
        if (duration != UNSPECIFIED) {
            return duration;
        }
        // Length not known from the header: convert to 16-bit PCM WAV in the scratch dir and read it from there
        // The source stream is closed when done, which closes the sound file.
        try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(soundFile)) {
            AudioFormat format = audioStream.getFormat();
            // Frame size is channels * 2 bytes because each sample is 16 bits; for PCM the frame rate
            // equals the sample rate.
            AudioFormat newFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    format.getSampleRate(),
                    16,
                    format.getChannels(),
                    format.getChannels() * 2,
                    format.getSampleRate(),
                    false
            );
            // The Ogg Vorbis decoder returns 0 bytes from reads while it decodes pages without audio,
            // which AudioSystem.write takes as the end; such reads are repeated.
            final AudioInputStream decodedStream = AudioSystem.getAudioInputStream(newFormat, audioStream);
            AudioInputStream convertedStream = new AudioInputStream(new FilterInputStream(decodedStream) {
                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int count;
                    while ((count = super.read(buffer, offset, length)) == 0 && length > 0);
                    return count;
                }
            }, newFormat, AudioSystem.NOT_SPECIFIED);
            String convertedFileName = Utils.changeExtension(soundFile.getName(), "wav");
            File convertedFile = new File(scratchDir, convertedFileName);
            AudioSystem.write(convertedStream, AudioFileFormat.Type.WAVE, convertedFile);
            AudioFileFormat convertedFileFormat = AudioSystem.getAudioFileFormat(convertedFile);
            return getSoundDuration(convertedFileFormat);
        }
    }

    private static long getSoundDuration(AudioFileFormat fileFormat) {
        int frameLength = fileFormat.getFrameLength();
        float frameRate = fileFormat.getFormat().getFrameRate();
        if (frameLength != AudioSystem.NOT_SPECIFIED && frameRate > 0) {
            // Truncated to whole milliseconds: 22050 frames at 44100 Hz give 500.
            return (long) (((double) frameLength / frameRate) * 1000.0);
        }
        return UNSPECIFIED;
    }
}
