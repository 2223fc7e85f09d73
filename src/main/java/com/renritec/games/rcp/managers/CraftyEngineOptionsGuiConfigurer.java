/*
 * Extends the base engine options panel with a skill slider from 1 to 100 and a label naming the
 * chosen level. createWidgets first lets the superclass add the ponder checkbox, then builds a
 * two-column skill panel under it. getConfig combines the checkbox state and the slider value into
 * a CraftyEngineConfig, so it must be called only after createWidgets has created both widgets.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.chess.model.playing.CraftyEngineConfig;
import com.renritec.games.model.playing.EngineConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

public class CraftyEngineOptionsGuiConfigurer extends EngineOptionsGuiConfigurer implements IEngineOptionsGuiConfigurer
{
    private static final String MIN_SKILL_DESCRIPTION = "Looser";
    private static final String MAX_SKILL_DESCRIPTION = "Unbeatable";
    /**
     * Holds ten entries, indexed by skill / 10 for skills 2 to 99, which gives indexes 0 to 9.
     * Skills 1 and 100 use the two constants above instead.
     */
    private final String[] SKILL_DESCRIPTIONS = {
            "Fool",
            "Innocent",
            "Peaceful",
            "Careful",
            "Competitive",
            "Strong",
            "Aggressive",
            "Violent",
            "Ruthless",
            "Blood Thirsty"
    };
    
    private Composite engineSkillPanel;
    private Scale skillScale;
    private Label skillDescriptionLabel;
    
    @Override
    public void createWidgets(Composite parent)
    {
        super.createWidgets(parent);
        engineSkillPanel = new Composite(parent, SWT.NONE);
        fillEngineSkillPanel();
    }
    
    @Override
    public EngineConfig getConfig()
    {
        // Reads the live widget values at call time rather than values cached from earlier
        // selection events.
        return new CraftyEngineConfig(ponderButton.getSelection(), skillScale.getSelection());
    }
    
    private void fillEngineSkillPanel()
    {
        // Uses two columns: the first row holds the "Skill:" label and the scale, and the second
        // row holds a filler and the description.
        GridLayout skillPanelGridLayout = new GridLayout(2, false);
        skillPanelGridLayout.horizontalSpacing = 10;
        skillPanelGridLayout.verticalSpacing = 0;
        engineSkillPanel.setLayout(skillPanelGridLayout);
        
        Label skillLabel = new Label(engineSkillPanel, SWT.LEFT | SWT.HORIZONTAL);
        GridData skillLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        skillLabel.setLayoutData(skillLabelGridData);
        skillLabel.setText("Skill:");
        
        skillScale = new Scale(engineSkillPanel, SWT.HORIZONTAL);
        GridData scalePanelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        scalePanelGridData.widthHint = 150;
        skillScale.setLayoutData(scalePanelGridData);
        // Range 1 to 100 with a default of 50 matches the cases handled in updateSkillDescription.
        skillScale.setMinimum(1);
        skillScale.setMaximum(100);
        skillScale.setIncrement(1);
        skillScale.setPageIncrement(10);
        skillScale.setSelection(50);
        skillScale.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateSkillDescription();
            }
        });
        
        // A zero-size filler takes the first cell of the second row, so the description label
        // falls into the second column under the scale.
        Composite emptyPanel = new Composite(engineSkillPanel, SWT.NONE);
        GridData emptyPanelGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        emptyPanelGridData.widthHint = 0;
        emptyPanelGridData.heightHint = 0;
        emptyPanel.setLayoutData(emptyPanelGridData);
        
        skillDescriptionLabel = new Label(engineSkillPanel, SWT.LEFT | SWT.HORIZONTAL);
        GridData skillDescriptionLabelGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        skillDescriptionLabel.setLayoutData(skillDescriptionLabelGridData);
        // Sets the text for the default value of 50 ("50% Strong") before the user moves the
        // scale.
        updateSkillDescription();
    }
    
    private void updateSkillDescription()
    {
        int skill = skillScale.getSelection();
        String skillDescription;
        
        // The two ends get their own words. Skill 100 also cannot use the array, because 100 / 10
        // = 10 is past its last index.
        if (skill == 1)
        {
            skillDescription = MIN_SKILL_DESCRIPTION;
        }
        else if (skill == 100)
        {
            skillDescription = MAX_SKILL_DESCRIPTION;
        }
        else
        {
            // Integer division picks the band: skill 57 gives 57 / 10 = 5, "Strong"; skill 9 gives
            // index 0, "Fool"; skill 99 gives index 9, "Blood Thirsty".
            skillDescription = SKILL_DESCRIPTIONS[skill / 10];
        }
        
        // Produces text such as "57% Strong".
        skillDescription = skill + "% " + skillDescription;
        skillDescriptionLabel.setText(skillDescription);
        // Lays the panel out again with cached sizes flushed, because a longer description needs a
        // wider label.
        engineSkillPanel.layout(true);
    }
}
