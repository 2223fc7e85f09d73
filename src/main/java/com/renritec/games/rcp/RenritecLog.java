/*
 * Static helpers that wrap a message, and optionally a Throwable, in a Status of warning or error
 * severity and write it to the plugin's log.
 */
package com.renritec.games.rcp;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * All entries are written to this plugin's log under RenritecPlugin.ID.
 */
public class RenritecLog {

	// *** Methods ***************************************************************************************************

	public static void logWarning(String warningMessage) {
		// getInstance is null before the plugin starts and after it stops, so these helpers work
		// only while it is active.
		ILog log = RenritecPlugin.getInstance().getLog();
		log.log(new Status(IStatus.WARNING, RenritecPlugin.ID, warningMessage));
	}
	
	public static void logError(String errorMessage) {
		ILog log = RenritecPlugin.getInstance().getLog();
		log.log(new Status(IStatus.ERROR, RenritecPlugin.ID, errorMessage));
	}
	
	public static void logError(String errorMessage, Throwable exception) {
		ILog log = RenritecPlugin.getInstance().getLog();
		log.log(new Status(IStatus.ERROR, RenritecPlugin.ID, errorMessage, exception));
	}
	
}
