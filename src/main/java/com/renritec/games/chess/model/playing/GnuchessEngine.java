/*
 * Adapts an engine needing no settings: after launch it waits for its prompt, sends "xboard",
 * ignores the config and keeps the inherited time threshold.
 */
package com.renritec.games.chess.model.playing;

import com.renritec.games.model.playing.Engine;
import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.model.playing.ICommandLine;

public class GnuchessEngine extends Engine
{
    
    private static final String PROMPT = "White (1) : ";


    @Override
    public void postConfigure(EngineConfig config, ICommandLine commandLine)
    {
        commandLine.outputAtPrompt(PROMPT, "xboard");
    }
    
}
