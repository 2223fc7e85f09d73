/*
 * Prepares one engine type for play: after launch it waits twice for the engine's prompt, first to
 * set the skill level from a CraftyEngineConfig and then to switch it to xboard mode. Its time
 * margin is a clamped fraction of the remaining time.
 */
package com.renritec.games.chess.model.playing;

import com.renritec.games.model.playing.Engine;
import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.model.playing.ICommandLine;

public class CraftyEngine extends Engine
{
    
    /**
     * Both setup commands wait for this exact text, trailing space included.
     */
    private static final String PROMPT = "White(1): ";
    
    private static final double TIME_FRACTIONAL_THRESHOLD = 0.2;
    private static final long MIN_TIME_THRESHOLD = 100L;
    private static final long MAX_TIME_THRESHOLD = 2000L;


    /**
     * Any other config type throws IllegalArgumentException; skill is sent first, then "xboard",
     * each after the same prompt.
     */
    @Override
    public void postConfigure(EngineConfig config, ICommandLine commandLine)
    {
        if (! (config instanceof CraftyEngineConfig))
        {
            throw new IllegalArgumentException("Error! Invalid engine config.");
        }
        
        int skill = ((CraftyEngineConfig) config).getSkill();
        
        commandLine.outputAtPrompt(PROMPT, "skill " + skill);
        commandLine.outputAtPrompt(PROMPT, "xboard");
    }

    
    /**
     * Takes 20% of the available time, clamped to [100, 2000]: 300 gives 100, 5000 gives 1000 and
     * 60000 gives 2000.
     */
    @Override
    public long calculateTimeThreshold(long availableTime)
    {
        long timeThreshold = (long) (availableTime * TIME_FRACTIONAL_THRESHOLD);
        timeThreshold = Math.max(timeThreshold, MIN_TIME_THRESHOLD);
        timeThreshold = Math.min(timeThreshold, MAX_TIME_THRESHOLD);
        
        return (timeThreshold);
     }
    
}
