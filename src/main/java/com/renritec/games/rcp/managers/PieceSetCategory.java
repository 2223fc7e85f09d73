package com.renritec.games.rcp.managers;

import com.renritec.utils.INamed;

/**
 * A category of piece sets, contributed by a category element of the pieceSets extension point.
 */
public class PieceSetCategory implements INamed {

    private String id;
    private String name;

    PieceSetCategory(String id, String name) {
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
