/*
 * Plugin activator that holds the static instance and the shared services. start records the
 * instance, sends uncaught exceptions from any thread to the plugin log, empties the plugin's
 * state directory, then creates the exception handler, sound player and sound theme. stop releases
 * these and clears the instance, so outside that window getInstance and the service getters return
 * null. Further helpers resolve bundle resources to image descriptors or files and flush
 * instance-scope preferences.
 */
package com.renritec.games.rcp;

import com.renritec.games.chess.controller.IChessSoundTheme;
import com.renritec.utils.IExceptionHandler;
import com.renritec.utils.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

public class RenritecPlugin extends AbstractUIPlugin {

	// *** Constants ***************************************************************************************************

	public static final String ID = "com.renritec.games";

	// *** Fields ***************************************************************************************************

	private static RenritecPlugin plugin;

	private IExceptionHandler defaultExceptionHandler;
	private SoundPlayer soundPlayer;
	private IChessSoundTheme chessSoundTheme;

	// *** Life cycle methods ***************************************************************************************************

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the handlers below, because they log through RenritecLog, which reads this
		// instance.
		plugin = this;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				RenritecLog.logError("Exception in thread \"" + thread.getName() + "\".", throwable);
			}
		});
		File stateDir = getStateLocation().toFile();
		// Deletes everything in the state location on each start, so nothing written there
		// survives a restart; an IOException here aborts start.
		FileUtils.cleanDirectory(stateDir);
		defaultExceptionHandler = new IExceptionHandler() {
			@Override
			public void handle(Exception exception) {
				// Locks on the handler object, so reports from several threads are logged one at a
				// time.
				synchronized (this) {
					RenritecLog.logError("Exception in thread \"" + Thread.currentThread().getName() + "\".", exception);
				}
			}
		};
		soundPlayer = new SoundPlayer(defaultExceptionHandler);
		chessSoundTheme = new PluginChessSoundTheme();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		chessSoundTheme = null;
		// The sound player is disposed before its reference is cleared.
		soundPlayer.dispose();
		soundPlayer = null;
		defaultExceptionHandler = null;
		// Passing null restores the JVM's default handling of uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(null);
		plugin = null;
		super.stop(context);
	}

	// *** Methods ***************************************************************************************************

	public static RenritecPlugin getInstance() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(ID, path);
	}

	public File getFile(String fileName) throws URISyntaxException, IOException {
		// find returns null when no such path exists in the bundle. toFileURL can give a
		// file-system URL for a packaged resource by extracting it.
		URL url = FileLocator.find(getBundle(), new Path(fileName), null);
		URL fileURL = FileLocator.toFileURL(url);
		// Rebuilding through this URI constructor quotes characters such as spaces, which fileURL
		// leaves unescaped.
		URI uri = new URI(fileURL.getProtocol(), fileURL.getFile(), null);
		return new File(uri);
	}

	public IExceptionHandler getDefaultExceptionHandler() {
		return defaultExceptionHandler;
	}

	public SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}

	public IChessSoundTheme getChessSoundTheme() {
		return chessSoundTheme;
	}

	public void savePreferences() {
		try {
			// Writes this plugin's instance-scope preferences to their backing store; a failure is
			// logged, not thrown.
			new InstanceScope().getNode(RenritecPlugin.ID).flush();
		} catch (BackingStoreException e) {
			RenritecLog.logError("Error storing preference of Renritec plugin.", e);
		}
	}
	
}
