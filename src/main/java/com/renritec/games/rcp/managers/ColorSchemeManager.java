/*
 * Reads the color schemes contributed to the colorSchemes extension point once, when the singleton
 * is first requested, and keeps them in a map keyed by id. Each configuration element gets its
 * name checked and its five colors decoded into RGB values. An element that fails is logged and
 * skipped, so one bad contribution does not stop the rest from loading. After construction the map
 * is only read, so the set of schemes stays the same for the life of the instance.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.rcp.RenritecLog;
import com.renritec.graphics.GraphicsUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.RGB;

public class ColorSchemeManager  extends AbstractManager
{
    private static final String COLOR_SCHEMES_EXTENSION_POINT = "com.renritec.games.colorSchemes";
    
    /**
     * Filled only by the constructor. An id can appear once, so the first scheme loaded under an
     * id is kept.
     */
    private Map<String, PluginColorScheme> colorSchemes = new HashMap<String,PluginColorScheme>();
    
    private ColorSchemeManager()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        
        // Load known color schemes.
        IExtensionPoint colorSchemesExtensionPoint = registry.getExtensionPoint(COLOR_SCHEMES_EXTENSION_POINT);
        for (IExtension extension : colorSchemesExtensionPoint.getExtensions())
        {
            String contributorPluginName = extension.getContributor().getName();
            
            for (IConfigurationElement colorSchemeElement : extension.getConfigurationElements())
            {
                String id = colorSchemeElement.getAttribute("id");
                
                // A blank id is reported here, outside the try, because the message can name only
                // the contributing plugin and not the scheme.
                if (id == null || id.trim().equals(""))
                {
                    String errorMessage = "Error loading color scheme from " +
                    contributorPluginName +
                    " plugin: color scheme id cannot be empty.";
                    RenritecLog.logError(errorMessage);
                    continue;
                }
                
                try
                {
                    // A second scheme with an id already loaded is rejected through the catch
                    // below and logged, and the earlier scheme stays in the map.
                    if (colorSchemes.containsKey(id))
                    {
                        throw new Exception("Duplicate color scheme id.");
                    }
                    
                    String name = colorSchemeElement.getAttribute("name");
                    // Throws InvalidPluginConfigurationException on a null or blank name, which
                    // the catch below turns into a log entry.
                    checkNonEmpty(name, "Color scheme name can't be empty.");
                    
                    String encodedLightSquareColor = colorSchemeElement.getAttribute("lightSquareColor");
                    RGB lightSquareColor = GraphicsUtils.decodeColor(encodedLightSquareColor);
                    
                    String encodedDarkSquareColor = colorSchemeElement.getAttribute("darkSquareColor");
                    RGB darkSquareColor = GraphicsUtils.decodeColor(encodedDarkSquareColor);
                    
                    String encodedBorderColor = colorSchemeElement.getAttribute("borderColor");
                    RGB borderColor = GraphicsUtils.decodeColor(encodedBorderColor);
                    
                    String encodedTopBackgroundColor = colorSchemeElement.getAttribute("topBackgroundColor");
                    RGB topBackgroundColor = GraphicsUtils.decodeColor(encodedTopBackgroundColor);
                    
                    String encodedBottomBackgroundColor = colorSchemeElement.getAttribute("bottomBackgroundColor");
                    RGB bottomBackgroundColor = GraphicsUtils.decodeColor(encodedBottomBackgroundColor);
                    
                    PluginColorScheme colorScheme = new PluginColorScheme(
                            id,
                            name,
                            lightSquareColor,
                            darkSquareColor,
                            borderColor,
                            topBackgroundColor,
                            bottomBackgroundColor);
                    
                    // Reached only when every attribute was read and decoded without an exception,
                    // so the map never holds a half-built scheme.
                    colorSchemes.put(id, colorScheme);
                }
                catch (Exception e)
                {
                    // Catches any failure for this element, including the duplicate and empty-name
                    // checks and the color decoding, and moves on to the next element.
                    String errorMessage = "Error loading color scheme " + id +
                    " contributed by plugin " + contributorPluginName + " .";
                    RenritecLog.logError(errorMessage,e);
                    continue;
                }
            }
        }
    }
    
    private static ColorSchemeManager instance;
    
    /**
     * The first call runs the whole registry scan. Later calls return the same instance, so
     * schemes contributed after that scan are not seen.
     */
    public static ColorSchemeManager getInstance()
    {
        if (instance == null)
        {
            instance = new ColorSchemeManager();
        }
        
        return instance;
    }
    
    public PluginColorScheme[] getAvailableColorSchemes()
    {
        // Returns a fresh array in HashMap iteration order, which is not the order in which the
        // schemes were contributed.
        return colorSchemes.values().toArray(new PluginColorScheme[0]);
    }
    
    public PluginColorScheme getColorScheme(String colorSchemeId)
    {
        // Returns null for an id that was never loaded or was rejected during loading.
        return colorSchemes.get(colorSchemeId);
    }
}
