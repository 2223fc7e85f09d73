/*
 * Shows both players of the chess game in the active editor, each in a PlayerInfoControl stacked
 * top and bottom on a gradient panel, with a picture, name, knight icon and remaining clock time.
 * setActiveEditor moves the game listener, the flip listener and the SWT timer to the new
 * ChessGameEditor, then redraws through updateContent. updateContent fills in names and pictures
 * and calls updateTime; the timer also calls updateTime every tick while the editor has a clock.
 * Changes to the piece set or color scheme preferences rebuild the king images or the background
 * colors. createPartControl must run first, since every other method uses the controls and fonts
 * it creates.
 */
package com.renritec.games.rcp.views;

import com.renritec.animation.SwtTimingSource;
import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameInfo;
import com.renritec.games.model.IGameListener;
import com.renritec.games.model.Piece;
import com.renritec.games.model.playing.ClockTime;
import com.renritec.games.model.playing.HumanPlayer;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.rcp.RenritecImages;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.editors.ChessGameEditor;
import com.renritec.games.rcp.editors.IFlipListener;
import com.renritec.games.rcp.editors.LocalChessGameEditor;
import com.renritec.games.rcp.managers.ColorSchemeManager;
import com.renritec.games.rcp.managers.FontManager;
import com.renritec.games.rcp.managers.PieceSetManager;
import com.renritec.games.rcp.managers.PluginFont;
import com.renritec.games.rcp.managers.PluginPieceSet;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.games.view.ColorScheme;
import com.renritec.rcp.ActiveEditorListener;
import com.renritec.rcp.IEditorAware;
import com.renritec.swt.GradientComposite;
import com.renritec.utils.ImageUtils;

import java.awt.image.BufferedImage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;
import org.jdesktop.animation.timing.TimingEventListener;
import org.jdesktop.animation.timing.TimingSource;

public class TimeView extends ViewPart implements IEditorAware<ChessGameEditor> {
	public static final String ID = "com.renritec.games.timeView"; //$NON-NLS-1$

	/**
	 * Width and height in pixels that both king images are scaled to before conversion to SWT.
	 */
	private static final int PLAYER_IMAGE_SIZE = 64;
	/**
	 * Shown for a side whose name is null, empty or only whitespace, and for both sides when no
	 * chess editor is active.
	 */
	private static final String UNKNOWN_PLAYER_NAME = "N. N."; //$NON-NLS-1$
	private static final String PLAYER_NAME_FONT_ID = "com.renritec.games.fonts.baveuse"; //$NON-NLS-1$
	private static final int PLAYER_NAME_FONT_SIZE = 14;
	private static final String PLAYER_TIME_FONT_ID = "com.renritec.games.fonts.renritecMono"; //$NON-NLS-1$
	private static final int PLAYER_MAJOR_TIME_FONT_SIZE = 17;
	private static final int PLAYER_MINOR_TIME_FONT_SIZE = 10;
	/**
	 * Tick period in milliseconds for the SwtTimingSource; each tick calls updateTime, so a
	 * running clock redraws about 20 times per second.
	 */
	private static final int TIME_UPDATE_INTERVAL = 50;

	/**
	 * Default player pictures built by createKingImages from the current piece set; they are
	 * replaced and the old ones disposed whenever the piece set preference changes.
	 */
	private Image whiteKingImage;
	private Image blackKingImage;
	/**
	 * Pictures for local games, chosen per side by whether that player is a HumanPlayer.
	 */
	private Image humanImage;
	private Image computerImage;
	private Font playerNameFont;
	private Color playerNameFontColor;
	/**
	 * The italic pair marks the side the clock says is to move; the plain pair is used for the
	 * other side and for untimed games.
	 */
	private Font currentPlayerMajorTimeFont;
	private Font currentPlayerMinorTimeFont;
	private Font otherPlayerMajorTimeFont;
	private Font otherPlayerMinorTimeFont;
	/**
	 * Taken from the display's system colors, so dispose does not release them, unlike the colors
	 * this view creates itself.
	 */
	private Color whitePlayerTimeFontColor;
	private Color blackPlayerTimeFontColor;

