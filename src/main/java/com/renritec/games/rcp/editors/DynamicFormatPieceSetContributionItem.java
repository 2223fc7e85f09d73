package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.managers.PieceSetCategory;
import com.renritec.games.rcp.managers.PieceSetManager;
import com.renritec.games.rcp.managers.PluginPieceSet;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.utils.NameComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * This is <code>CompoundContributionItem</code> that is used to generate the
 * collection of format pieceSet menu items based on the piece sets defined in
 * the available category piece sets.  It uses the
 * {@link FormatPieceSetAction} to define the menu items.
 * This generates the following UI:
 * <ul style="list-style: none">
 * <li>. . &lt;category1&gt;
 * <li>. . . . piece set 1A
 * <li>. . . . piece set 1B
 * <li>. . . . . . .
 * <li>. . . . piece set 1N
 * <li>. . &lt;category2&gt;
 * <li>. . . . piece set 2A
 * <li>. . . . piece set 2B
 * <br>. . . . . . .
 * <li>. . . . piece set 2N
 * <li>. . &lt;category3&gt;
 * <li>. . . . piece set 3A
 * <li>. . . . piece set 3B
 * <br>. . . . . . .
 * <li>. . . . piece set 3N
 * </ul>
 * It simply adds a menu for each category, and populates the menu with
 * menu items (these correspond to the {@link FormatPieceSetAction})
 * for the piece sets in the category.  It also sets the checked state of
 * the actions based on what is set in the preferences.
 */
public class DynamicFormatPieceSetContributionItem extends CompoundContributionItem
{
	/**
	 * The items of the last getContributionItems call. This stays null until the first call.
	 */
	private IContributionItem[] contributionItems;

	/**
	 * This holds every action from all categories in one flat list, in menu order.
	 * updateCheckedAction searches it.
	 */
	private List<FormatPieceSetAction> actions = new ArrayList<FormatPieceSetAction>();

	/**
	 * The action that is checked currently.  This is used to uncheck
	 * the previously checked menu item when a different one is checked.
	 */
	private FormatPieceSetAction checkedAction;

	/**
	 * Create the contribution item with a default ID.
	 */
	public DynamicFormatPieceSetContributionItem()
	{
	}

	/**
	 * Create the contribution item with the given ID.
	 * 
	 * @param id the ID for the contribution
	 */
	public DynamicFormatPieceSetContributionItem(String id)
	{
		super(id);
	}

	/**
	 * Listens on the preferences and updates the checked action when the
	 * piece set preference changes.  It is removed in {@link #dispose()}.
	 */
	private IPropertyChangeListener preferencesListener = new IPropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			// The key must match the one used in updateCheckedAction and FormatPieceSetAction.run.
			// Changes to any other preference are ignored.
			if (event.getProperty().equals(RenritecPreferences.CHESS_BOARD_PIECE_SET))
			{
				updateCheckedAction();
			}
		}
	};

	/**
	 * Remove the listeners, call super to clean up.
	 */
	@Override
	public void dispose()
	{
		getPreferenceStore().removePropertyChangeListener(preferencesListener);
		super.dispose();
	}

	/**
	 * Creates the contribution items anew on each call.
	 * 
	 * @return the contribution items for the menu
	 */
	@Override
	protected IContributionItem[] getContributionItems()
	{
		// The workbench disposes the items it was given before it asks again, and a disposed sub
		// menu is empty, so the menus are built on each call. The preference listener is
		// registered on the first call only.
		if (contributionItems == null)
			getPreferenceStore().addPropertyChangeListener(preferencesListener);
		createContributionItems();

		return contributionItems;
	}

	private IPreferenceStore getPreferenceStore()
	{
		return RenritecPlugin.getInstance().getPreferenceStore();
	}

	/**
	 * Generates the contribution items that make up the menu, one sub menu
	 * per category.
	 */
	private void createContributionItems()
	{
		actions.clear();
		checkedAction = null;
		PieceSetManager pieceSetManager = PieceSetManager.getInstance();

		PieceSetCategory[] categories = pieceSetManager.getAvailableCategories();
		// Arrays.sort reorders the returned array in place, giving alphabetical sub menus. Piece
		// sets inside each sub menu are sorted the same way.
		Arrays.sort(categories, NameComparator.getInstance());
		contributionItems = new IContributionItem[categories.length];
		for (int i = 0; i < categories.length; ++i)
		{
			PieceSetCategory category = categories[i];
			MenuManager categoryMenu = new MenuManager(category.getName());
			PluginPieceSet[] pieceSets = pieceSetManager.getAvailablePieceSets(category);
			Arrays.sort(pieceSets, NameComparator.getInstance());
			for (PluginPieceSet pieceSet : pieceSets)
			{
				FormatPieceSetAction action = new FormatPieceSetAction(pieceSet);
				actions.add(action);
				categoryMenu.add(action);
			}
			contributionItems[i] = categoryMenu;
		}
		updateCheckedAction();
	}

	/**
	 * Checks the action matching the preference currently set, after
	 * unchecking the previously checked one.  If no action matches the
	 * preference, nothing is checked.
	 */
	private void updateCheckedAction()
	{
		// Uncheck the previously checked item.
		if (checkedAction != null)
			checkedAction.setChecked(false);

		// If no action's id equals this value, nothing ends up checked. The previously checked
		// action has already been unchecked.
		String pieceSetId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
		for (FormatPieceSetAction action : actions)
		{
			// Only the first match in sorted menu order is checked. If two categories hold the
			// same piece set id, the later one is never checked.
			if (action.getPieceSet().getId().equals(pieceSetId) == true)
			{
				action.setChecked(true);
				checkedAction = action;
				break;
			}
		}
	}

	/**
	 * This is an action used to control setting the piece set based
	 * on the selection from the menu.  Checked items are displayed with
	 * the check box on.
	 */
	private class FormatPieceSetAction extends Action
	{
		private PluginPieceSet pieceSet;

		/**
		 * Create the action with the piece set, the name
		 * and the style.
		 * 
		 * @param pieceSet the related piece set object
		 */
		public FormatPieceSetAction(PluginPieceSet pieceSet)
		{
			// As a check box action, it toggles its own checked state before run is called. run
			// therefore sees the state after the click.
			super(pieceSet.getName(), Action.AS_CHECK_BOX);
			this.pieceSet = pieceSet;
		}

		/**
		 * Returns the piece set associated with this action.
		 * 
		 * @return the piece set
		 */
		public PluginPieceSet getPieceSet()
		{
			return pieceSet;
		}

		/**
		 * This is invoked when the menu item is selected.  If the action is
		 * checked, the piece set is stored in the preference store and the
		 * preferences are saved; the preference listener then updates the
		 * checked state of the other actions.
		 */
		@Override
		public void run()
		{
			// Clicking the item that is already checked unchecks it; it is checked again and
			// nothing is stored, so the preference keeps its value.
			if (isChecked() == true)
			{
				// Setting a new value fires the preference listener, which moves the check mark to
				// this action. The preferences are then saved.
				getPreferenceStore().setValue(RenritecPreferences.CHESS_BOARD_PIECE_SET, pieceSet.getId());
				RenritecPlugin.getInstance().savePreferences();
			}
			else
			{
				setChecked(true);
			}
		}
	}

}
