/*
 * Registers default values in the plugin's preference store for the chess preferences: two font
 * sizes, the figurine font, the piece set, whether the piece set's preferred colors are used, and
 * the color and highlight schemes.
 */
package com.renritec.games.rcp.preferences;

import com.renritec.games.rcp.RenritecPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Gives every key of {@link RenritecPreferences} its default. The ids name extensions that this plugin contributes in
 * its plugin.xml.
 */
public class RenritecPreferenceInitializer extends AbstractPreferenceInitializer {

    //
    // Overrides
    //
    @Override
    public void initializeDefaultPreferences() {
        // setDefault only sets the fallback value; a value the user has stored still wins, so
        // changing a default here leaves existing user choices alone.
        IPreferenceStore store = RenritecPlugin.getInstance().getPreferenceStore();
        store.setDefault(RenritecPreferences.GAME_HISTORY_HEADER_FONT_SIZE, 10);
        store.setDefault(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT, "com.renritec.games.figurineFonts.dejaVuSans");
        store.setDefault(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE, 12);
        store.setDefault(RenritecPreferences.CHESS_BOARD_PIECE_SET, "com.renritec.games.pieceSets.dejaVu");
        store.setDefault(RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS, true);
        store.setDefault(RenritecPreferences.CHESS_BOARD_COLOR_SCHEME, "com.renritec.games.colorSchemes.classic");
        store.setDefault(RenritecPreferences.CHESS_BOARD_HIGHLIGHT_SCHEME, "com.renritec.games.highlightSchemes.blue");
    }
}
