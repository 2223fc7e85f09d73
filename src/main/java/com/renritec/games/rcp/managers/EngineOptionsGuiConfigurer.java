/*
 * Default engine options panel: createWidgets gives the parent a vertical row layout and adds a
 * Ponder checkbox that starts checked. getConfig turns the checkbox's current state into an
 * EngineConfig. Subclasses reach the checkbox through the protected field.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.model.playing.EngineConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EngineOptionsGuiConfigurer implements IEngineOptionsGuiConfigurer
{
    protected Button ponderButton;
    
    @Override
    public void createWidgets(Composite parent)
    {
        parent.setLayout(new RowLayout(SWT.VERTICAL));
        ponderButton = new Button(parent, SWT.CHECK);
        ponderButton.setText("Ponder");
        ponderButton.setSelection(true);
        ponderButton.setToolTipText("Let the computer think on opponent's time.");
    }
    
    @Override
    public EngineConfig getConfig()
    {
        return new EngineConfig(ponderButton.getSelection());
    }
}
