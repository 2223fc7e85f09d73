/*
 * Adapts an engine needing no settings: it waits for its prompt to send "xboard" and ignores the
 * config.
 */
package com.renritec.games.chess.model.playing;

import com.renritec.games.model.playing.Engine;
import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.model.playing.ICommandLine;

public class SjengEngine extends Engine
{
    
    private static final String PROMPT = "Sjeng: ";
    
    /**
     * Returned for every available time, so this engine's margin never scales.
     */
    private static final long TIME_THRESHOLD = 200L;


    @Override
    public void postConfigure(EngineConfig config, ICommandLine commandLine)
    {
        commandLine.outputAtPrompt(PROMPT, "xboard");
    }
    
    
    @Override
    public long calculateTimeThreshold(long availableTime)
    {
        return (TIME_THRESHOLD);
     }

}
