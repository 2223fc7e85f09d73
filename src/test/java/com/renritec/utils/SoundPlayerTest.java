package com.renritec.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class SoundPlayerTest {

    @Test
    public void playsTheThemesOggVorbisFiles() throws Exception {
        List<Exception> errors = new CopyOnWriteArrayList<>();
        SoundPlayer soundPlayer = new SoundPlayer(errors::add);
        for (File soundFile : new File("rsc/sounds").listFiles()) {
            soundPlayer.play(soundFile);
        }
        Thread.sleep(1500);
        soundPlayer.dispose();
        assertEquals("[]", errors.toString());
    }
}
