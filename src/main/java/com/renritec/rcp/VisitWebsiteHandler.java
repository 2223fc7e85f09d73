package com.renritec.rcp;

import com.renritec.games.rcp.RenritecLog;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A {@link IHandler} that visits a website specified as a parameter to this handler. If a browser
 * is not defined for the computer where this code is executed, the user will be notified that the
 * operation is not supported in their platform.
 * 
 */
public class VisitWebsiteHandler extends AbstractHandler implements IHandler {
  private static final String WEBSITE_PARAMETER = "website";

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    try {
      // Both checks are needed: a Desktop can exist without BROWSE support, and getDesktop()
      // throws when Desktop is unsupported.
      if (Desktop.isDesktopSupported()
          && (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))) {
        /* Visit the website specified as a parameter to this handler */
        String website = event.getParameter(WEBSITE_PARAMETER);
        // A missing or malformed website parameter makes this throw; the catch below logs it and
        // the command still ends.
        Desktop.getDesktop().browse(new URI(website));
      } else {
        /* The specified operation is not supported in this computer, so notify the user */
        MessageDialog.openInformation(HandlerUtil.getActiveShell(event), "Unsupported operation",
            "Sorry, this operation is not supported in your platform.");
      }
    } catch (Exception e) {
      // Failures are only logged; the user sees no dialog for them.
      RenritecLog.logError("Error opening user browser.", e);
    }

    /* Handlers are required to have no return value */
    return null;
  }
}
