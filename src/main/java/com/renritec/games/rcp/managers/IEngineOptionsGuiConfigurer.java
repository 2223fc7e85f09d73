package com.renritec.games.rcp.managers;

import com.renritec.games.model.playing.EngineConfig;

import org.eclipse.swt.widgets.Composite;

/**
 * Lets an engine bring options of its configuration to be editable by the
 * client GUI.
 *
 */
public interface IEngineOptionsGuiConfigurer {

	/**
	 * This method ought to create the widgets needed to configure the engine.
	 * The widgets will be added to parent composite.
	 * 
	 * @param parent		Composite to add the required SWT widgets to.
	 */
	public abstract void createWidgets(Composite parent);

	/**
	 * Return an EngineConfig with this engine config settings based on the
	 * values set on the widgets.
	 * 
	 * @return				This engine configuration based on current editable
	 * values.
	 */
	public abstract EngineConfig getConfig();

}
