/*
 * A panel where the user picks a time control and its parameters, and which builds the matching
 * clock on request. A read-only combo with four entries selects a page in a FlipLayout panel. The
 * pages are added in the same order as the combo items, so one index serves as the combo
 * selection, the shown page and the case in getClock. Spinner values are read only when getClock
 * is called.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.model.playing.FischerClock;
import com.renritec.games.model.playing.IClock;
import com.renritec.games.model.playing.MovesPerTimeClock;
import com.renritec.games.model.playing.TimePerMoveClock;
import com.renritec.swt.FlipLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

class ClockControl extends Composite {

    private Combo timeControlCombo;
    private Spinner movesCountSpinner;
    private Spinner totalTimeSpinner;
    private Spinner fixedTimeSpinner;
    private Spinner timeIncrementSpinner;
    private Spinner timePerMoveSpinner;

    public ClockControl(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(new RowLayout(SWT.VERTICAL));

        timeControlCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        timeControlCombo.add("Untimed");
        timeControlCombo.add("Fixed moves per time");
        timeControlCombo.add("Fixed time plus increment");
        timeControlCombo.add("Fixed time per move");
        // Combo item 0 and page 0 are both selected at start, so the untimed choice is shown first
        // and the two stay in step.
        timeControlCombo.select(0);

        Composite timeConfigurationPanel = new Composite(this, SWT.NONE);
        final FlipLayout flipLayout = new FlipLayout();
        timeConfigurationPanel.setLayout(flipLayout);

        // Empty page shown for the untimed option.
        new Composite(timeConfigurationPanel, SWT.NONE) {
            // The untimed page reports a 1x1 size, so when the shell is packed it takes almost no
            // room.
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                return new Point(1, 1);
            }
        };

        // Pages 1 to 3 must keep this order because the combo index is used directly as the page
        // index.
        Composite page1 = new Composite(timeConfigurationPanel, SWT.NONE);
        fillPage1(page1);

        Composite page2 = new Composite(timeConfigurationPanel, SWT.NONE);
        fillPage2(page2);

        Composite page3 = new Composite(timeConfigurationPanel, SWT.NONE);
        fillPage3(page3);

        flipLayout.setSelection(0);

        timeControlCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // After switching page, the shell is packed so the window resizes to fit the new
                // page, and the tree is then laid out again.
                flipLayout.setSelection(timeControlCombo.getSelectionIndex());
                getShell().pack(true);
                layout(true, true);
            }
        });
    }

    /**
     * Returns null for untimed, or a new clock built from the current spinner values. For example,
     * the defaults on "Fixed moves per time" give MovesPerTimeClock(40, 60), meaning 40 moves in
     * 60 minutes. An index outside 0 to 3 throws.
     */
    public IClock getClock() {

        switch (timeControlCombo.getSelectionIndex()) {
            case 0: return null;
            case 1: return new MovesPerTimeClock(movesCountSpinner.getSelection(), totalTimeSpinner.getSelection());
            case 2: return new FischerClock(fixedTimeSpinner.getSelection(), timeIncrementSpinner.getSelection());
            case 3: return new TimePerMoveClock(timePerMoveSpinner.getSelection());
            default:
                throw new RuntimeException("Error! Invalid time control selection in time control combo box.");
                
        }
    }

    private void fillPage1(Composite page1) {

        RowLayout layout = new RowLayout();
        layout.center = true;
        page1.setLayout(layout);

        // Allows 1 to 999 moves, with a default of 40; the page increment steps by 10.
        movesCountSpinner = new Spinner(page1, SWT.BORDER);
        movesCountSpinner.setMinimum(1);
        movesCountSpinner.setMaximum(999);
        movesCountSpinner.setIncrement(1);
        movesCountSpinner.setPageIncrement(10);
        movesCountSpinner.setSelection(40);

        Label movesInLabel = new Label(page1, SWT.LEFT | SWT.HORIZONTAL);
        movesInLabel.setText("moves in");

        // Total minutes for the move count, from 1 to 999, with a default of 60.
        totalTimeSpinner = new Spinner(page1, SWT.BORDER);
        totalTimeSpinner.setMinimum(1);
        totalTimeSpinner.setMaximum(999);
        totalTimeSpinner.setIncrement(1);
        totalTimeSpinner.setPageIncrement(10);
        totalTimeSpinner.setSelection(60);

        Label minutesLabel = new Label(page1, SWT.LEFT | SWT.HORIZONTAL);
        minutesLabel.setText("minutes");
    }

    private void fillPage2(Composite page2) {

        RowLayout layout = new RowLayout();
        layout.center = true;
        page2.setLayout(layout);

        // Base time in minutes, from 1 to 999, with a default of 30.
        fixedTimeSpinner = new Spinner(page2, SWT.BORDER);
        fixedTimeSpinner.setMinimum(1);
        fixedTimeSpinner.setMaximum(999);
        fixedTimeSpinner.setIncrement(1);
        fixedTimeSpinner.setPageIncrement(10);
        fixedTimeSpinner.setSelection(30);

        Label minutesPlusLabel = new Label(page2, SWT.LEFT | SWT.HORIZONTAL);
        minutesPlusLabel.setText("minutes plus");

        timeIncrementSpinner = new Spinner(page2, SWT.BORDER);
        // The increment may be 0, unlike the other spinners, so the default is 30 minutes plus 0
        // seconds per move.
        timeIncrementSpinner.setMinimum(0);
        timeIncrementSpinner.setMaximum(999);
        timeIncrementSpinner.setIncrement(1);
        timeIncrementSpinner.setPageIncrement(10);
        timeIncrementSpinner.setSelection(0);

        Label secondsPerMoveLabel = new Label(page2, SWT.LEFT | SWT.HORIZONTAL);
        secondsPerMoveLabel.setText("seconds per move");
    }

    private void fillPage3(Composite page3) {

        RowLayout layout = new RowLayout();
        layout.center = true;
        page3.setLayout(layout);

        // Seconds allowed for each move, from 1 to 999, with a default of 60.
        timePerMoveSpinner = new Spinner(page3, SWT.BORDER);
        timePerMoveSpinner.setMinimum(1);
        timePerMoveSpinner.setMaximum(999);
        timePerMoveSpinner.setIncrement(1);
        timePerMoveSpinner.setPageIncrement(10);
        timePerMoveSpinner.setSelection(60);

        Label secondsPerMoveLabel = new Label(page3, SWT.LEFT | SWT.HORIZONTAL);
        secondsPerMoveLabel.setText("seconds per move");
    }
}
