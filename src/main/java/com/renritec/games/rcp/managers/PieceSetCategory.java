package com.renritec.games.rcp.managers;

import com.renritec.utils.INamed;

/**
 * A category of piece sets, contributed by a category element of the pieceSets extension point.
 */
public class PieceSetCategory implements INamed {

    private String name;

    PieceSetCategory(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
