/*
 * Builds a two-column form from a GameInfo, lets the user edit it, and on OK reads the widgets
 * back into a fresh GameInfo. getGameInfo opens the dialog and blocks in its loop, and
 * createWidgets builds the form. The OK listener calls readGameInfo before disposing the dialog,
 * because the widgets can't be read once they are disposed. Cancel only disposes, so gameInfo
 * stays null. Unknown numbers travel as -1 in GameInfo and as 0 on the spinners.
 */
package com.renritec.games.controller;

import com.renritec.games.model.GameInfo;
import com.renritec.swt.CenteredDialog;
import com.renritec.swt.CompositeDateControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.joda.time.LocalDate;

/**
 * A dialog that edits the players, their Elo ratings, the event, site, date and round of a game. An Elo or round of 0
 * and an unchecked date stand for unknown values.
 */
public class GameInfoDialog extends CenteredDialog {

    /**
     * Upper bounds of the spinners; the lower bound is always 0, which stands for unknown.
     */
    private static final int MAX_ELO = 4000;
    private static final int MAX_ROUND = 999;

    /**
     * Only read while the widgets are built; the dialog never writes back into it, so the caller's
     * object keeps its values.
     */
    private final GameInfo initialGameInfo;
    /**
     * Stays null unless OK is pressed; getGameInfo returns null to signal cancel.
     */
    private GameInfo gameInfo;

    private Text whitePlayerText;
    private Spinner whiteEloSpinner;
    private Text blackPlayerText;
    private Spinner blackEloSpinner;
    private Text eventText;
    private Text siteText;
    private Button dateCheck;
    private CompositeDateControl dateControl;
    private Spinner roundSpinner;

    public GameInfoDialog(Shell parent, GameInfo initialGameInfo) {
        super(parent);
        this.initialGameInfo = initialGameInfo;
    }

    /**
     * Shows the dialog and returns once the user accepts or cancels it.
     *
     * @return The edited game info, or null if the user cancels the dialog.
     */
    public GameInfo getGameInfo() {
        // gameInfo is set only by the OK listener, so after Cancel this returns the null it
        // started with.
        openAndRunLoop();
        return gameInfo;
    }

    @Override
    protected void createWidgets() {
        // Two columns: a label or the date check box on the left and its field on the right; the
        // buttons panel spans both.
        dialog.setLayout(new GridLayout(2, false));

        whitePlayerText = createText("White:", initialGameInfo.getWhitePlayer());
        whiteEloSpinner = createSpinner("White Elo:", initialGameInfo.getWhiteElo(), MAX_ELO);
        blackPlayerText = createText("Black:", initialGameInfo.getBlackPlayer());
        blackEloSpinner = createSpinner("Black Elo:", initialGameInfo.getBlackElo(), MAX_ELO);
        eventText = createText("Event:", initialGameInfo.getEvent());
        siteText = createText("Site:", initialGameInfo.getSite());

        dateCheck = new Button(dialog, SWT.CHECK);
        dateCheck.setText("Date:");
        dateControl = new CompositeDateControl(dialog);
        LocalDate date = initialGameInfo.getDate();
        // Without a date the box is unchecked and the control shows today's date but stays
        // disabled, so checking the box offers today as a starting value.
        dateCheck.setSelection(date != null);
        dateControl.setDate(date != null ? date : new LocalDate());
        dateControl.setEnabled(date != null);
        dateCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only enables or disables the control; the chosen date is kept, and readGameInfo
                // ignores it while the box is unchecked.
                dateControl.setEnabled(dateCheck.getSelection());
            }
        });

        roundSpinner = createSpinner("Round:", initialGameInfo.getRound(), MAX_ROUND);

        Composite buttonsPanel = new Composite(dialog, SWT.NONE);
        // Spans both grid columns and sits at the right end; GridLayout(2, true) gives the two
        // buttons equal widths.
        buttonsPanel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
        buttonsPanel.setLayout(new GridLayout(2, true));
        Button cancelButton = new Button(buttonsPanel, SWT.PUSH);
        cancelButton.setText("&Cancel");
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dispose();
            }
        });
        Button okButton = new Button(buttonsPanel, SWT.PUSH);
        okButton.setText("&OK");
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                gameInfo = readGameInfo();
                dispose();
            }
        });
        // Pressing Enter triggers OK rather than Cancel.
        dialog.setDefaultButton(okButton);
    }

    private GameInfo readGameInfo() {
        // A new object: only the fields the dialog shows are filled, and nothing else is copied
        // from initialGameInfo.
        GameInfo newGameInfo = new GameInfo();
        newGameInfo.setWhitePlayer(whitePlayerText.getText());
        newGameInfo.setWhiteElo(readSpinner(whiteEloSpinner));
        newGameInfo.setBlackPlayer(blackPlayerText.getText());
        newGameInfo.setBlackElo(readSpinner(blackEloSpinner));
        newGameInfo.setEvent(eventText.getText());
        newGameInfo.setSite(siteText.getText());
        // An unchecked box gives a null date, whatever the date control shows.
        newGameInfo.setDate(dateCheck.getSelection() ? dateControl.getDate() : null);
        newGameInfo.setRound(readSpinner(roundSpinner));
        return newGameInfo;
    }

    private Text createText(String label, String value) {
        new Label(dialog, SWT.NONE).setText(label);
        Text text = new Text(dialog, SWT.BORDER);
        // A null value becomes an empty field, and reading that field back gives an empty string,
        // not null.
        text.setText(value != null ? value : "");
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Preferred width of 200 pixels; the field still fills its column when the dialog is
        // wider.
        layoutData.widthHint = 200;
        text.setLayoutData(layoutData);
        return text;
    }

    /**
     * An unknown value (-1 in GameInfo) is shown as 0.
     */
    private Spinner createSpinner(String label, int value, int maximum) {
        new Label(dialog, SWT.NONE).setText(label);
        Spinner spinner = new Spinner(dialog, SWT.BORDER);
        // The arguments are selection, minimum, maximum, digits, increment and page increment.
        // Math.max turns -1 into 0, so an unknown round of -1 shows as 0, while a rating of 2450
        // shows unchanged.
        spinner.setValues(Math.max(value, 0), 0, maximum, 0, 1, 10);
        return spinner;
    }

    private static int readSpinner(Spinner spinner) {
        // Reverses createSpinner's mapping: 0 reads back as -1, so an unknown Elo of -1 comes back
        // as -1, and a positive value such as round 3 is returned unchanged.
        return (spinner.getSelection() > 0) ? spinner.getSelection() : -1;
    }

}