	private GradientComposite backgroundPanel;
	/**
	 * Owned by this view and null until updateBackground first runs; each run creates a new pair
	 * and disposes the previous one.
	 */
	private Color topBackgroundColor;
	private Color bottomBackgroundColor;
	private PlayerInfoControl topPlayerControl;
	private PlayerInfoControl bottomPlayerControl;

	/**
	 * Null when the active editor is not a chess editor; the game and flip listeners are attached
	 * only to this editor.
	 */
	private ChessGameEditor chessEditor;
	private InternalPreferencesListener preferencesListener = new InternalPreferencesListener();
	private ActiveEditorListener<ChessGameEditor> activeEditorListener = new ActiveEditorListener<ChessGameEditor>(this);
	private IGameListener gameListener = new InternalGameListener();
	private IFlipListener flipListener = new InternalFlipListener();
	private SwtTimingSource swtTimer;
	/**
	 * Set only at the end of createPartControl, so dispose releases nothing if the part was never
	 * fully built.
	 */
	private boolean isInitialized = false;

	public void createPartControl(Composite parent) {
		// Passing true skips releasing earlier king images, since none exist yet and the player
		// controls are not built; updateContent later uses these images as defaults.
		createKingImages(true);
		humanImage = RenritecImages.HUMAN.createImage();
		computerImage = RenritecImages.COMPUTER.createImage();

		Display display = parent.getDisplay();
		FontManager fontManager = FontManager.getInstance();

		PluginFont pluginPlayerNameFont = fontManager.getFont(PLAYER_NAME_FONT_ID);
		playerNameFont = new Font(display, pluginPlayerNameFont.getFontName(), PLAYER_NAME_FONT_SIZE, SWT.NORMAL);
		playerNameFontColor = new Color(display, 5, 96, 145);

		PluginFont pluginPlayerTimeFont = fontManager.getFont(PLAYER_TIME_FONT_ID);
		currentPlayerMajorTimeFont = new Font(display, pluginPlayerTimeFont.getFontName(), PLAYER_MAJOR_TIME_FONT_SIZE, SWT.ITALIC);
		currentPlayerMinorTimeFont = new Font(display, pluginPlayerTimeFont.getFontName(), PLAYER_MINOR_TIME_FONT_SIZE, SWT.ITALIC);
		otherPlayerMajorTimeFont = new Font(display, pluginPlayerTimeFont.getFontName(), PLAYER_MAJOR_TIME_FONT_SIZE, SWT.NORMAL);
		otherPlayerMinorTimeFont = new Font(display, pluginPlayerTimeFont.getFontName(), PLAYER_MINOR_TIME_FONT_SIZE, SWT.NORMAL);

		whitePlayerTimeFontColor = display.getSystemColor(SWT.COLOR_WHITE);
		blackPlayerTimeFontColor = display.getSystemColor(SWT.COLOR_BLACK);

		// The one-column grid stacks the two controls; both grab extra space, with the top one
		// anchored at the start and the bottom one at the end.
		parent.setLayout(new FillLayout());
		backgroundPanel = new GradientComposite(parent);
		backgroundPanel.setLayout(new GridLayout(1, true));

		topPlayerControl = new PlayerInfoControl(backgroundPanel, true);
		topPlayerControl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		topPlayerControl.setPlayerNameFont(playerNameFont);
		topPlayerControl.setPlayerNameFontColor(playerNameFontColor);
		bottomPlayerControl = new PlayerInfoControl(backgroundPanel, false);
		bottomPlayerControl.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
		bottomPlayerControl.setPlayerNameFont(playerNameFont);
		bottomPlayerControl.setPlayerNameFontColor(playerNameFontColor);

		// Started only by setActiveEditor, and only when the editor has a clock; each tick
		// refreshes the displayed times.
		swtTimer = new SwtTimingSource(parent.getDisplay(), TIME_UPDATE_INTERVAL);
		swtTimer.addEventListener(new TimingEventListener() {
			public void timingSourceEvent(TimingSource ts) {
				updateTime();
			}
		});

		IWorkbenchPage page = getViewSite().getPage();
		IEditorPart activeEditor = page.getActiveEditor();
		// The active editor may be of any kind; a non-chess editor becomes null, so the view shows
		// the unknown-player defaults.
		ChessGameEditor activeChessEditor = (activeEditorListener.isValidEditor(activeEditor) ? (ChessGameEditor) activeEditor : null);
		setActiveEditor(activeChessEditor);
		// Runs after backgroundPanel exists, because updateBackground takes its display from that
		// panel.
		updateBackground();

		// Make sure model changes are acknowledged by the GUI
		getPreferenceStore().addPropertyChangeListener(preferencesListener);
		page.addPartListener(activeEditorListener);
		isInitialized = true;
	}

