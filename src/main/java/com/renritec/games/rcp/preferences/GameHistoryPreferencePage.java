/*
 * Preference page for the Game History view, built from field editors in a grid: header font size,
 * moves figurine font and moves font size. Each editor is bound to its key in the plug-in's
 * preference store. FieldEditorPreferencePage loads every editor from that store and writes it
 * back on OK, so no save code is needed here.
 */
package com.renritec.games.rcp.preferences;

import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.managers.FigurineFontManager;
import com.renritec.games.rcp.managers.PluginFigurineFont;
import com.renritec.rcp.SpinnerFieldEditor;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GameHistoryPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    //
    // Setup
    //
    public GameHistoryPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // Set in the constructor, so the editors read and write the plug-in store rather than a
        // default one.
        setPreferenceStore(RenritecPlugin.getInstance().getPreferenceStore());
        setDescription("Game History view settings:");
    }

    //
    // Overrides
    //
    @Override
    public void init(IWorkbench workbench) {}

    @Override
    protected void createFieldEditors() {

        // Header font size
        SpinnerFieldEditor headerFontSizePreference = new SpinnerFieldEditor(RenritecPreferences.GAME_HISTORY_HEADER_FONT_SIZE, "Header font size:", getFieldEditorParent());
        // A minimum of 1 rules out a zero font size.
        headerFontSizePreference.setMinValue(1);
        addField(headerFontSizePreference);

        // Moves figurine font
        PluginFigurineFont[] figurineFonts = FigurineFontManager.getInstance().getAvailableFigurineFonts();
        // String.compareTo is case-sensitive, so for example "Zeta" sorts before "alpha" in the
        // list.
        Arrays.sort(figurineFonts, new Comparator<PluginFigurineFont>() {
            @Override
            public int compare(PluginFigurineFont font1, PluginFigurineFont font2) {
                return font1.getName().compareTo(font2.getName());
            }
        });
        // Each row is {label, value}: the combo shows the font name and stores the font id. For
        // example, row i is {figurineFonts[i].getName(), figurineFonts[i].getId()}.
        String[][] figurineFontChoices = new String[figurineFonts.length][2];
        for (int i = 0; i < figurineFonts.length; i++) {
            figurineFontChoices[i][0] = figurineFonts[i].getName();
            figurineFontChoices[i][1] = figurineFonts[i].getId();
        }
        ComboFieldEditor movesFigurineFontIdPreference = new ComboFieldEditor(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT, "Moves font:", figurineFontChoices, getFieldEditorParent());
        addField(movesFigurineFontIdPreference);

        // Moves font size
        SpinnerFieldEditor movesFontSizePreference = new SpinnerFieldEditor(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE, "Moves font size:", getFieldEditorParent());
        movesFontSizePreference.setMinValue(1);
        addField(movesFontSizePreference);
    }
}
