/*
 * Holds an engine with its id, display name and the class of its options GUI configurer. All four
 * values are set once in the constructor and only read afterwards through getters. getName fulfils
 * INamed, so engines can be sorted or listed by name.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.model.playing.Engine;
import com.renritec.utils.INamed;

public class PluginEngine implements INamed {

    //
    // Attributes
    //
    private String id;
    private String name;
    private Engine engine;
    /**
     * The class itself is kept, not an instance; nothing here creates one from it.
     */
    private Class<? extends IEngineOptionsGuiConfigurer> engineOptionsGuiConfigurerClass;

    //
    // Setup
    //

    public PluginEngine(String id, String name, Engine engine,
            Class<? extends IEngineOptionsGuiConfigurer> engineOptionsGuiConfigurerClass) {
        this.id = id;
        this.name = name;
        this.engine = engine;
        this.engineOptionsGuiConfigurerClass = engineOptionsGuiConfigurerClass;
    }

    //
    // Getters
    //
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public Engine getEngine() {
        return this.engine;
    }

    public Class<? extends IEngineOptionsGuiConfigurer> getEngineOptionsGuiConfigurerClass() {
        return this.engineOptionsGuiConfigurerClass;
    }
}
