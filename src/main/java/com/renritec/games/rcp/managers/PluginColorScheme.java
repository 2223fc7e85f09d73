/*
 * Adds an id and a display name to a ColorScheme, whose five colors pass unchanged to the base
 * class.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.view.ColorScheme;
import com.renritec.utils.INamed;

import org.eclipse.swt.graphics.RGB;

/**
 * A color scheme contributed through the colorSchemes extension point, with its id and display name.
 */
public class PluginColorScheme extends ColorScheme implements INamed {

    private String id;
    private String name;

    /**
     * Package-private, so only classes in the managers package create these schemes.
     */
    PluginColorScheme(String id, String name, RGB lightSquareColor, RGB darkSquareColor, RGB borderColor, RGB topBackgroundColor, RGB bottomBackgroundColor) {
        super(lightSquareColor, darkSquareColor, borderColor, topBackgroundColor, bottomBackgroundColor);
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
