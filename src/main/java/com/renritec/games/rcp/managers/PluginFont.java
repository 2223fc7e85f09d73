/*
 * Adds a plug-in id to a Font built from a font name.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.view.Font;

public class PluginFont extends Font {

    private String id;

    public PluginFont(String id, String fontName) {
        super(fontName);
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
