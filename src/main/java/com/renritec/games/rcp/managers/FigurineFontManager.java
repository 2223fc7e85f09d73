/*
 * Loads figurine fonts from the figurineFonts extension point when the singleton is first
 * requested and keeps each as a PluginFigurineFont keyed by id. Each one names a font id that is
 * resolved through FontManager, so FontManager's instance is obtained during this constructor. A
 * figurine font that refers to a font FontManager does not return is rejected. Elements with a
 * blank id, a duplicate id, a blank name, a blank font reference or an unresolved font are logged
 * and skipped.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.rcp.RenritecLog;
import com.renritec.rcp.InvalidPluginConfigurationException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FigurineFontManager extends AbstractManager
{
    private static final String FIGURINE_FONTS_EXTENSION_POINT = "com.renritec.games.figurineFonts";
    
    /**
     * Filled only by the constructor. The first figurine font loaded under an id keeps it.
     */
    private Map<String, PluginFigurineFont> figurineFonts = new HashMap<String,PluginFigurineFont>();
    
    private FigurineFontManager()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        
        // Load known figurine fonts.
        IExtensionPoint figurineFontsExtensionPoint = registry.getExtensionPoint(FIGURINE_FONTS_EXTENSION_POINT);
        for (IExtension extension : figurineFontsExtensionPoint.getExtensions())
        {
            String contributorPluginName = extension.getContributor().getName();
            
            for (IConfigurationElement figurineFontElement : extension.getConfigurationElements())
            {
                String id = figurineFontElement.getAttribute("id");
                
                // A blank id is reported outside the try because the message can name only the
                // contributing plugin.
                if (id == null || id.trim().equals(""))
                {
                    String errorMessage = "Error loading figurine font from " +
                    contributorPluginName +
                    " plugin: " +
                    "figurine font id can't be empty.";
                    RenritecLog.logError(errorMessage);
                    continue;
                }
                
                try
                {
                    // A repeated id is rejected through the catch below, and the earlier figurine
                    // font is kept.
                    if (figurineFonts.containsKey(id))
                    {
                        throw new Exception("Duplicate figurine font id.");
                    }
                    
                    String name = figurineFontElement.getAttribute("name");
                    checkNonEmpty(name, "Figurine font name can't be empty.");
                    
                    String fontId = figurineFontElement.getAttribute("font");
                    checkNonEmpty(fontId, "Referenced font id can't be empty.");
                    // The font is looked up through FontManager's singleton, and a null result is
                    // treated as a missing font.
                    PluginFont font = FontManager.getInstance().getFont(fontId);
                    if (font == null)
                    {
                        throw new InvalidPluginConfigurationException(
                            "Could not find referenced font: " + fontId + ".");
                    }
                    
                    PluginFigurineFont figurineFont = new PluginFigurineFont(id, name, font);
                    
                    // Stored only after the name and the font reference have both been checked.
                    figurineFonts.put(id, figurineFont);
                }
                catch (Exception e)
                {
                    // Covers every failure for this element, including the
                    // InvalidPluginConfigurationException thrown by checkNonEmpty and the
                    // missing-font check, and then continues with the next element.
                    String errorMessage = "Error loading figurine font " + id +
                    " contributed by " + contributorPluginName + " plugin.";
                    RenritecLog.logError(errorMessage,e);
                    continue;
                }
            }
        }
    }
    
    private static FigurineFontManager instance;
    
    /**
     * The first call runs the registry scan and the font lookups. Later calls return the same
     * instance.
     */
    public static FigurineFontManager getInstance()
    {
        if (instance == null)
        {
            instance = new FigurineFontManager();
        }
        
        return instance;
    }
    
    public PluginFigurineFont[] getAvailableFigurineFonts()
    {
        // Returns a fresh array in HashMap iteration order, not contribution order.
        return figurineFonts.values().toArray(new PluginFigurineFont[0]);
    }
    
    public PluginFigurineFont getFigurineFont(String figurineFontId)
    {
        // Returns null for an id that was never loaded or was rejected.
        return figurineFonts.get(figurineFontId);
    }
}