	public void setFocus() {
	}

	@Override
	public void dispose() {
		if (isInitialized) {
			whiteKingImage.dispose();
			blackKingImage.dispose();
			humanImage.dispose();
			computerImage.dispose();
			playerNameFont.dispose();
			playerNameFontColor.dispose();
			currentPlayerMajorTimeFont.dispose();
			currentPlayerMinorTimeFont.dispose();
			otherPlayerMajorTimeFont.dispose();
			otherPlayerMinorTimeFont.dispose();
			if (topBackgroundColor != null) {
				topBackgroundColor.dispose();
			}
			if (bottomBackgroundColor != null) {
				bottomBackgroundColor.dispose();
			}
			getPreferenceStore().removePropertyChangeListener(preferencesListener);
			getViewSite().getPage().removePartListener(activeEditorListener);
			if (chessEditor != null) {
				chessEditor.getGame().removeGameListener(gameListener);
				chessEditor.removeFlipListener(flipListener);
				// Stops the timer under the same condition that started it in setActiveEditor.
				if (isTimedGame()) {
					swtTimer.stop();
				}
			}
		}
		super.dispose();
	}

	// --- IEditorAware Implementation ---

	@Override
	public Class<ChessGameEditor> getEditorClass() {
		return ChessGameEditor.class;
	}

	@Override
	public ChessGameEditor getActiveEditor() {
		return chessEditor;
	}

	@Override
	public void setActiveEditor(ChessGameEditor activeChessEditor) {
		// Detaches from the previous editor first so its game events no longer reach this view;
		// isTimedGame still tests the old editor here because chessEditor has not been reassigned
		// yet.
		if (chessEditor != null) {
			chessEditor.getGame().removeGameListener(gameListener);
			chessEditor.removeFlipListener(flipListener);
			if (isTimedGame()) {
				swtTimer.stop();
			}
		}
		chessEditor = activeChessEditor;
		if (chessEditor != null) {
			chessEditor.getGame().addGameListener(gameListener);
			chessEditor.addFlipListener(flipListener);
			// The timer runs only for a LocalChessGameEditor with a non-null clock.
			if (isTimedGame()) {
				swtTimer.start();
			}
		}

		// Also runs when the new editor is null, resetting both controls to the default pictures
		// and names.
		updateContent();
	}

	// --- Private ---

	private IPreferenceStore getPreferenceStore() {
		return RenritecPlugin.getInstance().getPreferenceStore();
	}

	private boolean getUsePrefColors() {
		return getPreferenceStore().getBoolean(RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS);
	}

	private PluginPieceSet getCurrentPieceSet() {
		String pieceSetId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
		return PieceSetManager.getInstance().getPieceSet(pieceSetId);
	}

