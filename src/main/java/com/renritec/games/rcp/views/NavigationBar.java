/*
 * Six push buttons move a Game's current position to the beginning, back a long step, back one,
 * forward one, forward a long step and to the end. setGame moves the inner listener from the old
 * game to the new one, and that listener refreshes the buttons' enabled state after every position
 * change or move. Every button starts disabled and stays disabled while no game is set, so the
 * selection handlers are reached only with a game. The button images are created in the
 * constructor and are disposed, along with the game listener being removed, when the composite is
 * disposed.
 */
package com.renritec.games.rcp.views;

import com.renritec.games.model.Game;
import com.renritec.games.model.GameAdapter;
import com.renritec.games.model.IGameListener;
import com.renritec.games.rcp.RenritecImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class NavigationBar extends Composite {

	private Image goToBeginImage;
	private Image goToLongPreviousImage;
	private Image goToPreviousImage;
	private Image goToNextImage;
	private Image goToLongNextImage;
	private Image goToEndImage;
	
	private Button goToBegin;
	private Button goToLongPrevious;
	private Button goToPrevious;
	private Button goToNext;
	private Button goToLongNext;
	private Button goToEnd;
	
	private Game game;
	
	/**
	 * Step used by the two long buttons; it is clamped at both ends, so from position 4 a long
	 * step back goes to max(0, -6) = 0.
	 */
	private int longStepSize = 10;
	
	private IGameListener gameListener = new GameAdapter() {
		public void afterPositionChange(Game game) {
			updateButtons();
		}
		public void moved(Game game) {
			updateButtons();
		}
	};
	
	public NavigationBar(Composite parent) {
		super(parent, SWT.NONE);
		
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.spacing = 0;
		setLayout(layout);
		
		goToBeginImage = RenritecImages.GO_TO_BEGIN.createImage();
		goToLongPreviousImage = RenritecImages.GO_TO_LONG_PREVIOUS.createImage();
		goToPreviousImage = RenritecImages.GO_TO_PREVIOUS.createImage();
		goToNextImage = RenritecImages.GO_TO_NEXT.createImage();
		goToLongNextImage = RenritecImages.GO_TO_LONG_NEXT.createImage();
		goToEndImage = RenritecImages.GO_TO_END.createImage();
		
		goToBegin = new Button(this, SWT.PUSH);
		goToBegin.setEnabled(false);
		goToBegin.setImage(goToBeginImage);
		goToBegin.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				game.goToBegin();
			}
		});

		goToLongPrevious = new Button(this, SWT.PUSH);
		goToLongPrevious.setEnabled(false);
		goToLongPrevious.setImage(goToLongPreviousImage);
		goToLongPrevious.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int newPosition = game.getCurrentPosition() - longStepSize;
				newPosition = Math.max(0, newPosition);
				game.goTo(newPosition);
			}
		});

		goToPrevious = new Button(this, SWT.PUSH);
		goToPrevious.setEnabled(false);
		goToPrevious.setImage(goToPreviousImage);
		goToPrevious.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// No clamp here: updateButtons disables this button at the beginning of the game.
				int newPosition = game.getCurrentPosition() - 1;
				game.goTo(newPosition);
			}
		});

		goToNext = new Button(this, SWT.PUSH);
		goToNext.setEnabled(false);
		goToNext.setImage(goToNextImage);
		goToNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int newPosition = game.getCurrentPosition() + 1;
				game.goTo(newPosition);
			}
		});

		goToLongNext = new Button(this, SWT.PUSH);
		goToLongNext.setEnabled(false);
		goToLongNext.setImage(goToLongNextImage);
		goToLongNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int newPosition = game.getCurrentPosition() + longStepSize;
				// Clamped to the last position, so from 35 with the last position at 40 the game
				// goes to 40 rather than 45.
				newPosition = Math.min(newPosition, game.getLastPosition());
				game.goTo(newPosition);
			}
		});

		goToEnd = new Button(this, SWT.PUSH);
		goToEnd.setEnabled(false);
		goToEnd.setImage(goToEndImage);
		goToEnd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				game.goToEnd();
			}
		});
		
		// The images belong to this composite and are freed here; the listener is removed so the
		// game stops calling into disposed buttons.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				goToBeginImage.dispose();
				goToLongPreviousImage.dispose();
				goToPreviousImage.dispose();
				goToNextImage.dispose();
				goToLongNextImage.dispose();
				goToEndImage.dispose();
				
				if (game != null) {
					game.removeGameListener(gameListener);
				}
			}
		});
	}
	
	/**
	 * Null detaches from the old game and leaves every button disabled; a new game is listened to
	 * and the buttons reflect its current position at once.
	 */
	public void setGame(Game game) {
		if (this.game != null) {
			this.game.removeGameListener(gameListener);
		}
		
		this.game = game;
		
		if (this.game != null) {
			this.game.addGameListener(gameListener);
		}
		
		updateButtons();
	}
	
	public int getLongStepSize() {
		return longStepSize;
	}

	public void setLongStepSize(int longStepSize) {
		this.longStepSize = longStepSize;
	}
	
	/**
	 * Back buttons follow isAtBegin and forward buttons follow isAtEnd, so a game with no moves
	 * leaves all six disabled when it reports being at both its beginning and its end.
	 */
	private void updateButtons() {
		boolean allowBackMoves = (game != null) && !game.isAtBegin();
		goToBegin.setEnabled(allowBackMoves);
		goToLongPrevious.setEnabled(allowBackMoves);
		goToPrevious.setEnabled(allowBackMoves);

		boolean allowForwardMoves = (game != null) && !game.isAtEnd();
		goToNext.setEnabled(allowForwardMoves);
		goToLongNext.setEnabled(allowForwardMoves);
		goToEnd.setEnabled(allowForwardMoves);
	}
	
}
