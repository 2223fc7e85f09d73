/*
 * Toolbar combo that lets the user pick the chess board piece set and keeps that choice in two-way
 * sync with the plugin preference store. createControl loads and sorts the available sets, fills
 * the combo, selects the stored set and registers listeners in both directions. The pieceSets
 * array and the combo items share one order, which is how a combo index maps back to a set id.
 * dispose removes the preference listener.
 */
package com.renritec.games.rcp.editors;

import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.games.rcp.managers.PieceSetManager;
import com.renritec.games.rcp.managers.PluginPieceSet;
import com.renritec.games.rcp.preferences.RenritecPreferences;
import com.renritec.utils.NameComparator;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class SelectPieceSetControl extends WorkbenchWindowControlContribution {
	
	/**
	 * Sorted by name, so index i matches combo item i.
	 */
	private PluginPieceSet[] pieceSets;
	private Combo combo;
	
	private IPropertyChangeListener preferencesListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(RenritecPreferences.CHESS_BOARD_PIECE_SET))
				updateSelectedPieceSet();
		}
	};
	
	public SelectPieceSetControl() {
	}

	public SelectPieceSetControl(String id) {
		super(id);
	}

	@Override
	protected Control createControl(Composite parent) {
		pieceSets = PieceSetManager.getInstance().getAvailablePieceSets();
		// Sorting before filling the combo keeps combo indices aligned with the array positions
		// that the listeners use.
		Arrays.sort(pieceSets, NameComparator.getInstance());
		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (PluginPieceSet pieceSet : pieceSets)
			combo.add(pieceSet.getName());
		
		parent.setSize(combo.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		updateSelectedPieceSet();
		
		// Whenever the user selects a new piece set, it will be reflected in the preference.
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The index maps straight into pieceSets because both share the sorted order.
				PluginPieceSet pieceSet = pieceSets[combo.getSelectionIndex()];
				getPreferenceStore().setValue(RenritecPreferences.CHESS_BOARD_PIECE_SET, pieceSet.getId());
				RenritecPlugin.getInstance().savePreferences();
			}
		});
		
		// Whenever some other part of the program (more likely, the preference page) chooses a new
		// piece set, we make this combo reflect that change.
		getPreferenceStore().addPropertyChangeListener(preferencesListener);
		
		return combo;
	}
	
	@Override
	public void dispose() {
		// Removing the listener stops preference changes from reaching a disposed combo.
		getPreferenceStore().removePropertyChangeListener(preferencesListener);
		super.dispose();
	}
	
	private IPreferenceStore getPreferenceStore() {
		return RenritecPlugin.getInstance().getPreferenceStore();
	}
	
	/**
	 * Linear search for the stored id; if no available set matches, the current combo selection is
	 * left unchanged.
	 */
	private void updateSelectedPieceSet() {
		String pieceSetId = getPreferenceStore().getString(RenritecPreferences.CHESS_BOARD_PIECE_SET);
		for (int i = 0; i < pieceSets.length; i++) {
			if (pieceSets[i].getId().equals(pieceSetId)) {
				combo.select(i);
				break;
			}
		}
	}

}
