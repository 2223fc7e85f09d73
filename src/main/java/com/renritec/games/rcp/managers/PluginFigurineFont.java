package com.renritec.games.rcp.managers;

import com.renritec.utils.INamed;

/**
 * A font of chess figurines contributed through the figurineFonts extension point. It names a font of the fonts
 * extension point, whose family it shows moves in.
 */
public class PluginFigurineFont implements INamed {

    private String id;
    private String name;
    private PluginFont font;

    PluginFigurineFont(String id, String name, PluginFont font) {
        this.id = id;
        this.name = name;
        this.font = font;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getFontName() {
        return this.font.getFontName();
    }
}
