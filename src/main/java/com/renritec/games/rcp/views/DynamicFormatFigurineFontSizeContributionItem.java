/*
 * Builds a dynamic menu of radio items for the game history moves font size. It has one item per
 * fixed size plus a final "Other" item that opens a FontSizeDialog for any value. The items are
 * created lazily on the first getContributionItems call, which also registers a preference
 * listener; dispose removes that listener. A selection goes through the preference store: an
 * item's run writes and saves the size, and the resulting change event runs updateSelectedAction.
 * That method recomputes the check marks from the stored value rather than from what was clicked.
 */
package com.renritec.games.rcp.views;

import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.preferences.RenritecPreferences;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

public class DynamicFormatFigurineFontSizeContributionItem extends CompoundContributionItem
{
	/**
	 * Sizes offered as fixed items; the custom item is appended after them at index SIZES.length.
	 */
	private static final int[] SIZES = new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
	/**
	 * Label value of the custom item until a stored size outside SIZES makes updateSelectedAction
	 * replace it.
	 */
	private static final int INITIAL_CUSTOM_SIZE = 22;

	private FormatFontSizeAction[] actions;
	private IContributionItem[] contributionItems;
	/**
	 * Remembered so the next update can uncheck it; radio state is kept by hand here rather than
	 * read back from the menu.
	 */
	private IAction previousSelectedAction;
	private CustomFormatFontSizeAction customSizeAction;

	private IPropertyChangeListener preferencesListener = new IPropertyChangeListener(){
		public void propertyChange(PropertyChangeEvent event){
			if (event.getProperty().equals(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE)){
				updateSelectedAction();
			}
		}
	};

	public DynamicFormatFigurineFontSizeContributionItem(){
		super();
	}

	public DynamicFormatFigurineFontSizeContributionItem(String id){
		super(id);
	}

	@Override
	public void dispose(){
		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		preferences.removePropertyChangeListener(preferencesListener);
		super.dispose();
	}

	protected IContributionItem[] getContributionItems(){
		// Built once and cached, so the preference listener is added only on this first call.
		if (contributionItems == null){
			createContributionItems();
		}
		return contributionItems;
	}

	private void createContributionItems(){
		actions = new FormatFontSizeAction[SIZES.length];
		contributionItems = new IContributionItem[SIZES.length + 1];
		for (int i = 0; i < SIZES.length; i++){
			actions[i] = new FormatFontSizeAction(SIZES[i]);
			contributionItems[i] = new ActionContributionItem(actions[i]);
		}

		customSizeAction = new CustomFormatFontSizeAction(INITIAL_CUSTOM_SIZE);
		contributionItems[SIZES.length] = new ActionContributionItem(customSizeAction);

		// Must run after customSizeAction exists, since updateSelectedAction dereferences it in
		// both branches.
		updateSelectedAction();

		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		preferences.addPropertyChangeListener(preferencesListener);
	}

	private void updateSelectedAction(){
		if (previousSelectedAction != null){
			previousSelectedAction.setChecked(false);
		}

		IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
		int fontSize = preferences.getInt(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE);
		// Example: a stored 14 gives index 3 and checks the "14" item; a stored 24 gives -1, so
		// the custom item is relabelled "Other (24) ..." and checked.
		int index = ArrayUtils.indexOf(SIZES, fontSize);
		if (index >= 0){
			customSizeAction.setChecked(false);
			actions[index].setChecked(true);
			previousSelectedAction = actions[index];
		}else{
			customSizeAction.setFontSize(fontSize);
			customSizeAction.setChecked(true);
			previousSelectedAction = customSizeAction;
		}
	}

	private class FormatFontSizeAction extends Action
	{
		protected int fontSize;

		public FormatFontSizeAction(int fontSize){
			super(Integer.toString(fontSize), AS_RADIO_BUTTON);

			this.fontSize = fontSize;
		}

		public void run(){
			// Acts only when checked, so an item that is being unchecked writes nothing.
			if (isChecked()){
				IPreferenceStore preferences = RenritecPlugin.getInstance().getPreferenceStore();
				preferences.setValue(RenritecPreferences.GAME_HISTORY_MOVES_FONT_SIZE, fontSize);
				RenritecPlugin.getInstance().savePreferences();
			}
		}
	}

	private class CustomFormatFontSizeAction extends FormatFontSizeAction
	{
		public CustomFormatFontSizeAction(int fontSize){
			super(fontSize);

			updateLabel();
		}

		public void setFontSize(int fontSize){
			this.fontSize = fontSize;
			updateLabel();
		}

		/**
		 * Cancelling leaves fontSize and the preference unchanged and calls updateSelectedAction
		 * to put the check mark back on the item matching the stored size. On OK, the label is
		 * updated first, and then super.run stores the new size, whose change event re-runs
		 * updateSelectedAction. Entering 15 this way checks the listed 15 item, while the custom
		 * label still reads "Other (15) ...".
		 */
		@Override
		public void run(){
			if (isChecked()){
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				FontSizeDialog fontSizeDialog = new FontSizeDialog(shell, fontSize);
				fontSizeDialog.setText("New Size");
				Integer newFontSize = fontSizeDialog.getFontSize();
				if (newFontSize != null){
					setFontSize(newFontSize);
					super.run();
				}else{
					updateSelectedAction();
				}
			}
		}

		private void updateLabel(){
			setText("Other (" + fontSize + ") ...");
		}
	}
}
