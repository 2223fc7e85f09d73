/*
 * Adds an id and a display name to a HighlightScheme; the six highlights pass unchanged to the
 * base class in the same order.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.controller.HighlightScheme;
import com.renritec.graphics.Highlight;
import com.renritec.utils.INamed;

/**
 * A highlight scheme contributed through the highlightSchemes extension point, with its id and display name.
 */
public class PluginHighlightScheme extends HighlightScheme implements INamed {

    private String id;
    private String name;

    /**
     * Package-private, so only classes in the managers package build these. The highlight
     * arguments follow HighlightScheme's order, with weak before strong in each pair.
     */
    PluginHighlightScheme(String id, String name, Highlight squareWeakHighlight, Highlight squareStrongHighlight,
            Highlight movingPieceWeakHighlight, Highlight movingPieceStrongHighlight, Highlight capturingPieceWeakHighlight,
            Highlight capturingPieceStrongHighlight) {
        super(squareWeakHighlight, squareStrongHighlight, movingPieceWeakHighlight, movingPieceStrongHighlight,
                capturingPieceWeakHighlight, capturingPieceStrongHighlight);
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
