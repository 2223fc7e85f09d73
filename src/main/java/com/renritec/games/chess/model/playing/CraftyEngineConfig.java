/*
 * Carries the pondering flag to EngineConfig plus a skill level that must lie in 1..100 inclusive;
 * values such as 0 or 101 throw IllegalArgumentException.
 */
package com.renritec.games.chess.model.playing;

import com.renritec.games.model.playing.EngineConfig;

public class CraftyEngineConfig extends EngineConfig
{
    private int skill;

    
    public CraftyEngineConfig(boolean ponder, int skill)
    {
        super(ponder);
        
        if ((skill < 1) || (skill > 100))
        {
            throw new IllegalArgumentException("Error! Skill value must be within [1, 100]: " +
                                               skill + ".");
        }
        
        this.skill = skill;
    }
    
    
    public int getSkill()
    {
        return (skill);
    }
    
}
