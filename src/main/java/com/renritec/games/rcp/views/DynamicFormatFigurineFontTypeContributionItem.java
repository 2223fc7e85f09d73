/*
 * Builds a dynamic menu with one radio item per available figurine font, used to choose the font
 * of the game history moves. The items are built lazily on the first getContributionItems call,
 * after the fonts are sorted with NameComparator. That call also registers a preference listener,
 * which dispose removes. Clicking an item stores the font's id and saves preferences; the
 * resulting change event runs updateSelectedAction, which checks the item whose font id equals the
 * stored string.
 */
package com.renritec.games.rcp.views;

import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.managers.FigurineFontManager;
import com.renritec.games.rcp.managers.PluginFigurineFont;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.utils.NameComparator;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.CompoundContributionItem;

public class DynamicFormatFigurineFontTypeContributionItem extends CompoundContributionItem
{
	private FormatFigurineFontTypeAction[] actions;
	private FormatFigurineFontTypeAction previousSelectedAction;
	private IContributionItem[] contributionItems;

	private IPropertyChangeListener preferencesListener = new IPropertyChangeListener(){
		public void propertyChange(PropertyChangeEvent event){
			if (event.getProperty().equals(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT)){
				updateSelectedAction();
			}
		}
	};

	public DynamicFormatFigurineFontTypeContributionItem(){
		super();
	}

	public DynamicFormatFigurineFontTypeContributionItem(String id){
		super(id);
	}

	@Override
	public void dispose(){
		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		preferences.removePropertyChangeListener(preferencesListener);
		super.dispose();
	}

	protected IContributionItem[] getContributionItems(){
		if (contributionItems == null){
			createContributionItems();
		}
		return contributionItems;
	}

	private void createContributionItems(){
		PluginFigurineFont[] figurineFonts = FigurineFontManager.getInstance().getAvailableFigurineFonts();
		// Sorting fixes the menu order; actions and contributionItems share indices from here on.
		Arrays.sort(figurineFonts, NameComparator.getInstance());
		actions = new FormatFigurineFontTypeAction[figurineFonts.length];
		contributionItems = new IContributionItem[figurineFonts.length];
		for (int i = 0; i < figurineFonts.length; i++){
			PluginFigurineFont figurineFont = figurineFonts[i];
			FormatFigurineFontTypeAction action = new FormatFigurineFontTypeAction(figurineFont);
			actions[i] = action;
			contributionItems[i] = new ActionContributionItem(action);
		}

		// Runs before the listener is added, so the menu starts in step with the stored id.
		updateSelectedAction();

		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		preferences.addPropertyChangeListener(preferencesListener);
	}

	private void updateSelectedAction(){
		if (previousSelectedAction != null){
			previousSelectedAction.setChecked(false);
		}

		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		String selectedFigurineFontId = preferences.getString(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT);
		// Ids are compared with equals, and the break makes the first matching action win. If no
		// id matches, no item is checked, because the previous one was already cleared above.
		for (FormatFigurineFontTypeAction action: actions){
			if (action.getFigurineFont().getId().equals(selectedFigurineFontId)){
				action.setChecked(true);
				previousSelectedAction = action;
				break;
			}
		}
	}

	private class FormatFigurineFontTypeAction extends Action
	{
		private PluginFigurineFont figurineFont;

		public FormatFigurineFontTypeAction(PluginFigurineFont figurineFont){
			super(figurineFont.getName(), AS_RADIO_BUTTON);

			this.figurineFont = figurineFont;
		}

		public PluginFigurineFont getFigurineFont(){
			return figurineFont;
		}

		public void run(){
			// Only the newly checked item stores its font id; an item being unchecked does
			// nothing.
			if (isChecked()){
				IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
				preferences.setValue(RenritecPreferences.GAME_HISTORY_MOVES_FIGURINE_FONT, figurineFont.getId());
				RenritecPlugin.getInstance().savePreferences();
			}
		}
	}
}
