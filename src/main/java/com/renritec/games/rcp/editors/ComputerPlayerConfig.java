/*
 * Configuration for a computer player: it pairs an engine id with its engine settings, both set at
 * construction and exposed only through getters.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.model.playing.EngineConfig;

public class ComputerPlayerConfig implements IPlayerConfig {

    private String engineId;
    private EngineConfig engineConfig;

    public ComputerPlayerConfig(String engineId, EngineConfig engineConfig) {
        this.engineId = engineId;
        this.engineConfig = engineConfig;
    }

    public String getEngineId() {
        return engineId;
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }
}
