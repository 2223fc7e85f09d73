/*
 * Collects the settings for a new local chess game in a modal dialog and turns them into a
 * LocalChessGameEditorInput. createWidgets first builds four composite icons: a human or computer
 * figure with a white or black knight from the preferred piece set in its corner. It then lays out
 * two header labels, one PlayerConfigControl per colour, a ClockControl and the buttons. Each
 * PlayerConfigControl gets its colour's header label and icon pair, and swaps the label image when
 * its player type changes. OK reads both player configs and the clock into the editor input before
 * disposing the dialog, and getNewGameEditorInput then returns it.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.chess.view.ChessPieceType;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.rcp.RenritecImages;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.managers.EngineManager;
import com.renritec.games.rcp.managers.PieceSetManager;
import com.renritec.games.rcp.managers.PluginEngine;
import com.renritec.games.rcp.managers.PluginPieceSet;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.swt.CenteredDialog;
import com.renritec.utils.ImageUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class NewLocalGameDialog extends CenteredDialog {

	/**
	 * Side length in pixels of the scaled knight icon; createDecoratedPlayerImage also uses it to
	 * place that icon over the player image's corner.
	 */
	private static final int PIECE_ICON_SIZE = 32;
	
	private Image humanWhitePlayerImage;
	private Image humanBlackPlayerImage;
	private Image computerWhitePlayerImage;
	private Image computerBlackPlayerImage;
	
	/**
	 * Guards dispose so it frees the four images only once createPlayerImages has assigned all of
	 * them.
	 */
	private boolean imagesCreated = false;
	private Label whitePlayerLabel;
	private Label blackPlayerLabel;
	
	private PlayerConfigControl whitePlayerControl;
	private PlayerConfigControl blackPlayerControl;
	
	private ClockControl clockControl;
	/**
	 * Stays null unless the OK listener assigns it, so after Cancel or any other close the caller
	 * receives null.
	 */
	private LocalChessGameEditorInput newGameEditorInput;

	public NewLocalGameDialog(Shell parent) {
		super(parent);
	}
	
	/**
	 * Opens the dialog through openAndRunLoop and then returns whatever the OK listener stored;
	 * NewLocalGameHandler treats null as a cancelled request.
	 */
	public LocalChessGameEditorInput getNewGameEditorInput() {
		openAndRunLoop();
		return newGameEditorInput;
	}

	@Override
	public void dispose() {
		// Both button listeners call this override, so the images are freed before the base class
		// disposes the widgets.
		if (imagesCreated) {
			humanWhitePlayerImage.dispose();
			humanBlackPlayerImage.dispose();
			computerWhitePlayerImage.dispose();
			computerBlackPlayerImage.dispose();
		}

		super.dispose();
	}

	@Override
	protected void createWidgets() {
		// The images must exist before the player controls are built, because each
		// PlayerConfigControl constructor immediately puts one of them on its header label.
		createPlayerImages();
		
		dialog.setLayout(new GridLayout(1, true));

		Composite playerImagesPanel = new Composite(dialog, SWT.NONE);
		playerImagesPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Creates whitePlayerLabel and blackPlayerLabel, which must happen before the
		// PlayerConfigControl constructors below: they receive those labels and set their images
		// at once.
		fillPlayerImagesPanel(playerImagesPanel);
		
				
		// One array is shared by both player controls; each sorts it in place by name, so both
		// list the engines in the same order.
		PluginEngine[] engines = EngineManager.getInstance().getEngines();
		
		Group whitePlayerGroup = new Group(dialog, SWT.SHADOW_OUT);
		whitePlayerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		whitePlayerGroup.setText("White Player");
		whitePlayerGroup.setLayout(new FillLayout());
		whitePlayerControl = new PlayerConfigControl(whitePlayerGroup, engines, whitePlayerLabel, humanWhitePlayerImage, computerWhitePlayerImage);
		
		Group blackPlayerGroup = new Group(dialog, SWT.SHADOW_OUT);
		blackPlayerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		blackPlayerGroup.setText("Black Player");
		blackPlayerGroup.setLayout(new FillLayout());
		blackPlayerControl = new PlayerConfigControl(blackPlayerGroup, engines, blackPlayerLabel, humanBlackPlayerImage, computerBlackPlayerImage);

		Group clockGroup = new Group(dialog, SWT.SHADOW_OUT);
		clockGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		clockGroup.setText("Time Control");
		clockGroup.setLayout(new FillLayout());
		clockControl = new ClockControl(clockGroup);
		
		Composite buttonsPanel = new Composite(dialog, SWT.NONE);
		buttonsPanel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		fillButtonsPanel(buttonsPanel);
	}

	private void createPlayerImages() {
		IPreferenceStore preferenceStore = RenritecPlugin.getInstance().getPreferenceStore();
		String pieceSetId = preferenceStore.getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
		PluginPieceSet pieceSet = PieceSetManager.getInstance().getPieceSet(pieceSetId);
		BufferedImage whitePieceImage = pieceSet.loadPieceImage(ChessPieceType.WHITE_KNIGHT);
		BufferedImage blackPieceImage = pieceSet.loadPieceImage(ChessPieceType.BLACK_KNIGHT);
		BufferedImage whitePieceIconImage = ImageUtils.fastAndGoodScale(whitePieceImage, PIECE_ICON_SIZE, PIECE_ICON_SIZE);
		BufferedImage blackPieceIconImage = ImageUtils.fastAndGoodScale(blackPieceImage, PIECE_ICON_SIZE, PIECE_ICON_SIZE);
		Image swtHumanPlayerImage = RenritecImages.HUMAN.createImage();
		Image swtComputerPlayerImage = RenritecImages.COMPUTER.createImage();
		BufferedImage awtHumanPlayerImage = ImageUtils.convertToAwt(swtHumanPlayerImage.getImageData());
		BufferedImage awtComputerPlayerImage = ImageUtils.convertToAwt(swtComputerPlayerImage.getImageData());
		
		// Only the AWT copies are needed for compositing, so the SWT images, which hold native
		// resources, are released straight away.
		swtHumanPlayerImage.dispose();
		swtComputerPlayerImage.dispose();
		
		Display display = dialog.getDisplay();				
		// Builds all four colour and player-type combinations from the two figures and two knight
		// icons; dispose frees exactly these four.
		humanWhitePlayerImage = createDecoratedPlayerImage(display, awtHumanPlayerImage, whitePieceIconImage);
		humanBlackPlayerImage = createDecoratedPlayerImage(display, awtHumanPlayerImage, blackPieceIconImage);
		computerWhitePlayerImage = createDecoratedPlayerImage(display, awtComputerPlayerImage, whitePieceIconImage);
		computerBlackPlayerImage = createDecoratedPlayerImage(display, awtComputerPlayerImage, blackPieceIconImage);

		imagesCreated = true;
	}

	private Image createDecoratedPlayerImage(Display display, BufferedImage playerImage, BufferedImage pieceIconImage) {
		int extraSpace = 10;
		// ARGB keeps the transparent areas of both images; the canvas is extraSpace pixels larger
		// on each axis so the knight can overhang the figure's bottom-right corner.
		BufferedImage awtDecoratedPlayerImage = new BufferedImage(playerImage.getWidth() + extraSpace, playerImage.getHeight() + extraSpace, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = awtDecoratedPlayerImage.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.drawImage(playerImage, 0, 0, null);
		// For a 48-pixel player icon the canvas is 58 and the piece goes at 48 - 22 = 26, so its
		// 32 pixels end at 58, flush with the edge.
		graphics.drawImage(pieceIconImage, playerImage.getWidth() - (PIECE_ICON_SIZE-extraSpace), playerImage.getHeight() - (PIECE_ICON_SIZE-extraSpace), null);
		graphics.dispose();
		// The finished composite goes back to SWT as ImageData; the returned Image belongs to this
		// dialog and is freed in dispose.
		ImageData swtDecoratedPlayerImageData = ImageUtils.convertToSwt(awtDecoratedPlayerImage);
		return new Image(display, swtDecoratedPlayerImageData);
	}

	private void fillPlayerImagesPanel(Composite playerImagesPanel) {
		// Two equal columns: the white label sits at the left edge and the black label at the
		// right, above their matching groups.
		playerImagesPanel.setLayout(new GridLayout(2, true));
		whitePlayerLabel = new Label(playerImagesPanel, SWT.LEFT|SWT.HORIZONTAL);
		
		whitePlayerLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		blackPlayerLabel = new Label(playerImagesPanel, SWT.LEFT|SWT.HORIZONTAL);
		blackPlayerLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));		
	}

	private void fillButtonsPanel(Composite buttonsPanel) {

		RowLayout layout = new RowLayout();
		layout.center = true;
		layout.fill = true;
		layout.pack = false;
		layout.spacing = 5;
		
		buttonsPanel.setLayout(layout);

		Button cancelButton = new Button(buttonsPanel, SWT.PUSH);
		cancelButton.setText("&Cancel");
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Leaves newGameEditorInput null, so the caller opens no game.
				dispose();
			}
		});
		
		Button okButton = new Button(buttonsPanel, SWT.PUSH);
		okButton.setText("&OK");
		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The settings are read before dispose, because SWT widgets can no longer be
				// queried once the dialog is disposed.
				IPlayerConfig whitePlayerConfig = whitePlayerControl.getPlayerConfig();
				IPlayerConfig blackPlayerConfig = blackPlayerControl.getPlayerConfig();
				IClock clock = clockControl.getClock();
				
				// The name is left empty here; NewLocalGameHandler sets a numbered name once the
				// dialog returns.
				newGameEditorInput = new LocalChessGameEditorInput("", whitePlayerConfig, blackPlayerConfig, clock);

				dispose();
			}
		});
	}
}
