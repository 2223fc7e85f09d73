/*
 * Abstract Eclipse editor that shows a chess game on a board, saves it as PGN, and keeps the
 * status line, dirty marker and command enablement in step with the game. The game field is not
 * assigned in this class, so it must be set before createPartControl runs, because that method
 * registers a listener on it. createPartControl either shows an error for an InvalidEditorInput or
 * builds the game controller, which owns the board control, along with a sound controller,
 * keyboard navigation, mascot images, colors and listeners. Game events go through
 * InternalGameListener to the status message, expression updates and the dirty flag. Preference
 * changes go through InternalPreferencesListener to the piece set and color updates. Subclasses
 * can react to Save As through onGameSavedToFile.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.chess.controller.ChessGameController;
import com.renritec.games.chess.controller.ChessGameSoundController;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.chess.model.ChessGameResult;
import com.renritec.games.chess.model.ChessGameResultReason;
import com.renritec.games.chess.pgn.PgnExporter;
import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.controller.AnimationEvent;
import com.renritec.games.controller.GameControllerAdapter;
import com.renritec.games.controller.GameNavigationKeyListener;
import com.renritec.games.controller.HighlightScheme;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameInfo;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.GameResult;
import com.renritec.games.rcp.RenritecCommands;
import com.renritec.games.rcp.RenritecLog;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.RenritecSharedImages;
import com.renritec.games.rcp.managers.ColorSchemeManager;
import com.renritec.games.rcp.managers.HighlightSchemeManager;
import com.renritec.games.rcp.managers.PieceSetManager;
import com.renritec.games.rcp.managers.PluginPieceSet;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.games.view.ColorScheme;
import com.renritec.games.view.RectangularBoardControl;
import com.renritec.rcp.FileEditorInput;
import com.renritec.rcp.InvalidEditorInput;
import com.renritec.rcp.RcpUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.services.IEvaluationService;

public abstract class ChessGameEditor extends EditorPart {

    /**
     * The game shown by this editor. Every game listener, the controller and the PGN export read
     * it, so it must be non-null before createPartControl.
     */
    protected ChessGame game;
    /**
     * Created in createPartControl and owns the board control that getBoardControl returns, so
     * flipping, focus and color updates only work after that call.
     */
    protected ChessGameController gameController;
    protected ChessGameSoundController soundController;
    /**
     * Set to true by moves, game info changes and game endings, and cleared only by a save that
     * succeeds. Every change is followed by firePropertyChange(PROP_DIRTY) so the workbench
     * redraws the dirty marker.
     */
    protected boolean isDirty;
    /**
     * Added to the plugin preference store at the end of board setup, and removed in dispose only
     * when activated is true.
     */
    private IPropertyChangeListener preferencesListener = new InternalPreferencesListener();
    /**
     * True only once the full board UI has been built. dispose checks it so that, for an invalid
     * input, it does not release images or a preference listener that were never set up.
     */
    private boolean activated = false;
    private Image enabledOwl;
    private Image disabledOwl;
    /**
     * True when enabledMascot and disabledMascot were created from the piece set, so this editor
     * owns them and must dispose them. False when they simply point at the owl images.
     */
    private boolean isCustomMascot;
    private Image enabledMascot;
    private Image disabledMascot;
    /**
     * Last status text requested. null means no message, which updateStatusArea shows as the
     * disabled mascot with no text.
     */
    private String statusMessage = null;
    /**
     * Every add, remove and notify loop synchronizes on this list itself.
     */
    private List<IFlipListener> flipListeners = new ArrayList<IFlipListener>();

    @Override
    public void createPartControl(Composite parent) {
        
        // For an invalid input there is no board; the part shows the system error icon next to the
        // input's error message, centered in one horizontal row.
        if (getEditorInput() instanceof InvalidEditorInput) {
            
            // Display an error message.
            RowLayout rowLayout = new RowLayout();
            rowLayout.type = SWT.HORIZONTAL;
            rowLayout.center = true;
            parent.setLayout(rowLayout);

            Image errorImage = getSite().getShell().getDisplay().getSystemImage(SWT.ICON_ERROR);
            Label imageLabel = new Label(parent, SWT.HORIZONTAL);
            imageLabel.setImage(errorImage);
            
            String errorMessage = ((InvalidEditorInput) getEditorInput()).getErrorMessage();
            Label errorMessageLabel = new Label(parent, SWT.HORIZONTAL);
            errorMessageLabel.setText(errorMessage);

        } else {

            parent.setLayout(new FillLayout());
    
            // Moves, navigation, info changes and game endings reach this editor through this
            // listener, which refreshes the status message, command enablement and dirty flag.
            game.addGameListener(new InternalGameListener());
            
            // Create the game controller.
            PluginPieceSet pieceSet = getPieceSet();
            // The controller creates the board control inside parent. Every later getBoardControl
            // call depends on this assignment.
            gameController = new ChessGameController(game, parent, pieceSet);
            gameController.addGameControllerListener(new InternalGameControllerListener());
            
            // Create the sound controller.
            RenritecPlugin renritecPlugin = RenritecPlugin.getInstance();
            soundController = new ChessGameSoundController(gameController,
                    renritecPlugin.getChessSoundTheme(),
                    renritecPlugin.getSoundPlayer());
            
            // Support navigation with the keyboard.
            getBoardControl().addKeyListener(new GameNavigationKeyListener(game));
    
            // Set the mascot images and the colors.
            enabledOwl = RenritecSharedImages.OWL_ENABLED.createImage();
            // The owl images are the fallback mascot. setCustomMascot copies them into the mascot
            // fields when the piece set has none, so they must be created first.
            disabledOwl = RenritecSharedImages.OWL_DISABLED.createImage();
            // Starts as false so that the first setCustomMascot call does not try to dispose
            // mascot fields that are still null.
            isCustomMascot = false;
            setCustomMascot(pieceSet);
            // Applies the color and highlight schemes, taken either from the piece set or from the
            // user's own scheme preferences.
            updateColors();
            
            // Update the game status.
            updateGameStatusMessage();
            
            // Update the expressions, so commands will get the correct enablement.
            updateExpressions();
            
            // Listen to changes in the preferences.
            getPreferenceStore().addPropertyChangeListener(preferencesListener);
            
            // Add a context menu.
            RcpUtils.createContextMenu(this, getBoardControl());
    
            // Set last, so dispose releases the resources above only when this branch has fully
            // run.
            activated = true;
        }
    }

    @Override
    public void setFocus() {
        
        // An invalid input has no board control, so the focus and toggle sync are skipped, but the
        // status line is still refreshed below.
        if (!(getEditorInput() instanceof InvalidEditorInput)) {

            RectangularBoardControl<ChessPieceType> boardControl = getBoardControl();
            boardControl.setFocus();
    
            // Update the UI state of the flip board command.
            ICommandService commandService = getSite().getService(ICommandService.class);
            Command flipCommand = commandService.getCommand(RenritecCommands.FLIP_BOARD.getId());
            
            // The flip command's toggle state is set from this editor's board. This makes the menu
            // check mark match the active editor, whichever editor set it before.
            flipCommand.getState(RegistryToggleState.STATE_ID).setValue(boardControl.isFlipped());
            
        }
        
        // Make sure we have an up-to-date status bar message.
        updateStatusArea();
    }

    @Override
    public void dispose() {

        // Cleanup is skipped for an invalid input, whose branch created none of these resources.
        if (activated) {
            // Only mascots created from a piece set are disposed directly. The owl images are
            // handed back through the shared image registry below.
            if (isCustomMascot) {
                enabledMascot.dispose();
                disabledMascot.dispose();
            }

            RenritecSharedImages.OWL_ENABLED.destroyImage();
            RenritecSharedImages.OWL_DISABLED.destroyImage();
    
            getPreferenceStore().removePropertyChangeListener(preferencesListener);
        }
        
        super.dispose();
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }
    
    @Override
    public boolean isSaveAsAllowed() {
        // If the input is invalid, it makes no sense to allow the user to save the invalid file.
        // TODO: Allow the users to save a PGN file that does not contain valid chess game.
        return !(getEditorInput() instanceof InvalidEditorInput);
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // An input that carries no file falls back to Save As. So does a file that cannot be
        // written, which File.canWrite also reports when the file no longer exists.
        if (!(getEditorInput() instanceof FileEditorInput)) {
            // If for some reason the file input does not contain a file, prompt for a new one.
            doSaveAs();
        } else {
            File file = ((FileEditorInput) getEditorInput()).getFile();
            if (file.canWrite()) {
                save(file);
            } else {
                doSaveAs();
            }
        }
    }

    @Override
    public void doSaveAs() {

        Shell shell = getSite().getShell();
        // The dialog is opened in SWT.SAVE mode, with the current part name suggested as the file
        // name.
        OpenChessGameDialog fileDialog = new OpenChessGameDialog(shell, SWT.SAVE);

        fileDialog.setText("Save As");
        fileDialog.setFileName(getPartName());
        fileDialog.setOverwrite(true);
        String pathName = fileDialog.open();

        // A null path means the user cancelled, and nothing is saved.
        if (pathName != null) {

            // The chosen path goes through the dialog's getFileNameWithExtension before the new
            // input is built from it.
            pathName = fileDialog.getFileNameWithExtension(pathName);
            FileEditorInput newEditorInput = new FileEditorInput(pathName);
            
            // Verify that we are not overwriting a game that is open in another editor.
            IEditorPart openEditor = getSite().getPage().findEditor(newEditorInput);
            // Overwriting a file that is open in another editor is refused. Saving over this
            // editor's own file is allowed, because findEditor then returns this.
            if (openEditor != null && openEditor != this) {
                MessageDialog.openError(shell, "Error!",
                        "The selected game file is already open.\n" +
                        "It is necessary to close it before attempting to override its contents.");
                return;
            }

            File newFile = newEditorInput.getFile();

            // A new file is created empty first. If creation fails, an error is shown and nothing
            // is written. An existing read-only file is rejected in the same way.
            if (!newFile.exists()) {
                try {
                    newFile.createNewFile();
                } catch (IOException e) {
                    MessageDialog.openError(shell, "Error!",
                            "Error creating the file.\n" +
                            "Please check that you have write permission in the specified directory.");
                    return;
                }
            } else if (!newFile.canWrite()) {
                MessageDialog.openError(shell, "Error!", "The selected file is marked as read-only.");
                return;
            }

            save(newFile);
            // Gives subclasses the input for the chosen file after writing. The base
            // implementation does nothing.
            onGameSavedToFile(newEditorInput);
        }
        
    }

    public ChessGame getGame() {
        return game;
    }

    public ImageData getBoardImage() {
        return getBoardControl().getBoardImage();
    }

    public boolean isFlipped() {
        return getBoardControl().isFlipped();
    }

    /**
     * Flips the board first, so each listener receives the new orientation from isFlipped.
     */
    public void flipBoard() {
        
        getBoardControl().flip();
        
        // The lock is held for the whole notify loop, so listeners are called while add and remove
        // are blocked for other threads.
        synchronized (flipListeners) {
            for (IFlipListener flipListener : flipListeners) {
                flipListener.flipped(isFlipped());
            }
        }
    }

    public void addFlipListener(IFlipListener flipListener) {
        synchronized (flipListeners) {
            flipListeners.add(flipListener);
        }

    }

    public void removeFlipListener(IFlipListener flipListener) {
        synchronized (flipListeners) {
            flipListeners.remove(flipListener);
        }
    }

    @Override
    protected void setInput(IEditorInput input) {
        // Both input setters update the part name before delegating, so the editor title always
        // follows the current input's name.
        setPartName(input.getName());
        super.setInput(input);
    }

    @Override
    protected void setInputWithNotify(IEditorInput input) {
        setPartName(input.getName());
        super.setInputWithNotify(input);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Template methods
    //------------------------------------------------------------------------------------------------------------------

    protected void onGameSavedToFile(FileEditorInput fileEditorInput) {
        
    }

    //------------------------------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------------------------------

    private RectangularBoardControl<ChessPieceType> getBoardControl() {
        // Valid only after createPartControl has built the controller. For an invalid input the
        // controller is never created.
        return gameController.getBoardControl();
    }

    private IPreferenceStore getPreferenceStore() {
        // The store is plugin-wide, so one preference change reaches the listener of every open
        // chess editor.
        return RenritecPlugin.getInstance().getPreferenceStore();
    }

    /**
     * The message is always stored, but only pushed to the shared status line when this editor is
     * the active one, so a background editor cannot overwrite it. setFocus pushes the stored
     * message later.
     */
    private void updateStatusArea(String statusMessage) {
        this.statusMessage = statusMessage;

        if (getEditorSite().getPage().getActiveEditor() == this) {
           updateStatusArea();
        }
    }

    private void updateStatusArea() {
        IStatusLineManager statusLineManager = getEditorSite().getActionBars().getStatusLineManager();

        // A null message shows the disabled mascot with no text. Any other message shows the
        // enabled mascot next to it.
        if (statusMessage == null) {
            statusLineManager.setMessage(disabledMascot, null);
        } else {
            statusLineManager.setMessage(enabledMascot, statusMessage);
        }
    }

    /**
     * Chooses the mascot images: by default the owl images, or the piece set's own images when it
     * provides an enabled mascot.
     */
    private void setCustomMascot(PluginPieceSet pieceSet) {

        // Images created for a previous piece set are owned here and disposed before they are
        // replaced.
        if (isCustomMascot) {
            enabledMascot.dispose();
            disabledMascot.dispose();
        }

        isCustomMascot = false;
        enabledMascot = enabledOwl;
        disabledMascot = disabledOwl;

        // Only the enabled image decides whether the piece set's mascot is used. Both images are
        // then created on the workbench display.
        if (pieceSet.getEnabledMascotImage() != null) {
            isCustomMascot = true;
            Display display = PlatformUI.getWorkbench().getDisplay();
            enabledMascot = pieceSet.getEnabledMascotImage().createImage(display);
            disabledMascot = pieceSet.getDisabledMascotImage().createImage(display);
        }
        
        // Refreshes the status line so the current message appears with the new mascot image.
        updateStatusArea();
    }

    /**
     * When true, the color and highlight schemes come from the piece set's preferred ids instead
     * of the user's own scheme preferences.
     */
    private boolean getUsePrefColors() {
        return getPreferenceStore().getBoolean(RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS);
    }

    /**
     * The piece set is looked up by the id stored in preferences, so each call reflects the
     * current preference value.
     */
    private PluginPieceSet getPieceSet() {
        String pieceSetId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
        return PieceSetManager.getInstance().getPieceSet(pieceSetId);
    }

    /**
     * A piece set change updates the board pieces and the mascot. Colors are updated only when
     * they are tied to the piece set.
     */
    private void updatePieceSet() {
        PluginPieceSet pieceSet = getPieceSet();
        getBoardControl().setPieceSet(pieceSet);
        setCustomMascot(pieceSet);
        if (getUsePrefColors()) {
            updateColors();
        }
    }

    private void updateColors() {
        updateColorScheme();
        updateHighlightScheme();
    }

    private void updateColorScheme() {

        String colorSchemeId;

        // For example, with piece-set colors on, a new piece set brings its own preferred scheme
        // id. With them off, the id stored under CHESS_BOARD_COLOR_SCHEME is used.
        if (getUsePrefColors()) {
            colorSchemeId = getPieceSet().getPreferredColorSchemeId();
        } else {
            colorSchemeId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_COLOR_SCHEME);
        }

        ColorScheme colorScheme = ColorSchemeManager.getInstance().getColorScheme(colorSchemeId);
        getBoardControl().setColorScheme(colorScheme);
    }

    private void updateHighlightScheme() {

        String highlightSchemeId;

         // Uses the same source rule as updateColorScheme, applied to the highlight scheme id.
         if (getUsePrefColors()) {
             highlightSchemeId = getPieceSet().getPreferredHighlightSchemeId();
         } else {
             highlightSchemeId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_HIGHLIGHT_SCHEME);
         }

         HighlightScheme highlightScheme = HighlightSchemeManager.getInstance().getHighlightScheme(highlightSchemeId);
        gameController.setHighlightScheme(highlightScheme);
    }

    /**
     * try-with-resources closes the writer even when the export throws. On an IOException the
     * error is logged and shown, and the method returns with the dirty flag left as it was.
     */
    private void save(File file) {

        // Try to export the game to its corresponding file.
        try (FileWriter writer = new FileWriter(file)) {
            PgnExporter pgnExporter = new PgnExporter(writer);
            
            pgnExporter.exportGame(game);
        } catch (IOException exception) {
            String errorMessage = "Error exporting game to " + file.getAbsolutePath();
            RenritecLog.logError(errorMessage, exception);
            MessageDialog.openError(getSite().getShell(), "Error!", errorMessage);
            return;
        }

        // Reached only after a successful export, so a failed save keeps the editor marked dirty.
        isDirty = false;
        firePropertyChange(PROP_DIRTY);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Update expression variables, so the game editor commands accessible from the main menu and tool bar are
    // enabled when appropriate.
    //------------------------------------------------------------------------------------------------------------------
    private void updateExpressions() {
        // Asks the evaluation service to re-run the property tester, so menu and toolbar commands
        // recompute their enablement against the game's new state.
        IEvaluationService evaluationService = getEditorSite().getService(IEvaluationService.class);
        evaluationService.requestEvaluation(IsGameAtEndAndResultUndefinedPropertyTester.FULL_PROPERTY_NAME);
    }

    private void updateGameStatusMessage() {
        // Checked in order: finished games get a result message, then check gets "Check!", and
        // otherwise the message is cleared to null.
        if (game.isFinished()) {
            updateFinishedGameStatusMessage();
        } else if (game.isCheck()) {
            updateStatusArea("Check!");
        } else {
            updateStatusArea(null);
        }
    }

    private void updateFinishedGameStatusMessage() {

        // The outcome picks the winner text and the reason adds a prefix. For example, BLACK_WINS
        // with RESIGNATION gives "White resigns. Black wins the game.", while a reason with no
        // branch gives only the general text.
        ChessGameResult result = game.getResult();
        GameOutcome outcome = result.getOutcome();
        ChessGameResultReason resultReason = result.getResultReason();

        if (outcome == GameOutcome.WHITE_WINS) {
            String generalMessage = "White wins the game.";

            if (resultReason == ChessGameResultReason.CHECKMATE) {
                updateStatusArea("Checkmate! " + generalMessage);
            } else if (resultReason == ChessGameResultReason.RESIGNATION) {
                updateStatusArea("Black resigns. " + generalMessage);
            } else if (resultReason == ChessGameResultReason.TIME_FORFEIT) {
                updateStatusArea("Black forfeits on time. " + generalMessage);
            } else {
                updateStatusArea(generalMessage);
            }

        } else if (outcome == GameOutcome.BLACK_WINS) {
            String generalMessage = "Black wins the game.";

            if (resultReason == ChessGameResultReason.CHECKMATE) {
                updateStatusArea("Checkmate! " + generalMessage);
            } else if (resultReason == ChessGameResultReason.RESIGNATION) {
                updateStatusArea("White resigns. " + generalMessage);
            } else if (resultReason == ChessGameResultReason.TIME_FORFEIT) {
                updateStatusArea("White forfeits on time. " + generalMessage);
            } else {
                updateStatusArea(generalMessage);
            }

        } else {

            // Every outcome other than the two wins is handled here as a draw.
            String generalMessage = "The game is a draw.";

            if (resultReason == ChessGameResultReason.STALEMATE) {
                updateStatusArea("Stalemate. " + generalMessage);
            } else if (resultReason == ChessGameResultReason.DEAD_POSITION) {
                updateStatusArea("Neither side can give checkmate. " + generalMessage);
            } else if (resultReason == ChessGameResultReason.POSITION_REPETITION) {
                updateStatusArea("The same position has appeared three times in the game. " + generalMessage);
            } else if (resultReason == ChessGameResultReason.FIFTY_MOVE_RULE) {
                updateStatusArea("Fifty moves with no piece captures or pawn advances. " + generalMessage);
            } else if (resultReason == ChessGameResultReason.COMMON_AGREEMENT) {
                // Unlike the other reasons, this text replaces the general draw sentence instead
                // of adding to it.
                updateStatusArea("Both players agreed to a draw.");
            } else {
                updateStatusArea(generalMessage);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Classes
    //------------------------------------------------------------------------------------------------------------------

    private class InternalGameListener extends GameAdapter {

        /**
         * A change to the game info only marks the editor dirty; the status message is left
         * unchanged.
         */
        @Override
        public void infoChanged(GameInfo info) {
            isDirty = true;
            firePropertyChange(PROP_DIRTY);
        }

        @Override
        public void afterPositionChange(Game game) {
            updateGameStatusMessage();
            updateExpressions();
        }

        @Override
        public void moved(Game game) {
            updateGameStatusMessage();
            updateExpressions();
            
            isDirty = true;
            firePropertyChange(PROP_DIRTY);
        }
        
        @Override
        public void ended(GameResult result) {
            updateFinishedGameStatusMessage();
            updateExpressions();
            
            isDirty = true;
            firePropertyChange(PROP_DIRTY);
        }
    }

    /**
     * Feedback from a failed drag is only a status message. It stays until the next game event or
     * controller event replaces it.
     */
    private final class InternalGameControllerListener extends GameControllerAdapter {
        @Override
        public void pieceDraggedOffBoard(AnimationEvent event) {
            updateStatusArea("Oops...");
        }

        @Override
        public void illegalMoveAttempted(AnimationEvent event) {
            updateStatusArea("Illegal move!");
        }
    }

    /**
     * Reacts to the four board preferences below; any other property is ignored.
     */
    private class InternalPreferencesListener implements IPropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
    
            String preference = event.getProperty();
            
            if (preference.equals(RenritecPreferences.CHESS_BOARD_PIECE_SET)) {
                updatePieceSet();
                
            } else if (preference.equals(RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS)) {
                // Toggling piece-set colors reapplies both schemes from whichever source is now
                // selected.
                updateColors();
    
            } else if (preference.equals(RenritecPreferences.CHESS_BOARD_COLOR_SCHEME)) {
                // The user's own scheme preferences only matter while piece-set colors are off.
                // Otherwise the change is ignored until the toggle is turned off.
                if (!getUsePrefColors()) {
                    updateColorScheme();
                }
                
            } else if (preference.equals(RenritecPreferences.CHESS_BOARD_HIGHLIGHT_SCHEME)) {
                if (!getUsePrefColors()) {
                    updateHighlightScheme();
                }
            }
        }
    }
}