	/**
	 * Each king image is loaded from the piece set as an AWT image, scaled to PLAYER_IMAGE_SIZE,
	 * converted to SWT ImageData, then wrapped in an Image on the shell's display.
	 */
	private void createKingImages(boolean firstCall) {
		// On later calls, any control still showing an old king image is cleared before disposal,
		// so no control holds a disposed Image until updateContent assigns pictures again.
		if (!firstCall) {
			Image topPlayerImage = topPlayerControl.getPlayerImage();
			if ((topPlayerImage == whiteKingImage) || (topPlayerImage == blackKingImage)) {
				topPlayerControl.setPlayerImage(null);
			}
			Image bottomPlayerImage = bottomPlayerControl.getPlayerImage();
			if ((bottomPlayerImage == whiteKingImage) || (bottomPlayerImage == blackKingImage)) {
				bottomPlayerControl.setPlayerImage(null);
			}
			whiteKingImage.dispose();
			blackKingImage.dispose();
		}
		PluginPieceSet pieceSet = getCurrentPieceSet();
		Display display = getViewSite().getShell().getDisplay();
		BufferedImage awtWhiteKingImage = pieceSet.loadPieceImage(ChessPieceType.WHITE_KING);
		awtWhiteKingImage = ImageUtils.fastAndGoodScale(awtWhiteKingImage, PLAYER_IMAGE_SIZE, PLAYER_IMAGE_SIZE);
		ImageData swtWhiteKingImage = ImageUtils.convertToSwt(awtWhiteKingImage);
		whiteKingImage = new Image(display, swtWhiteKingImage);
		BufferedImage awtBlackKingImage = pieceSet.loadPieceImage(ChessPieceType.BLACK_KING);
		awtBlackKingImage = ImageUtils.fastAndGoodScale(awtBlackKingImage, PLAYER_IMAGE_SIZE, PLAYER_IMAGE_SIZE);
		ImageData swtBlackKingImage = ImageUtils.convertToSwt(awtBlackKingImage);
		blackKingImage = new Image(display, swtBlackKingImage);
	}

