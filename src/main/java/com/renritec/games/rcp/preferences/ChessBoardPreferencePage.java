/*
 * Preference page for the chess board. The user picks a piece set, whether to follow that set's
 * preferred colors, and a color and a highlight scheme, and a preview board shows each choice at
 * once. createContents builds the piece-set panel, the colors panel and then the preview.
 * loadPreferences runs after all three exist, because it selects into the combos and applies to
 * the preview's controller. Each combo's indexes line up with the pieceSets, colorSchemes or
 * highlightSchemes array, each sorted by name before filling. performOk writes the shown
 * selections to the plug-in store; performDefaults only reloads the widgets and preview from the
 * default values.
 */
package com.renritec.games.rcp.preferences;

import com.renritec.games.chess.controller.ChessGameController;
import com.renritec.games.chess.controller.ChessGameSoundController;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.managers.ColorSchemeManager;
import com.renritec.games.rcp.managers.HighlightSchemeManager;
import com.renritec.games.rcp.managers.PieceSetManager;
import com.renritec.games.rcp.managers.PluginColorScheme;
import com.renritec.games.rcp.managers.PluginHighlightScheme;
import com.renritec.games.rcp.managers.PluginPieceSet;
import com.renritec.games.view.PieceSet;
import com.renritec.games.view.RectangularBoardControl;
import com.renritec.utils.NameComparator;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ChessBoardPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Sorted by name, so element i is the entry shown at index i of pieceSetCombo;
     * getSelectedPieceSet depends on this.
     */
    private PluginPieceSet[] pieceSets;
    /**
     * Index-aligned with colorSchemeCombo in the same way, as highlightSchemes is with
     * highlightSchemeCombo.
     */
    private PluginColorScheme[] colorSchemes;
    private PluginHighlightScheme[] highlightSchemes;

    private Combo pieceSetCombo;
    private Button usePrefColorsButton;
    private Combo colorSchemeCombo;
    private Combo highlightSchemeCombo;
    /**
     * Drives the preview board. It is created in fillPreviewPanel, so it is null until
     * createContents reaches that step.
     */
    private ChessGameController gameController;

    //
    // Overrides
    //
    @Override
    public void init(IWorkbench workbench) {}

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        // All reads and writes on this page go to the plug-in's own store, through
        // getPreferenceStore.
        return RenritecPlugin.getInstance().getPreferenceStore();
    }

    @Override
    protected Control createContents(Composite parent) {

        Composite pageBody = new Composite(parent, SWT.NONE);
        // A single-column grid stacks the three panels vertically.
        pageBody.setLayout(new GridLayout(1, false));

        Composite pieceSetPanel = new Composite(pageBody, SWT.NONE);
        pieceSetPanel.setLayoutData(new GridData());
        fillPieceSetPanel(pieceSetPanel);

        Group colorsPanel = new Group(pageBody, SWT.NONE);
        colorsPanel.setText("Colors");
        colorsPanel.setLayoutData(new GridData());
        fillColorsPanel(colorsPanel);

        Group previewPanel = new Group(pageBody, SWT.NONE);
        previewPanel.setText("Preview");
        // Only the preview grabs spare space, so resizing the page resizes the board and not the
        // controls.
        previewPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Must run before loadPreferences, which applies the selections through gameController.
        fillPreviewPanel(previewPanel);

        // Show the preferences currently stored
        loadPreferences(false);

        return pageBody;
    }

    @Override
    protected void performDefaults() {
        // Only the widgets and the preview change here; the store keeps its values until performOk
        // writes what is shown.
        loadPreferences(true);
        super.performDefaults();
    }

    @Override
    public boolean performOk() {

        IPreferenceStore preferences = getPreferenceStore();
        // Each combo needs a selection at this point; loadPreferences gives one whenever the
        // loaded id matches an available entry.
        preferences.setValue(RenritecPreferences.CHESS_BOARD_PIECE_SET, getSelectedPieceSet().getId());
        preferences.setValue(RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS, getUsePrefColors());
        // While preferred colors are on, these combos hold the piece set's preferred schemes,
        // which updateColors selected, so those ids are what get stored.
        preferences.setValue(RenritecPreferences.CHESS_BOARD_COLOR_SCHEME, getSelectedColorScheme().getId());
        preferences.setValue(RenritecPreferences.CHESS_BOARD_HIGHLIGHT_SCHEME, getSelectedHighlightScheme().getId());

        return true;
    }

    //
    // Helpers
    //
    private RectangularBoardControl<ChessPieceType> getBoardControl() {
        return this.gameController.getBoardControl();
    }

    private PluginPieceSet getSelectedPieceSet() {
        // Index i of the combo maps to pieceSets[i]. If nothing is selected, getSelectionIndex
        // returns -1 and this lookup throws.
        return this.pieceSets[this.pieceSetCombo.getSelectionIndex()];
    }

    private boolean getUsePrefColors() {
        return this.usePrefColorsButton.getSelection();
    }

    private PluginColorScheme getSelectedColorScheme() {
        return this.colorSchemes[this.colorSchemeCombo.getSelectionIndex()];
    }

    private PluginHighlightScheme getSelectedHighlightScheme() {
        return this.highlightSchemes[this.highlightSchemeCombo.getSelectionIndex()];
    }

    /**
     * Selects, and applies to the preview, the first color scheme and the first highlight scheme
     * whose ids equal the given ones. A null or unknown id matches nothing and leaves that combo
     * and the preview's scheme unchanged. For example, a valid color id with an unknown highlight
     * id changes only the color scheme.
     */
    private void updateColors(String colorSchemeId, String highlightSchemeId) {

        for (int i = 0; i < this.colorSchemes.length; i++) {
            if (this.colorSchemes[i].getId().equals(colorSchemeId)) {
                this.colorSchemeCombo.select(i);
                // Color schemes are set on the board control, while highlight schemes go to the
                // controller below.
                getBoardControl().setColorScheme(this.colorSchemes[i]);
                break;
            }
        }

        for (int i = 0; i < this.highlightSchemes.length; i++) {
            if (this.highlightSchemes[i].getId().equals(highlightSchemeId)) {
                this.highlightSchemeCombo.select(i);
                this.gameController.setHighlightScheme(this.highlightSchemes[i]);
                break;
            }
        }
    }

    /**
     * Does nothing while the check box is off, so schemes chosen by hand survive piece-set
     * changes. When the box is on, it applies the selected piece set's preferred ids.
     */
    private void updatePreferredColors() {
        if (getUsePrefColors()) {
            PluginPieceSet selectedPieceSet = getSelectedPieceSet();
            updateColors(selectedPieceSet.getPreferredColorSchemeId(), selectedPieceSet.getPreferredHighlightSchemeId());
        }
    }

    private void fillPieceSetPanel(Composite pieceSetPanel) {

        // Configure the panel
        pieceSetPanel.setLayout(new GridLayout(2, false));

        // Add the choices lists
        Label label = new Label(pieceSetPanel, SWT.NONE);
        label.setText("Piece set:");
        label.setLayoutData(new GridData());
        this.pieceSetCombo = new Combo(pieceSetPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.pieceSetCombo.setLayoutData(new GridData());

        // Populate the lists
        this.pieceSets = PieceSetManager.getInstance().getAvailablePieceSets();
        // Sorting before adding keeps combo index i and pieceSets[i] the same entry.
        Arrays.sort(this.pieceSets, NameComparator.getInstance());
        for (PluginPieceSet pieceSet : this.pieceSets) {
            this.pieceSetCombo.add(pieceSet.getName());
        }

        // Register listeners
        this.pieceSetCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Pieces change first; when preferred colors are on, the schemes then follow the
                // new set's preferences.
                getBoardControl().setPieceSet(getSelectedPieceSet());
                updatePreferredColors();
            }
        });
    }

    private void fillColorsPanel(Composite colorsPanel) {

        // Configure the panel
        colorsPanel.setLayout(new GridLayout(2, false));

        // Add the preferred colors check box
        this.usePrefColorsButton = new Button(colorsPanel, SWT.CHECK);
        this.usePrefColorsButton.setText("Use piece set preferred colors.");
        GridData buttonLayoutData = new GridData();
        // Spanning both columns puts the check box on its own row, so each label and its combo
        // pair up on the rows below.
        buttonLayoutData.horizontalSpan = 2;
        this.usePrefColorsButton.setLayoutData(buttonLayoutData);

        // Add the choices lists
        Label colorSchemeLabel = new Label(colorsPanel, SWT.NONE);
        colorSchemeLabel.setText("Color scheme:");
        colorSchemeLabel.setLayoutData(new GridData());
        this.colorSchemeCombo = new Combo(colorsPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.colorSchemeCombo.setLayoutData(new GridData());
        Label highlightSchemeLabel = new Label(colorsPanel, SWT.NONE);
        highlightSchemeLabel.setText("Highlight scheme:");
        highlightSchemeLabel.setLayoutData(new GridData());
        this.highlightSchemeCombo = new Combo(colorsPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.highlightSchemeCombo.setLayoutData(new GridData());

        // Populate the choices lists
        this.colorSchemes = ColorSchemeManager.getInstance().getAvailableColorSchemes();
        Arrays.sort(this.colorSchemes, NameComparator.getInstance());
        for (PluginColorScheme colorScheme : this.colorSchemes) {
            this.colorSchemeCombo.add(colorScheme.getName());
        }
        this.highlightSchemes = HighlightSchemeManager.getInstance().getAvailableHighlightSchemes();
        Arrays.sort(this.highlightSchemes, NameComparator.getInstance());
        for (PluginHighlightScheme highlightScheme : this.highlightSchemes) {
            this.highlightSchemeCombo.add(highlightScheme.getName());
        }

        // Register listeners
        this.usePrefColorsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Enable or disable the color schemes lists
                boolean usePrefColors = getUsePrefColors();
                // While preferred colors are on, the combos only reflect the piece set's schemes,
                // so they are disabled. Turning the box off re-enables them and keeps the schemes
                // currently shown, because updatePreferredColors then does nothing.
                colorSchemeCombo.setEnabled(!usePrefColors);
                highlightSchemeCombo.setEnabled(!usePrefColors);

                // Update colors
                updatePreferredColors();
            }
        });
        this.colorSchemeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The choice reaches the preview at once; the store changes only in performOk.
                getBoardControl().setColorScheme(getSelectedColorScheme());
            }
        });
        this.highlightSchemeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                gameController.setHighlightScheme(getSelectedHighlightScheme());
            }
        });
    }

    private void fillPreviewPanel(Group previewPanel) {

        // Configure the preview
        previewPanel.setLayout(new FillLayout());

        // Create the preview control with the piece set stored in the preferences
        String pieceSetId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
        // The preview starts with the stored piece set. loadPreferences then sets the same set
        // again, or the default set when called from performDefaults.
        PieceSet<ChessPieceType> pieceSet = PieceSetManager.getInstance().getPieceSet(pieceSetId);
        // A new, empty ChessGame gives the preview a game to show, with previewPanel as the parent
        // of its board.
        this.gameController = new ChessGameController(new ChessGame(), previewPanel, pieceSet);
        RenritecPlugin renritecPlugin = RenritecPlugin.getInstance();
        // The new sound controller is not stored; this page keeps no reference to it.
        new ChessGameSoundController(this.gameController, renritecPlugin.getChessSoundTheme(), renritecPlugin.getSoundPlayer());
    }

    /**
     * @param useDefaults true to load preference defaults stored, false to load preferences currently stored
     */
    private void loadPreferences(boolean useDefaults) {

        // The piece set is selected first, because the preferred-colors branch below reads
        // getSelectedPieceSet.
        IPreferenceStore preferences = getPreferenceStore();

        // Piece set
        String pieceSetPreference = RenritecPreferences.CHESS_BOARD_PIECE_SET;
        String pieceSetId = useDefaults ? preferences.getDefaultString(pieceSetPreference) : preferences.getString(pieceSetPreference);
        for (int i = 0; i < this.pieceSets.length; i++) {
            // If no piece set has this id, the combo keeps its earlier selection, or none on first
            // load, in which case getSelectedPieceSet would throw in the branch below.
            if (this.pieceSets[i].getId().equals(pieceSetId)) {
                this.pieceSetCombo.select(i);
                getBoardControl().setPieceSet(this.pieceSets[i]);
                break;
            }
        }

        // Colors
        String usePrefColorsPreference = RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS;
        boolean usePrefColors = useDefaults ? preferences.getDefaultBoolean(usePrefColorsPreference) : preferences.getBoolean(usePrefColorsPreference);
        // A programmatic setSelection fires no selection event, so the combos' enabled state is
        // set by hand below rather than by the check box listener.
        this.usePrefColorsButton.setSelection(usePrefColors);
        String colorSchemeId;
        String highlightSchemeId;
        // With preferred colors on, the stored color and highlight ids are ignored and the piece
        // set's preferred ids are used instead.
        if (usePrefColors) {
            PluginPieceSet pieceSet = getSelectedPieceSet();
            colorSchemeId = pieceSet.getPreferredColorSchemeId();
            highlightSchemeId = pieceSet.getPreferredHighlightSchemeId();
            this.colorSchemeCombo.setEnabled(false);
            this.highlightSchemeCombo.setEnabled(false);
        } else {
            this.colorSchemeCombo.setEnabled(true);
            this.highlightSchemeCombo.setEnabled(true);
            String colorSchemePreference = RenritecPreferences.CHESS_BOARD_COLOR_SCHEME;
            colorSchemeId = useDefaults ? preferences.getDefaultString(colorSchemePreference) : preferences.getString(colorSchemePreference);
            String highlightSchemePreference = RenritecPreferences.CHESS_BOARD_HIGHLIGHT_SCHEME;
            highlightSchemeId = useDefaults ? preferences.getDefaultString(highlightSchemePreference) : preferences.getString(highlightSchemePreference);
        }
        updateColors(colorSchemeId, highlightSchemeId);
    }
}
