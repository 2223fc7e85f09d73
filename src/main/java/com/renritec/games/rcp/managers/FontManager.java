package com.renritec.games.rcp.managers;

import com.renritec.games.rcp.RenritecLog;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.rcp.InvalidPluginConfigurationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Loads the plugin defined fonts and sets them up for the entire application.
 *
 */
public class FontManager extends AbstractManager {
	
	private static final String FONTS_EXTENSION_POINT = "com.renritec.games.fonts";
	
	private static final String FONTS_SCRATCH_AREA = "fonts";
	
	/**
	 * The display is fetched when the manager is built, so the workbench must already be running
	 * on the first getInstance call.
	 */
	private final Display display = PlatformUI.getWorkbench().getDisplay();
	
	/** Singleton instance */
	private static FontManager instance;
	
	/** Maps font ids to fonts */
	private Map<String, PluginFont> fonts = new HashMap<String, PluginFont>();
	
	/**
	 * Scans the fonts extension point once. A bad font is logged and skipped, and the other fonts
	 * still load. Each face is copied to a real file under the plugin state area because
	 * Display.loadFont takes a file system path, not a bundle URL.
	 */
	private FontManager() {
		RenritecPlugin plugin = RenritecPlugin.getInstance();
		File pluginStateArea = plugin.getStateLocation().toFile();
		File fontsScratchDir = new File(pluginStateArea, FONTS_SCRATCH_AREA);
		// If the directory can't be created, each copy in loadFont fails, and every font is logged
		// and skipped.
		if (fontsScratchDir.exists() == false) {
			fontsScratchDir.mkdir();
		}
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// get the extension point
		IExtensionPoint fontsExtensionPoint = registry.getExtensionPoint(FONTS_EXTENSION_POINT);
		// get all plugin declarations of font extension points
		for (IExtension extension : fontsExtensionPoint.getExtensions()) {
			// The contributor name is used as the bundle's symbolic name, so font file locations
			// resolve inside the contributing plugin.
			String pluginName = extension.getContributor().getName();
			Bundle bundle = Platform.getBundle(pluginName);
			for (IConfigurationElement fontElement : extension.getConfigurationElements()) {
				// get id
				String id = fontElement.getAttribute("id");
				if ((id == null) || id.trim().equals("")) {
					// Invalid config. id is required. Log it and continue.
					String errorMessage = "Error loading font from " + pluginName + " plugin: font id can't be null";
					RenritecLog.logError(errorMessage);
					continue;	// Continue loading other fonts
				}
				// else id is ok
				try {
					// Ensure there are no duplicate ids
					if (fonts.containsKey(id)) {
						// The first font registered under an id wins. Later duplicates are logged
						// and dropped.
						throw new Exception("Duplicate font id.");	// Caught in the following catch block.
					}
					
					// font name
					String fontName = fontElement.getAttribute("fontName");
					checkNonEmpty(fontName, "Font name can't be empty.");
					
					// Load the font file and make it available to the whole system
					String normalFontFileLocation = fontElement.getAttribute("normalFontFileLocation");
					checkNonEmpty(normalFontFileLocation, "Normal font file location can't be empty.");
					// The scratch file name comes from the id. For example, id "serif" gives
					// "serif_regular" and "serif_bold", which overwrite any files left by an
					// earlier run.
					File normalFontTempFile = new File(fontsScratchDir, id + "_regular");
					loadFont(bundle, normalFontFileLocation, normalFontTempFile);
					
					// Load bold font file if present and make it available to the whole system
					String boldFontFileLocation = fontElement.getAttribute("boldFontFileLocation");
					// The other faces are optional. A blank location counts as absent.
					if (boldFontFileLocation != null && (!boldFontFileLocation.trim().equals(""))) {
						File boldFontTempFile = new File(fontsScratchDir, id + "_bold");
						loadFont(bundle, boldFontFileLocation, boldFontTempFile);
					}
					
					// Load italicized font file if present and make it available to the whole system
					String italicFontFileLocation = fontElement.getAttribute("italicFontFileLocation");
					if (italicFontFileLocation != null && (!italicFontFileLocation.trim().equals(""))) {
						File italicFontTempFile = new File(fontsScratchDir, id + "_italic");
						loadFont(bundle, italicFontFileLocation, italicFontTempFile);
					}
					
					// Load bold italicized font file if present and make it available to the whole system
					String boldItalicFontFileLocation = fontElement.getAttribute("boldItalicFontFileLocation");
					if (boldItalicFontFileLocation != null && (!boldItalicFontFileLocation.trim().equals(""))) {
						File boldItalicFontTempFile = new File(fontsScratchDir, id + "_boldItalic");
						loadFont(bundle, boldItalicFontFileLocation, boldItalicFontTempFile);
					}

					// All fonts loaded successfully. Create font object.
					PluginFont font = new PluginFont(id, fontName);
					fonts.put(id, font);
				} catch (Exception e) {
					// Error loading the current font, continue loading other fonts
					String errorMessage = "Error loading font " + id + " contributed by " + pluginName + " plugin.";
					RenritecLog.logError(errorMessage, e);
				}
			}
		}
	}

	/**
	 * Returns the singleton instance of the FontManager.
	 * 
	 * @return					The singleton instance of FontManager.
	 */
	public static FontManager getInstance() {
		// The first call runs the whole extension scan. Later calls reuse that result.
		if (instance == null) {
			instance = new FontManager();
		}

		return instance;
	}
	
	/**
	 * Retrieves the font with the specified id.
	 * 
	 * @param fontId			The id of the font to return.
	 * @return					Font with the specified id, or null if such font isn't found.
	 */
	public PluginFont getFont(String fontId) {
		return fonts.get(fontId);
	}
	
	private void loadFont(Bundle bundle, String fontFileLocation, File fontTempFile) throws Exception {
		URL fontFileUrl = bundle.getEntry(fontFileLocation);
		if (fontFileUrl == null) {
			// Throw an exception (will be caught and handled in caller) to allow other fonts to be loaded
			throw new InvalidPluginConfigurationException(
			"Could not find the specified font file: " + 
			fontFileLocation + 
			".");
		}

		// Ok to load the font file
		InputStream fontFileStream = null;
		FileOutputStream fontTempFileStream = null;
		try {
			fontFileStream = fontFileUrl.openStream();
			fontTempFileStream = new FileOutputStream(fontTempFile);
			IOUtils.copy(fontFileStream, fontTempFileStream);
		} finally {
			IOUtils.closeQuietly(fontFileStream);
			IOUtils.closeQuietly(fontTempFileStream);
		}
		
		// A false result becomes an exception, so the caller skips this font and does not register
		// it.
		if (display.loadFont(fontTempFile.getAbsolutePath()) == false) {
			throw new Exception("Error loading font to the system.");
		}
	}

}
