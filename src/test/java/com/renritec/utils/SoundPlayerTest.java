/*
 * Checks that every file in rsc/sounds decodes to more than 480 ms, using a temporary scratch
 * directory. It also checks that playing one sound for a second reports no error to the handler
 * given to SoundPlayer.
 */
package com.renritec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class SoundPlayerTest {

    @Test
    public void theThemesSoundsDecodeAndPlay() throws Exception {
        File scratchDir = Files.createTempDirectory("sounds").toFile();
        for (File soundFile : new File("rsc/sounds").listFiles()) {
            // Longer than the largest silences that PluginChessSoundTheme declares: 50 + 430 ms for whiteMove.
            assertTrue(soundFile.getName(), SoundUtils.getSoundDuration(soundFile, scratchDir) > 480);
        }
        List<Exception> errors = new CopyOnWriteArrayList<>();
        // Errors arrive through this handler, so an empty list means playback raised none.
        SoundPlayer soundPlayer = new SoundPlayer(errors::add);
        soundPlayer.play(new File("rsc/sounds/whiteMove.ogg"));
        // Gives playback time to run before dispose.
        Thread.sleep(1000);
        soundPlayer.dispose();
        assertEquals("[]", errors.toString());
    }
}
