package com.renritec.games.rcp.managers;

import com.renritec.games.rcp.RenritecLog;
import com.renritec.graphics.GraphicsUtils;
import com.renritec.graphics.Highlight;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.RGB;

/**
 * Builds highlight schemes from the highlight schemes extension point. A scheme needs all six
 * highlight children plus a non-blank id and name, or it is logged and skipped.
 */
public class HighlightSchemeManager extends AbstractManager {

	/** Extension point containing highlight scheme extensions */
	private static final String HIGHLIGHT_SCHEMES_EXTENSION_POINT = "com.renritec.games.highlightSchemes";

	/** Singleton instance */
	private static HighlightSchemeManager instance;

	/** Maps highlight scheme id to highlight scheme */
	private Map<String, PluginHighlightScheme> highlightSchemes = new HashMap<String, PluginHighlightScheme>();

	private HighlightSchemeManager() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// get the extension point
		IExtensionPoint highlightSchemesExtensionPoint = registry.getExtensionPoint(HIGHLIGHT_SCHEMES_EXTENSION_POINT);
		// Iterate through available highlight scheme extensions
		for (IExtension extension : highlightSchemesExtensionPoint.getExtensions()) {
			String pluginName = extension.getContributor().getName();
			for (IConfigurationElement highlightSchemeElement : extension.getConfigurationElements()) {
				// get id
				String id = highlightSchemeElement.getAttribute("id");
				if ((id == null) || id.trim().equals("")) {
					// Invalid config. Id is required. Log it and continue.
					String errorMessage = "Error loading highlight scheme from " + pluginName + " plugin: highlight scheme id cannot be empty." ;
					RenritecLog.logError(errorMessage);
					continue;	// Continue loading other highlight schemes
				}
				// else id is ok
				try {
					// Ensure there are no duplicate ids
					if (highlightSchemes.containsKey(id)) {
						// The first scheme registered under an id wins. Later duplicates are
						// logged and dropped.
						throw new Exception("Duplicate highlight scheme id.");
					}
					
					// name
					String name = highlightSchemeElement.getAttribute("name");
					checkNonEmpty(name, "Highlight scheme name can't be empty.");

					// square weak highlight
					IConfigurationElement[] squareWeakHighlightElement = highlightSchemeElement.getChildren("squareWeakHighlight");
					Highlight squareWeakHighlight = loadHighlight(squareWeakHighlightElement[0]);
					
					// square strong highlight
					IConfigurationElement[] squareStrongHighlightElement = highlightSchemeElement.getChildren("squareStrongHighlight");
					Highlight squareStrongHighlight = loadHighlight(squareStrongHighlightElement[0]);

					// moving piece weak highlight
					IConfigurationElement[] movingPieceWeakHighlightElement = highlightSchemeElement.getChildren("movingPieceWeakHighlight");
					Highlight movingPieceWeakHighlight = loadHighlight(movingPieceWeakHighlightElement[0]);

					// moving piece strong highlight
					IConfigurationElement[] movingPieceStrongHighlightElement = highlightSchemeElement.getChildren("movingPieceStrongHighlight");
					Highlight movingPieceStrongHighlight = loadHighlight(movingPieceStrongHighlightElement[0]);
					
					// capturing piece weak highlight
					IConfigurationElement[] capturingPieceWeakHighlightElement = highlightSchemeElement.getChildren("capturingPieceWeakHighlight");
					Highlight capturingPieceWeakHighlight = loadHighlight(capturingPieceWeakHighlightElement[0]);

					// capturing piece strong highlight
					IConfigurationElement[] capturingPieceStrongHighlightElement = highlightSchemeElement.getChildren("capturingPieceStrongHighlight");
					Highlight capturingPieceStrongHighlight = loadHighlight(capturingPieceStrongHighlightElement[0]);

					// All highlights loaded successfully. Create highlight scheme object.
					PluginHighlightScheme highlightScheme = new PluginHighlightScheme(
							id,
							name,
							squareWeakHighlight,
							squareStrongHighlight,
							movingPieceWeakHighlight,
							movingPieceStrongHighlight,
							capturingPieceWeakHighlight,
							capturingPieceStrongHighlight);
					highlightSchemes.put(id, highlightScheme);
				} catch (Exception e) {
					// Error loading the highlight scheme, continue loading other highlight schemes.
					String errorMessage = "Error loading highlight scheme " + id + " contributed by plugin " + pluginName + " .";
					RenritecLog.logError(errorMessage, e);
				}
			}
		}
	}
	
	/**
	 * Returns the singleton instance of the HighlightSchemeManager.
	 * 
	 * @return					The singleton instance of the HighlightSchemeManager.
	 */
	public static HighlightSchemeManager getInstance() {
		if (instance == null) {
			instance = new HighlightSchemeManager();
		}
		
		return instance;
	}
	
	/**
	 * Retrieves all the available highlight schemes.
	 * 
	 * @return					All the available highlight schemes.
	 */
	public PluginHighlightScheme[] getAvailableHighlightSchemes() {
		// The order follows the HashMap and is unspecified. Each call returns a new array.
		return highlightSchemes.values().toArray(new PluginHighlightScheme[0]);
	}
	
	/**
	 * Returns the highlight scheme with the specified id.
	 * 
	 * @param highlightSchemeId	The id of the highlight scheme to return.
	 * @return					The highlight scheme with the specified id, or null if such id isn't found.
	 */
	public PluginHighlightScheme getHighlightScheme(String highlightSchemeId) {
		return highlightSchemes.get(highlightSchemeId);
	}
	
	/**
	 * A missing intensity or glowFracThickness makes Float.parseFloat throw NullPointerException,
	 * and a malformed one throws NumberFormatException. Both reach the constructor's catch and
	 * skip the whole scheme.
	 */
	private Highlight loadHighlight(IConfigurationElement config) {
		RGB color = GraphicsUtils.decodeColor(config.getAttribute("color"));
		// The value is parsed as a decimal string, for example "0.5" gives 0.5f.
		float intensity = Float.parseFloat(config.getAttribute("intensity"));
		float glowFracThickness = Float.parseFloat(config.getAttribute("glowFracThickness"));
		
		return new Highlight(color, intensity, glowFracThickness);
	}

}
