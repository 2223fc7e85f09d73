/*
 * Edits one side's player: a type combo chooses between a human page with a name field and a
 * computer page with an engine combo and per-engine options. Two FlipLayout panels switch the
 * shown page by index, one driven by the type combo and one by the engine combo, and the shell is
 * repacked after each switch. The engines array, the engine combo items and
 * engineOptionsConfigurers share one index order, which getPlayerConfig relies on. The header
 * label passed in shows the human or computer image for the current type.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.model.playing.EngineConfig;
import com.renritec.games.rcp.managers.IEngineOptionsGuiConfigurer;
import com.renritec.games.rcp.managers.PluginEngine;
import com.renritec.swt.FlipLayout;
import com.renritec.utils.NameComparator;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class PlayerConfigControl extends Composite {

	private Label playerLabel;
	private Image humanPlayerImage;
	private Image computerPlayerImage;
	
	private Combo playerTypeCombo;
	private Text playerNameText;
	private PluginEngine[] engines;
	private Combo engineCombo;
	/**
	 * Holds one configurer per engine at the same index as in engines and engineCombo; fillPage1
	 * fills it.
	 */
	private IEngineOptionsGuiConfigurer[] engineOptionsConfigurers;

	public PlayerConfigControl(Composite parent, PluginEngine[] engines, Label playerLabel, Image humanPlayerImage, Image computerPlayerImage) {
		super(parent, SWT.NONE);
		this.engines = engines;
		// Sorts the caller's array in place, so every later index refers to this name order.
		Arrays.sort(this.engines, NameComparator.getInstance());
		this.playerLabel = playerLabel;
		this.humanPlayerImage = humanPlayerImage;
		this.computerPlayerImage = computerPlayerImage;
		setLayout(new RowLayout(SWT.VERTICAL));
		playerTypeCombo = new Combo(this, SWT.DROP_DOWN|SWT.READ_ONLY);
		playerTypeCombo.add("Human");
		playerTypeCombo.add("Computer");
		// Index 0 is Human and 1 is Computer; getPlayerConfig and updatePlayerImage test for 0,
		// and the pages below must be added in this order.
		playerTypeCombo.select(0);

		Composite playerConfigurationPanel = new Composite(this, SWT.NONE);
		final FlipLayout flipLayout = new FlipLayout();		
		playerConfigurationPanel.setLayout(flipLayout);
		Composite page0 = new Composite(playerConfigurationPanel, SWT.NONE);
		fillPage0(page0);
		Composite page1 = new Composite(playerConfigurationPanel, SWT.NONE);
		fillPage1(page1);
		// Called here directly because the programmatic select above fires no selection event.
		updatePlayerImage();
		flipLayout.setSelection(0);
		
		playerTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updatePlayerImage();
				flipLayout.setSelection(playerTypeCombo.getSelectionIndex());
				// Repacks because the human and computer pages differ in size.
				repackAll();
			}
		});
	}

	public IPlayerConfig getPlayerConfig() {
		if (playerTypeCombo.getSelectionIndex() == 0) { // Human
			return new HumanPlayerConfig(playerNameText.getText().trim());
		}
		
		// Computer...
		int engineIndex = engineCombo.getSelectionIndex();
		// engineCombo items were added from engines in order, so the combo index picks both the
		// matching engine and its configurer.
		PluginEngine selectedEngine = engines[engineIndex];
		EngineConfig engineConfig = engineOptionsConfigurers[engineIndex].getConfig();
		return new ComputerPlayerConfig(selectedEngine.getId(), engineConfig);
	}

	private void updatePlayerImage() {
		Image playerImage = (playerTypeCombo.getSelectionIndex() == 0) ? humanPlayerImage : computerPlayerImage;
		playerLabel.setImage(playerImage);
	}

	private void repackAll() {
		// pack(true) resizes the whole dialog to fit the newly shown page, and layout(true, true)
		// then redoes the layout of this control and all its descendants.
		getShell().pack(true); 
		layout(true, true);
	}

	private void fillPage0(Composite page0) {
		RowLayout layout = new RowLayout();
		layout.center = true;
		layout.spacing = 10;
		page0.setLayout(layout);
		
		Label label = new Label(page0, SWT.LEFT|SWT.HORIZONTAL);
		label.setText("Name:");
		playerNameText = new Text(page0, SWT.LEFT|SWT.SINGLE);
		RowData layoutData = new RowData();
		layoutData.width = 150;
		playerNameText.setLayoutData(layoutData);

		playerNameText.setText("Human");
	}
	
	private void fillPage1(Composite page1) {

		page1.setLayout(new RowLayout(SWT.VERTICAL));

		Composite engineSelectionPanel = new Composite(page1, SWT.NONE);
		fillEngineSelectionPanel(engineSelectionPanel);
		
		Composite engineOptionsPanel = new Composite(page1, SWT.NONE);
		final FlipLayout flipLayout = new FlipLayout();
		engineOptionsPanel.setLayout(flipLayout);

		engineOptionsConfigurers = new IEngineOptionsGuiConfigurer[engines.length];

		for(int i=0 ; i<engines.length ; ++i) {
			try {
				
				// Each engine supplies a configurer class that is created reflectively, which
				// needs an accessible no-argument constructor; a failure aborts building the
				// control as an unchecked exception.
				engineOptionsConfigurers[i] = (IEngineOptionsGuiConfigurer) engines[i].getEngineOptionsGuiConfigurerClass().newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}

			Composite engineOptionsPage = new Composite(engineOptionsPanel, SWT.NONE);
			// Each configurer builds its widgets on its own page, in engine order, so flip index i
			// shows engine i's options.
			engineOptionsConfigurers[i].createWidgets(engineOptionsPage);
		}
		// engineCombo exists here only because fillEngineSelectionPanel ran above.
		engineCombo.select(0);
		flipLayout.setSelection(0);
		engineCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				flipLayout.setSelection(engineCombo.getSelectionIndex());
				repackAll();
			}
		});
	}

	private void fillEngineSelectionPanel(Composite engineSelectionPanel) {
		RowLayout layout = new RowLayout();
		layout.center = true;
		layout.spacing = 10;
		engineSelectionPanel.setLayout(layout);
		Label label = new Label(engineSelectionPanel, SWT.LEFT|SWT.HORIZONTAL);
		label.setText("Engine:");
		engineCombo = new Combo(engineSelectionPanel, SWT.DROP_DOWN|SWT.READ_ONLY);

		for(PluginEngine engine: engines) {
			engineCombo.add(engine.getName());
		}
	}

}
