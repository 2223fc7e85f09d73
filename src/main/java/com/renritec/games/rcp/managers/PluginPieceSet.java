/*
 * Extends a chess piece set with the data a plug-in supplies: an id, a display name, a category,
 * preferred color and highlight scheme ids, and enabled and disabled mascot images. The
 * constructor is package-private, so only code in the managers package can create these. After
 * that, every value is only read through getters.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.view.IPieceImageDescriptor;
import com.renritec.games.view.PieceSet;
import com.renritec.utils.INamed;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

public class PluginPieceSet extends PieceSet<ChessPieceType> implements INamed {

    //
    // Attributes
    //
    private String id;
    private String name;
    private PieceSetCategory category;
    /**
     * These ids are matched by equals against the available schemes in ChessBoardPreferencePage;
     * an id that matches none leaves that scheme as it was.
     */
    private String preferredColorSchemeId;
    private String preferredHighlightSchemeId;
    private ImageDescriptor enabledMascotImage;
    private ImageDescriptor disabledMascotImage;

    //
    // Setup
    //
    PluginPieceSet(String id, String name, PieceSetCategory category, Map<ChessPieceType, IPieceImageDescriptor> pieceImages, String preferredColorSchemeId, String preferredHighlightSchemeId, ImageDescriptor enabledMascotImage, ImageDescriptor disabledMascotImage) {
        // Only the piece images go to PieceSet; every other value is kept here.
        super(pieceImages);
        this.id = id;
        this.name = name;
        this.category = category;
        this.preferredColorSchemeId = preferredColorSchemeId;
        this.preferredHighlightSchemeId = preferredHighlightSchemeId;
        this.enabledMascotImage = enabledMascotImage;
        this.disabledMascotImage = disabledMascotImage;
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

    public PieceSetCategory getCategory() {
        return this.category;
    }

    public String getPreferredColorSchemeId() {
        return this.preferredColorSchemeId;
    }

    public String getPreferredHighlightSchemeId() {
        return this.preferredHighlightSchemeId;
    }

    public ImageDescriptor getEnabledMascotImage() {
        return this.enabledMascotImage;
    }

    public ImageDescriptor getDisabledMascotImage() {
        return this.disabledMascotImage;
    }
}
