/*
 * Shows the moves of the active editor's chess game in a three-column table (move number, White,
 * Black), with a navigation bar above it and a result label below. createPartControl builds the
 * widgets and fonts and must run before setActiveEditor, which detaches from the previous game,
 * rebuilds every row from the new game's move descriptions and attaches the inner game listener.
 * That listener appends rows as moves are made and moves the bold highlight as the position
 * changes. Clicking a cell maps its row and column to a game position and calls goTo, and the
 * selfMoving flag keeps that call from being echoed back into the table. Fonts are read from the
 * plugin preference store and are recreated, and the old ones disposed, when those preferences
 * change.
 */
package com.renritec.games.rcp.views;

import com.renritec.games.chess.model.ChessAlgebraicMoveNotation;
import com.renritec.games.chess.model.ChessGame;
import com.renritec.games.controller.GameNavigationKeyListener;
import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.GameOutcome;
import com.renritec.games.model.GameResult;
import com.renritec.games.model.IGameListener;
import com.renritec.games.model.IMoveNotation;
import com.renritec.games.model.Piece;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.editors.ChessGameEditor;
import com.renritec.games.rcp.managers.FigurineFontManager;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.rcp.ActiveEditorListener;
import com.renritec.rcp.IEditorAware;
import com.renritec.swt.ITableDecoratorListener;
import com.renritec.swt.TableCell;
import com.renritec.swt.TableColumnDecorator;
import com.renritec.swt.TableDecorator;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * A game history view displays the moves of the active game.
 */
public class GameHistoryView extends ViewPart implements IEditorAware<ChessGameEditor> {

	public static final String ID = "com.renritec.games.gameHistoryView";

	private static final String UNDEFINED_LABEL = "*";
	private static final String WHITE_WINS_LABEL = "1 - 0";
	private static final String BLACK_WINS_LABEL = "0 - 1";
	private static final String DRAW_LABEL = "½ - ½";

	/**
	 * The full rebuild and the per-move append both use this one notation, so every row is written
	 * the same way.
	 */
	private final IMoveNotation notation = new ChessAlgebraicMoveNotation();

	private ChessGameEditor activeEditor;

	private ActiveEditorListener<ChessGameEditor> activeEditorListener = new ActiveEditorListener<ChessGameEditor>(this);

	private GameNavigationKeyListener gameNavigationKeyListener = new GameNavigationKeyListener();

	private IGameListener gameListener = new InternalGameListener();
	
	private IPropertyChangeListener preferencesListener = new InternalPreferencesListener();
	
	private NavigationBar navigationBar;
	private TableDecorator tableDecorator;
	private Label resultLabel;
	
	private Font tableHeaderFont;
	private Font movesFont;
	private Font selectedMoveFont;
	
	/**
	 * Digit count of the last move number; when it grows, for example from move 9 to move 10, the
	 * table is repacked so the number column can widen.
	 */
	private int maxDigits;
	
	/**
	 * True only while the table itself calls goTo, so afterPositionChange does not reselect the
	 * cell the user has just chosen.
	 */
	private boolean selfMoving = false;

	
	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		
		parent.setLayout(layout);
		
		navigationBar = new NavigationBar(parent);
		navigationBar.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		
		tableDecorator = new TableDecorator(parent, true);
		tableDecorator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createMoveTable();
		
		resultLabel = new Label(parent, SWT.CENTER | SWT.HORIZONTAL);
		resultLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		resultLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// Fonts must exist before any row is added, since addMove and updateTableSelection use
		// movesFont; selectCurrentMove inside the moves font update does nothing while no editor
		// is set.
		updateTableHeaderFont(); 
		updateMovesAndResultFont();
		
		IWorkbenchPage page = getViewSite().getPage();
		page.addPartListener(activeEditorListener);
		
		// The part listener is registered only just above, so an editor that is already active is
		// picked up here directly.
		IEditorPart activeEditor = page.getActiveEditor();
		if (activeEditorListener.isValidEditor(activeEditor)) {
			setActiveEditor((ChessGameEditor)activeEditor);
		}
		
		RenritecPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(preferencesListener);
	}

	public void setFocus() {
	}
	
	/**
	 * Removes the game listener while activeEditor is still set, because getGame reads that field;
	 * the three fonts are non-null once createPartControl has run.
	 */
	public void dispose() {
		if (activeEditor != null) {
			getGame().removeGameListener(gameListener);
		}
		getViewSite().getPage().removePartListener(activeEditorListener);
		RenritecPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(preferencesListener);
		
		tableHeaderFont.dispose();
		movesFont.dispose();
		selectedMoveFont.dispose();
		
		super.dispose();
	}
	
	public Class<ChessGameEditor> getEditorClass() {
		return ChessGameEditor.class;
	}

	public ChessGameEditor getActiveEditor() {
		return activeEditor;
	}
	
	public void setActiveEditor(ChessGameEditor activeEditor) {
		// Reselecting the same editor keeps the table as it is instead of rebuilding it.
		if (this.activeEditor == activeEditor) {
			return;
		}

		// Detaches from the old game before the field is overwritten, since getGame always reads
		// the current field.
		if (this.activeEditor != null) {
			getGame().removeGameListener(gameListener);
		}
		
		gameNavigationKeyListener.setGame(null);
		navigationBar.setGame(null);
		
		this.activeEditor = activeEditor;
		
		tableDecorator.removeAll();
		resultLabel.setText(UNDEFINED_LABEL);
		
		if (this.activeEditor != null) {
			gameNavigationKeyListener.setGame(getGame());
			navigationBar.setGame(getGame());
			getGame().addGameListener(gameListener);
			
			// Redraw is switched off while all rows are added and switched on again before
			// packing.
			tableDecorator.getTable().setRedraw(false);
			
			List<String> moveDescriptions = getGame().getMoveDescriptions(notation);
			// When Black moves first, a "..." placeholder at position 0 fills row 0's White cell.
			// getTableCell(0) then gives cellCount 1, that is row 0 and column 1, so Black's first
			// move at position 1 lands in column 2 of the same row.
			if (getGame().getInitialColorToMove() == Piece.PieceColor.BLACK) {
				addMove("...", 0);
			}
			for (int i = 0; i < moveDescriptions.size(); i++) {
				addMove(moveDescriptions.get(i), i + 1);
			}
			
			tableDecorator.getTable().setRedraw(true);
			tableDecorator.pack();
			tableDecorator.pack();
			
			updateResult();

			maxDigits = getMaxDigits();
			
			selectCurrentMove();
		}
	}
	
	private ChessGame getGame() {
		return activeEditor.getGame();
	}
	
	private void createMoveTable() {
		Table table = tableDecorator.getTable();
		table.setHeaderVisible(true);
		
		tableDecorator.addListener(new ITableDecoratorListener() {
			// A locked game puts the previous cell back and ignores the click. A click on the
			// number column, or on the empty Black cell of the last row, is redirected to the
			// White move of that row.
			public void cellSelectionChanged(TableCell previousSelectedCell, TableCell currentSelectedCell) {
				if (getGame().isLocked()) {
					tableDecorator.setSelectedCell(previousSelectedCell);
					return;
				}

				int currentSelectedRow = currentSelectedCell.getRow();
				int currentSelectedColumn = currentSelectedCell.getColumn();
				
				boolean isMoveNumberColumn = currentSelectedColumn == 0;
				boolean isLastMoveRow = currentSelectedRow == table.getItemCount() - 1;
				boolean isCellWithoutBlackMove = isLastMoveRow && currentSelectedColumn == 2 && table.getItem(currentSelectedRow).getText(2).equals("");
				if (isMoveNumberColumn || isCellWithoutBlackMove) {
					currentSelectedCell = new TableCell(currentSelectedRow, 1);
					tableDecorator.setSelectedCell(currentSelectedCell);
				}
				
				// The flag is set only around goTo, so the resulting afterPositionChange skips
				// selectCurrentMove and the cell chosen here stays selected.
				selfMoving = true;
				
				getGame().goTo(getPosition(currentSelectedCell));
				
				selfMoving = false;

				updateTableSelection(previousSelectedCell, currentSelectedCell);
			}
		});
		
		tableDecorator.addKeyListener(gameNavigationKeyListener);
		
		TableColumnDecorator column1Decorator = new TableColumnDecorator(tableDecorator, SWT.RIGHT);
		column1Decorator.setAutoExpandeable(false);
		TableColumn column1 = column1Decorator.getTableColumn();
		column1.setText("#");
		column1.setResizable(false);
		
		TableColumnDecorator column2Decorator = new TableColumnDecorator(tableDecorator, SWT.CENTER);
		column2Decorator.setAutoExpandeable(true);
		TableColumn column2 = column2Decorator.getTableColumn();
		column2.setText("White");
		column2.setResizable(false);
		
		TableColumnDecorator column3Decorator = new TableColumnDecorator(tableDecorator, SWT.CENTER);
		column3Decorator.setAutoExpandeable(true);
		TableColumn column3 = column3Decorator.getTableColumn();
		column3.setText("Black");
		column3.setResizable(false);
	}
	
	/**
	 * Inverse of getTableCell. Row 2, column 2 gives cellCount 2*2+1+1 = 6, which is position 6
	 * when White starts, or position 5 when Black starts, because of the placeholder cell.
	 */
	private int getPosition(TableCell currentSelectedCell) {
		int cellCount = (currentSelectedCell.getRow() * 2) + 1;
		if (currentSelectedCell.getColumn() == 2) {
			cellCount++;
		}
		
		int position = cellCount;
		if (getGame().getInitialColorToMove() == Piece.PieceColor.BLACK) {
			position--;
		}
		
		return position;
	}

	/**
	 * Position 6 with White to start gives cellCount 6, so row (6-1)/2 = 2 and column 2. Position
	 * 0 with White to start is the initial position and has no cell, so null is returned; with
	 * Black to start it maps to the placeholder cell.
	 */
	private TableCell getTableCell(int gamePosition) {
		int cellCount = gamePosition;
		if (getGame().getInitialColorToMove() == Piece.PieceColor.BLACK) {
			cellCount++;
		}
		
		if (cellCount == 0) {
			return null;
		}
		
		int moveRow = (cellCount - 1) / 2;
		int moveColumn = ((cellCount - 1) % 2 == 0) ? 1 : 2;
		return new TableCell(moveRow, moveColumn);
	}
	
	/**
	 * Returns the old cell and its row's number column to the normal font and bolds the new cell
	 * and its number; either cell may be null when nothing is or will be selected.
	 */
	private void updateTableSelection(TableCell previousSelectedCell, TableCell currentSelectedCell) {
		Table table = tableDecorator.getTable();
		if (previousSelectedCell != null) {
			TableItem previousSelectedItem = table.getItem(previousSelectedCell.getRow());
			previousSelectedItem.setFont(0, movesFont);
			previousSelectedItem.setFont(previousSelectedCell.getColumn(), movesFont);
		}
		if (currentSelectedCell != null) {
			TableItem currentSelectedItem = table.getItem(currentSelectedCell.getRow());
			currentSelectedItem.setFont(0, selectedMoveFont);
			currentSelectedItem.setFont(currentSelectedCell.getColumn(), selectedMoveFont);
		}
		updateResultFont();
	}
	
	/**
	 * When White starts, position 0 maps to a null cell, which clears the selection, and the table
	 * is scrolled back to the top; any other position scrolls its row into view.
	 */
	private void selectCurrentMove() {
		if (activeEditor != null) {
			TableCell currentPositionCell = getTableCell(getGame().getCurrentPosition());
			TableCell previousSelectedCell = tableDecorator.getSelectedCell();
			tableDecorator.setSelectedCell(currentPositionCell);
			updateTableSelection(previousSelectedCell, currentPositionCell);
			Table table = tableDecorator.getTable();
			if (getGame().getCurrentPosition() == 0) {
				table.setTopIndex(0);
			}
			else {
				TableItem currentItem = table.getItem(currentPositionCell.getRow());
				table.showItem(currentItem);
			}
		}
	}
	
	/**
	 * Copies the table's current font data with only the height taken from the preferences. The
	 * old font is disposed only after the table has switched to the new one, so the table never
	 * holds a disposed font.
	 */
	private void updateTableHeaderFont() {
		Font previousTableHeaderFont = tableHeaderFont;
		
		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		int tableHeaderFontSize = preferences.getInt(RenritecPreferences.GAME_HISTORY_HEADER_FONT_SIZE);
		
		Table table = tableDecorator.getTable();
		Display display = table.getDisplay();
		FontData[] fontDatas = table.getFont().getFontData();
		for (FontData fontData : fontDatas) {
			fontData.setHeight(tableHeaderFontSize);
		}
		tableHeaderFont = new Font(display, fontDatas);
		table.setFont(tableHeaderFont);
		
		tableDecorator.pack();
		
		if (previousTableHeaderFont != null) {
			previousTableHeaderFont.dispose();
		}
	}
	
	/**
	 * Builds normal and bold variants of the figurine font, sets every cell to the normal one and
	 * then lets selectCurrentMove bold the current cell again. Both old fonts were created
	 * together, so checking one for null covers both before they are disposed.
	 */
	private void updateMovesAndResultFont() {
		Font previousMoveFont = movesFont;
		Font previousSelectedMoveFont = selectedMoveFont;
		
		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();		
		String figurineFontId = preferences.getString(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT);
		String figurineFontName = FigurineFontManager.getInstance().getFigurineFont(figurineFontId).getFontName();
		int movesFontSize = preferences.getInt(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE);
		
		Table table = tableDecorator.getTable();
		Display display = table.getDisplay();
		movesFont = new Font(display, figurineFontName, movesFontSize, SWT.NORMAL);
		selectedMoveFont = new Font(display, figurineFontName, movesFontSize, SWT.BOLD);
		
		for (int row = 0; row < table.getItemCount(); row++) {
			TableItem tableItem = table.getItem(row);
			tableItem.setFont(movesFont);
			for (int column = 0; column < table.getColumnCount(); column++) {
				tableItem.setFont(column, movesFont);
			}
		}
		
		tableDecorator.pack();
		
		updateResultFont();
		selectCurrentMove();
		
		if (previousMoveFont != null) {
			previousMoveFont.dispose();
			previousSelectedMoveFont.dispose();
		}
	}
	
	/**
	 * A finished game shows its result in bold; with no editor the normal moves font is used.
	 */
	private void updateResultFont() {
		Font resultFont = ((activeEditor != null) && getGame().isFinished()) ? selectedMoveFont : movesFont;
		resultLabel.setFont(resultFont);
	}
	
	/**
	 * A column 1 cell starts a new row with its move number, while a column 2 cell fills the Black
	 * cell of a row that must already exist, so moves have to be added in game order.
	 */
	private void addMove(String moveDescription, int gamePosition) {
		TableCell newMoveCell = getTableCell(gamePosition);
		Table table = tableDecorator.getTable();
		if (newMoveCell.getColumn() == 1) {
			TableItem newMoveItem = new TableItem(table, SWT.NONE);
			newMoveItem.setFont(movesFont);
			
			int moveNumber = getGame().getMoveNumber(gamePosition);
			newMoveItem.setText(0, moveNumber + ".");
			
			newMoveItem.setText(1, moveDescription);
		}
		else {
			TableItem newMoveItem = table.getItem(newMoveCell.getRow());
			newMoveItem.setText(2, moveDescription);
		}
	}
	
	/**
	 * With no result the label keeps the "*" set by setActiveEditor; any outcome other than the
	 * two wins is shown as a draw.
	 */
	private void updateResult() {
		GameResult result = getGame().getResult();
		if (result != null) {
			GameOutcome outcome = result.getOutcome();
			if (outcome == GameOutcome.WHITE_WINS) {
				resultLabel.setText(WHITE_WINS_LABEL);
			}
			else if (outcome == GameOutcome.BLACK_WINS) {
				resultLabel.setText(BLACK_WINS_LABEL);
			}
			else {
				resultLabel.setText(DRAW_LABEL);
			}
		}
	}
	
	/**
	 * Position 0 gives 0 digits; otherwise the length of the last move number, for example move 10
	 * gives 2.
	 */
	private int getMaxDigits() {
		int lastPosition = getGame().getLastPosition();
		return (lastPosition == 0) ? 0 : Integer.toString(getGame().getMoveNumber(lastPosition)).length();
	}
	
	private class InternalGameListener extends GameAdapter {
		public void afterPositionChange(Game boardGame) {
			if (!selfMoving) {
				selectCurrentMove();
			}
		}

		/**
		 * A wider move number forces a full pack. Otherwise a scrollbar check runs only when
		 * getLastColorToMove reports Black.
		 */
		public void moved(Game boardGame) {
			String moveDescription = getGame().getLastMoveDescription(notation);
			int gamePosition = getGame().getLastPosition();
			addMove(moveDescription, gamePosition);
			if (getMaxDigits() > maxDigits) {
				tableDecorator.pack();
				maxDigits = getMaxDigits();
			}
			else if (getGame().getLastColorToMove() == Piece.PieceColor.BLACK) {
				tableDecorator.repackIfScrollbarAppeared();
			}
		}
		public void ended(GameResult result) {
			updateResult();
			updateResultFont();
			tableDecorator.repackIfScrollbarAppeared();
		}
	}
	
	/**
	 * The header size preference rebuilds only the header font, the figurine font and the moves
	 * size both rebuild the move and result fonts, and all other properties are ignored.
	 */
	private class InternalPreferencesListener implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			String changedProperty = event.getProperty();
			if (changedProperty.equals(RenritecPreferences.GAME_HISTORY_HEADER_FONT_SIZE)) {
				updateTableHeaderFont(); 
			}
			else if (changedProperty.equals(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT)
				|| changedProperty.equals(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE)) {
					updateMovesAndResultFont();
			}
		}
	}
}
