/*
 * Handle returned by SoundPlayer.loop; calling cancel stops that loop.
 */
package com.renritec.utils;

public interface ISoundLoopHandle {
    public void cancel();
}
