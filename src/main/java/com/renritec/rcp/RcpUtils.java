package com.renritec.rcp;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Static utility methods for RCP development.
 */
public class RcpUtils {
  /**
   * Creates a context menu for a control, and registers it with the site.
   * 
   * @param part The workbench part in which we're showing the menu.
   * @param control The control to show the menu for.
   */
  public static void createContextMenu(IWorkbenchPart part, Control control) {
    MenuManager menuManager = new MenuManager();
    // The additions group marker gives contributed actions a place to appear in this menu.
    menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
    Menu menu = menuManager.createContextMenu(control);
    control.setMenu(menu);
    // Registering with the part's site lets menu contributions aimed at this part reach the menu.
    part.getSite().registerContextMenu(menuManager, null);
  }
}