	/**
	 * True only when the editor is a LocalChessGameEditor whose clock is non-null; every other
	 * editor, and null, counts as untimed.
	 */
	private boolean isTimedGame() {
		if ((chessEditor != null) && (chessEditor instanceof LocalChessGameEditor) && (((LocalChessGameEditor) chessEditor).getClock() != null)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works out a picture and a name for each color, then maps colors to positions: white goes to
	 * the bottom and black to the top, swapped when the board is flipped. With isFlipped true,
	 * white's name lands in topPlayerControl.
	 */
	private void updateContent() {
		Image whitePlayerImage = whiteKingImage;
		String whitePlayerName = UNKNOWN_PLAYER_NAME;
		Image blackPlayerImage = blackKingImage;
		String blackPlayerName = UNKNOWN_PLAYER_NAME;
		boolean isFlipped = false;

		if (chessEditor != null) {
			GameInfo gameInfo = chessEditor.getGame().getInfo();

			whitePlayerName = gameInfo.getWhitePlayer();
			// The name is trimmed only for the emptiness test; a name with surrounding spaces is
			// shown unchanged.
			if ((whitePlayerName == null) || whitePlayerName.trim().equals("")) { //$NON-NLS-1$
				whitePlayerName = UNKNOWN_PLAYER_NAME;
			}

			blackPlayerName = gameInfo.getBlackPlayer();
			if ((blackPlayerName == null) || blackPlayerName.trim().equals("")) { //$NON-NLS-1$
				blackPlayerName = UNKNOWN_PLAYER_NAME;
			}

			isFlipped = chessEditor.isFlipped();

			// Only local games swap the king pictures for human or computer pictures; other chess
			// editors keep the kings.
			if (chessEditor instanceof LocalChessGameEditor) {
				LocalChessGameEditor localGameEditor = (LocalChessGameEditor) chessEditor;
				whitePlayerImage = (localGameEditor.getWhitePlayer() instanceof HumanPlayer ? humanImage : computerImage);
				blackPlayerImage = (localGameEditor.getBlackPlayer() instanceof HumanPlayer ? humanImage : computerImage);
			}
		}

		PluginPieceSet pieceSet = getCurrentPieceSet();
		// Knight icons are reloaded on every call, so they follow a piece set change once
		// updateContent runs again.
		BufferedImage whitePlayerIconImage = pieceSet.loadPieceImage(ChessPieceType.WHITE_KNIGHT);
		BufferedImage blackPlayerIconImage = pieceSet.loadPieceImage(ChessPieceType.BLACK_KNIGHT);

		PlayerInfoControl whitePlayerControl = (isFlipped ? topPlayerControl : bottomPlayerControl);
		PlayerInfoControl blackPlayerControl = (isFlipped ? bottomPlayerControl : topPlayerControl);

		whitePlayerControl.setPlayerImage(whitePlayerImage);
		whitePlayerControl.setPlayerName(whitePlayerName);
		whitePlayerControl.setPlayerIconImage(whitePlayerIconImage);
		whitePlayerControl.setPlayerMajorTimeFontColor(whitePlayerTimeFontColor);
		whitePlayerControl.setPlayerMinorTimeFontColor(whitePlayerTimeFontColor);

		blackPlayerControl.setPlayerImage(blackPlayerImage);
		blackPlayerControl.setPlayerName(blackPlayerName);
		blackPlayerControl.setPlayerIconImage(blackPlayerIconImage);
		blackPlayerControl.setPlayerMajorTimeFontColor(blackPlayerTimeFontColor);
		blackPlayerControl.setPlayerMinorTimeFontColor(blackPlayerTimeFontColor);

		updateTime();

		// Lays out the panel and all its descendants, since new names and pictures can change the
		// controls' sizes.
		backgroundPanel.layout(true, true);
	}

	private void updateTime() {
		// Untimed games show a full bar, zero time and plain fonts on both sides.
		if (!isTimedGame()) {
			topPlayerControl.setTimeFraction(1.0f);
			topPlayerControl.setPlayerTime(0L);
			topPlayerControl.setPlayerMajorTimeFont(otherPlayerMajorTimeFont);
			topPlayerControl.setPlayerMinorTimeFont(otherPlayerMinorTimeFont);

			bottomPlayerControl.setTimeFraction(1.0f);
			bottomPlayerControl.setPlayerTime(0L);
			bottomPlayerControl.setPlayerMajorTimeFont(otherPlayerMajorTimeFont);
			bottomPlayerControl.setPlayerMinorTimeFont(otherPlayerMinorTimeFont);

		} else {
			LocalChessGameEditor localGameEditor = (LocalChessGameEditor) chessEditor;
			IClock clock = localGameEditor.getClock();
			ClockTime clockTime = clock.getClockTime();

			// Uses the same flip mapping as updateContent, so each time lands beside the matching
			// name.
			PlayerInfoControl whitePlayerControl = (localGameEditor.isFlipped() ? topPlayerControl : bottomPlayerControl);
			PlayerInfoControl blackPlayerControl = (localGameEditor.isFlipped() ? bottomPlayerControl : topPlayerControl);

			// The fraction is the remaining time over the clock's maximum scale, capped at 1. The
			// double cast keeps the division fractional: 30000 over 60000 gives 0.5, while 90000
			// over 60000 gives 1.5, which is shown as 1.0.
			float whiteTimeFraction = (float) ((double) (clockTime.getWhiteTime()) / clock.getMaxTimeScale());
			whiteTimeFraction = Math.min(whiteTimeFraction, 1.0f);
			whitePlayerControl.setTimeFraction(whiteTimeFraction);
			whitePlayerControl.setPlayerTime(clockTime.getWhiteTime());

			Font whitePlayerMajorTimeFont;
			Font whitePlayerMinorTimeFont;
			// Only the side the clock reports as to move gets the italic current-player fonts.
			if (clock.getColorToMove() == Piece.PieceColor.WHITE) {
				whitePlayerMajorTimeFont = currentPlayerMajorTimeFont;
				whitePlayerMinorTimeFont = currentPlayerMinorTimeFont;
			} else {
				whitePlayerMajorTimeFont = otherPlayerMajorTimeFont;
				whitePlayerMinorTimeFont = otherPlayerMinorTimeFont;
			}
			whitePlayerControl.setPlayerMajorTimeFont(whitePlayerMajorTimeFont);
			whitePlayerControl.setPlayerMinorTimeFont(whitePlayerMinorTimeFont);

			float blackTimeFraction = (float) ((double) (clockTime.getBlackTime()) / clock.getMaxTimeScale());
			blackTimeFraction = Math.min(blackTimeFraction, 1.0f);
			blackPlayerControl.setTimeFraction(blackTimeFraction);
			blackPlayerControl.setPlayerTime(clockTime.getBlackTime());

			Font blackPlayerMajorTimeFont;
			Font blackPlayerMinorTimeFont;
			// Mirrors the white branch: black gets italic fonts only while black is to move.
			if (clock.getColorToMove() == Piece.PieceColor.BLACK) {
				blackPlayerMajorTimeFont = currentPlayerMajorTimeFont;
				blackPlayerMinorTimeFont = currentPlayerMinorTimeFont;
			} else {
				blackPlayerMajorTimeFont = otherPlayerMajorTimeFont;
				blackPlayerMinorTimeFont = otherPlayerMinorTimeFont;
			}
			blackPlayerControl.setPlayerMajorTimeFont(blackPlayerMajorTimeFont);
			blackPlayerControl.setPlayerMinorTimeFont(blackPlayerMinorTimeFont);
		}
	}

	/**
	 * Uses the piece set's preferred scheme when that preference is on, and the configured scheme
	 * otherwise. The new colors are set on the panel before the old ones are disposed, so the
	 * panel never holds a disposed color.
	 */
	private void updateBackground() {
		String colorSchemeId;
		if (getUsePrefColors()) {
			String pieceSetId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
			colorSchemeId = PieceSetManager.getInstance().getPieceSet(pieceSetId).getPreferredColorSchemeId();
		} else {
			colorSchemeId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_COLOR_SCHEME);
		}

		ColorScheme colorScheme = ColorSchemeManager.getInstance().getColorScheme(colorSchemeId);
		Color oldTopBackgroundColor = topBackgroundColor;
		Color oldBottomBackgroundColor = bottomBackgroundColor;
		topBackgroundColor = new Color(backgroundPanel.getDisplay(), colorScheme.getTopBackgroundColor());
		bottomBackgroundColor = new Color(backgroundPanel.getDisplay(), colorScheme.getBottomBackgroundColor());
		backgroundPanel.setTopBackgroundColor(topBackgroundColor);
		backgroundPanel.setBottomBackgroundColor(bottomBackgroundColor);
		if (oldTopBackgroundColor != null) {
			oldTopBackgroundColor.dispose();
		}
		if (oldBottomBackgroundColor != null) {
			oldBottomBackgroundColor.dispose();
		}
	}

	// --- Inner Classes ---

	private final class InternalPreferencesListener implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			String changedProperty = event.getProperty();

			// A piece set change rebuilds the kings and then the content, which also reloads the
			// knight icons.
			if (changedProperty.equals(RenritecPreferences.CHESS_BOARD_PIECE_SET)) {
				createKingImages(false);
				updateContent();
			}

			boolean usePrefColors = getUsePrefColors();
			// Recomputes the background when the preferred-colors toggle changes, when the piece
			// set changes while its preferred colors are in use, or when the scheme changes while
			// they are not. Changing the scheme while usePrefColors is true leaves the background
			// alone, because the piece set's scheme still applies.
			boolean updateBackground = (changedProperty.equals(RenritecPreferences.CHESS_BOARD_USE_PIECE_SET_PREFERRED_COLORS)
					|| (changedProperty.equals(RenritecPreferences.CHESS_BOARD_PIECE_SET) && usePrefColors) || (changedProperty
					.equals(RenritecPreferences.CHESS_BOARD_COLOR_SCHEME) && !usePrefColors));
			if (updateBackground) {
				updateBackground();
			}
		}
	}

	/**
	 * A change to game info redraws names and pictures. A move refreshes only the times, so the
	 * italic to-move fonts switch sides right after a move, even between timer ticks or in an
	 * untimed game.
	 */
	public class InternalGameListener extends GameAdapter implements IGameListener {
		@Override
		public void infoChanged(GameInfo info) {
			updateContent();
		}

		@Override
		public void moved(Game game) {
			updateTime();
		}
	}

	/**
	 * Flipping swaps which control shows white, so the whole content is reassigned.
	 */
	public class InternalFlipListener implements IFlipListener {
		@Override
		public void flipped(boolean isFlipped) {
			updateContent();
		}
	}
}
