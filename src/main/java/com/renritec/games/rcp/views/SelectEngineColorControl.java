package com.renritec.games.rcp.views;

import com.renritec.games.model.Piece;
import com.renritec.rcp.PartAdapter;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Toolbar combo that shows and sets the engine color of the EngineView whose toolbar holds this
 * item.
 */
public class SelectEngineColorControl extends WorkbenchWindowControlContribution {

  private EngineView engineView;
  private Combo engineColorCombo;
  private InternalPartListener partListener = new InternalPartListener();
  
  public SelectEngineColorControl() {
  }
  
  public SelectEngineColorControl(String id) {
    super(id);
  }

  @Override
  public void dispose() {
    // Listener removal is skipped while the workbench is closing.
    if (!PlatformUI.getWorkbench().isClosing())
      this.getWorkbenchWindow().getActivePage().removePartListener(partListener);
    // The view may outlive this combo, so it no longer reports its color here.
    if (engineView != null)
      engineView.setEngineColorControl(null);
    super.dispose();
  }
  
  @Override
  protected Control createControl(Composite parent) {
    // Create the combo box
    this.engineColorCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    // Item order matters: index 0 means White and 1 means Black, both in the selection handler and
    // in updateEngineColor.
    engineColorCombo.add("White");
    engineColorCombo.add("Black");
    // Sizes the parent to the combo's preferred size.
    parent.setSize(engineColorCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    
    // Add listener for selection
    engineColorCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        Piece.PieceColor engineColor = (engineColorCombo.getSelectionIndex() == 0) ? Piece.PieceColor.WHITE : Piece.PieceColor.BLACK;
        // engineView is assigned only when partOpened finds this item in a view's toolbar.
        engineView.setEngineColor(engineColor);
      }
    });
    
    // Listen for the engine view being opened; a view that opened before this control was created
    // is looked at now.
    this.getWorkbenchWindow().getActivePage().addPartListener(partListener);
    for (IViewReference viewReference : this.getWorkbenchWindow().getActivePage().getViewReferences())
      partListener.partOpened(viewReference.getPart(false));
    
    return engineColorCombo;
  }

  void updateEngineColor() {
    // Any color other than WHITE selects Black.
    int comboSelectionIndex = (engineView.getEngineColor() == Piece.PieceColor.WHITE) ? 0 : 1;
    engineColorCombo.select(comboSelectionIndex);
  }
  
  
  
  
  private class InternalPartListener extends PartAdapter {
    @Override
    public void partOpened(IWorkbenchPart part) {
      // We are only interested in EngineView parts...
      if (!(part instanceof EngineView)) return;
      
      // Find out whether we can actually associate ourselves with this view
      // (attempt to make that association if possible)
      EngineView view = (EngineView) part;
      // The workbench wraps this contribution in a toolbar item of its own, so only the view whose
      // own toolbar holds this combo is linked.
      if (engineColorCombo.getParent().getParent() == ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl()) {
          // We found a match!
          // So finish making the association
          engineView = view;
          engineView.setEngineColorControl(SelectEngineColorControl.this);
          updateEngineColor();
          
          // Then remove this listener since our job is done once we've made the match
          getWorkbenchWindow().getActivePage().removePartListener(this);
      }
      
      
    }
  }
  
}
