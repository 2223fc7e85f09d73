package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecCommands;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.utils.SoundPlayer;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Handler for the configure sound command that toggles the state of the
 * toggle command (enabled/disabled) and sets the mute of the sound player
 * (obtained from {@link RenritecPlugin#getSoundPlayer()}) based on the state.
 * This implements the {@link IElementUpdater} providing a way to update the
 * displayed text and image.  Note that the display can be in either the menu
 * or toolbar so this class must support that.
 */
public class ConfigureSoundHandler extends AbstractHandler implements IElementUpdater
{

	/**
	 * Only "menu" and "toolbar" are recognised values of this parameter. Any other value, or no
	 * value at all, makes updateElement set a null icon.
	 */
	private static final String CONTRIBUTION_TYPE_PARAMETER = "contributionType";
	private static final String MENU_CONTRIBUTION_TYPE_PARAMETER_VALUE = "menu";
	private static final String TOOLBAR_CONTRIBUTION_TYPE_PARAMETER_VALUE = "toolbar";

	private static final String SOUND_ENABLED_NAME = "Sound Enabled";
	private static final String SOUND_ENABLED_DESCRIPTION = "Sound Enabled";
	private static final String SOUND_ENABLED_MENU_IMAGE = "rsc/commandIcons/soundEnabled16.png";
	private static final String SOUND_ENABLED_TOOLBAR_IMAGE = "rsc/commandIcons/soundEnabled24.png";

	private static final String SOUND_DISABLED_NAME = "Sound Disabled";
	private static final String SOUND_DISABLED_DESCRIPTION = "Sound Disabled";
	private static final String SOUND_DISABLED_MENU_IMAGE = "rsc/commandIcons/soundDisabled16.png";
	private static final String SOUND_DISABLED_TOOLBAR_IMAGE = "rsc/commandIcons/soundDisabled24.png";

	/**
	 * Create the new instance making sure the sound player setup initially
	 * based on the state of the command.
	 */
	public ConfigureSoundHandler()
	{
		// The sound is muted exactly when the toggle state is false. Sound therefore follows the
		// stored toggle state from construction, before execute has ever run.
		getSoundPlayer().setMuted(!isChecked());
	}

	/**
	 * This will be called when the menu entry or button is pressed to toggle
	 * the sound setting.
	 * <ol>
	 * 	<li>First, flip the toggle command state (setting it to the opposite of whatever it was).
	 * 	<li>Then set the muted of the sound player based on the new stated of the toggle command.
	 * </ol>
	 * 
	 * @return always null
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Flip the state of the toggle command.  The menu item and the button show
		// the opposite state of what they currently show once refreshed below.
		HandlerUtil.toggleCommandState(event.getCommand());
		// This must come after the toggle above, so the mute setting reflects the new state rather
		// than the old one.
		getSoundPlayer().setMuted(!isChecked());
		// Has the menu item and the tool item show the new state's label and icon.
		PlatformUI.getWorkbench().getService(ICommandService.class).refreshElements(event.getCommand().getId(), null);
		return null;
	}

	/**
	 * This updates the image, text and tooltip based on the state of the toggle
	 * action.  See {@link IElementUpdater#updateElement(UIElement, Map)} for details
	 * on how it is called.
	 */
	@SuppressWarnings("unchecked") 
	public void updateElement(UIElement element, Map parameters)
	{
		// Determine if we are updating the menu or toolbar based on the parameter.
		// If the parameter is missing or unknown, the image will be null.
		String contributionType = (String)parameters.get(CONTRIBUTION_TYPE_PARAMETER);
		// Text, tooltip and icon are all set on every call, so the element shows the current state
		// no matter what it showed before.
		if (isChecked())
		{
			element.setText(SOUND_ENABLED_NAME);
			element.setTooltip(SOUND_ENABLED_DESCRIPTION);
			String image = null;
			if (MENU_CONTRIBUTION_TYPE_PARAMETER_VALUE.equals(contributionType))
				image = SOUND_ENABLED_MENU_IMAGE;
			else if (TOOLBAR_CONTRIBUTION_TYPE_PARAMETER_VALUE.equals(contributionType))
				image = SOUND_ENABLED_TOOLBAR_IMAGE;

			// A null icon is set when the contribution type was not recognised.
			element.setIcon(image != null ? RenritecPlugin.getImageDescriptor(image) : null);
		}
		else
		{
			element.setText(SOUND_DISABLED_NAME);
			element.setTooltip(SOUND_DISABLED_DESCRIPTION);
			String image = null;
			if (MENU_CONTRIBUTION_TYPE_PARAMETER_VALUE.equals(contributionType))
				image = SOUND_DISABLED_MENU_IMAGE;
			else if (TOOLBAR_CONTRIBUTION_TYPE_PARAMETER_VALUE.equals(contributionType))
				image = SOUND_DISABLED_TOOLBAR_IMAGE;

			element.setIcon(image != null ? RenritecPlugin.getImageDescriptor(image) : null);
		}
	}
	
	/**
	 * The state is read from the CONFIGURE_SOUND command looked up by id, not from an event. This
	 * is why it also works in the constructor, where no event exists.
	 */
	private boolean isChecked()
	{
        /*
         * The handler and the element share the same toggle state, read from
         * the command obtained through the ICommandService.
         */
        final IServiceLocator serviceLocator= PlatformUI.getWorkbench();
        final ICommandService commandService= 
            serviceLocator.getService(ICommandService.class);

        final Command command = commandService.getCommand(RenritecCommands.CONFIGURE_SOUND.getId());
		// The command must declare a state under RegistryToggleState.STATE_ID holding a Boolean. A
		// missing state, or a null or non-Boolean value, throws here.
		return (Boolean)command.getState(RegistryToggleState.STATE_ID).getValue();
	}

	/**
	 * Returns the sound player set in the plugin.
	 * 
	 * @return the sound player
	 */
	private SoundPlayer getSoundPlayer()
	{
		return RenritecPlugin.getInstance().getSoundPlayer();
	}
}
