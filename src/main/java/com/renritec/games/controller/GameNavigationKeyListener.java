package com.renritec.games.controller;

import com.renritec.games.model.Game;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Moves through the history of a game with the keys: the left and right arrows step one position back and forward,
 * page up and page down step {@link #LONG_STEP_SIZE} positions, home and end go to the begin and end. Without a game
 * the keys do nothing.
 */
public class GameNavigationKeyListener extends KeyAdapter {

    private static final int LONG_STEP_SIZE = 10;

    private Game game;

    public GameNavigationKeyListener() {
        this(null);
    }

    public GameNavigationKeyListener(Game game) {
        this.game = game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (game == null)
            return;
        int position = game.getCurrentPosition();
        switch (e.keyCode) {
        case SWT.ARROW_LEFT:
            position--;
            break;
        case SWT.ARROW_RIGHT:
            position++;
            break;
        case SWT.PAGE_UP:
            position -= LONG_STEP_SIZE;
            break;
        case SWT.PAGE_DOWN:
            position += LONG_STEP_SIZE;
            break;
        case SWT.HOME:
            position = 0;
            break;
        case SWT.END:
            position = game.getLastPosition();
            break;
        default:
            return;
        }
        e.doit = false;
        game.goTo(Math.max(0, Math.min(position, game.getLastPosition())));
    }

}
