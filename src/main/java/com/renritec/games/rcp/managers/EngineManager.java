/*
 * Finds the engines contributed to the engines extension point when the singleton is first
 * requested and keeps each one as a PluginEngine keyed by id. For each contributing plugin it
 * resolves the plugin's install directory. Then, for each engine element, it creates a scratch
 * directory, instantiates the engine class, builds a ProcessConfig from the nested process
 * element, and notes which options GUI configurer class to use. Process strings may contain
 * $plugin and $scratchDir, which expandString replaces with those two directories. A plugin or
 * engine that fails is logged and skipped without stopping the others.
 */
package com.renritec.games.rcp.managers;

import com.renritec.games.model.playing.Engine;
import com.renritec.games.rcp.RenritecLog;
import com.renritec.games.rcp.RenritecPlugin;
import com.renritec.utils.ProcessConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.osgi.framework.Bundle;

public class EngineManager extends AbstractManager
{
    private static final String ENGINES_EXTENSION_POINT = "com.renritec.games.engines";
    
    /**
     * Subdirectory of the plugin's state location that holds one scratch directory per engine id.
     */
    private static final String ENGINES_SCRATCH_AREA = "engines";
    private static final String PLUGIN_PATH_VARIABLE = "$plugin";
    private static final String SCRATCH_DIR_VARIABLE = "$scratchDir";
    
    /**
     * Used when an engine element has no class attribute or a blank one.
     */
    private static final Class<? extends Engine> DEFAULT_ENGINE_CLASS = Engine.class;
    /**
     * Used when an engine element has no optionsGuiConfigurer child.
     */
    private static final Class<? extends IEngineOptionsGuiConfigurer> DEFAULT_ENGINE_OPTIONS_GUI_CONFIGURER_CLASS =
        EngineOptionsGuiConfigurer.class;
    
    /**
     * Filled only by the constructor. The first engine loaded under an id keeps it.
     */
    private Map<String, PluginEngine> engines = new HashMap<String,PluginEngine>();
    
    private EngineManager()
    {
        // Make sure the engines scratch dir exists.
        File stateAreaDir = RenritecPlugin.getInstance().getStateLocation().toFile();
        File enginesScratchArea = new File(stateAreaDir, ENGINES_SCRATCH_AREA);
        // Created before the registry scan because each engine's scratch directory is made inside
        // this one.
        if (!enginesScratchArea.exists())
        {
            enginesScratchArea.mkdir();
        }
        
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        
        // Load known engines.
        IExtensionPoint enginesExtensionPoint = registry.getExtensionPoint(ENGINES_EXTENSION_POINT);
        for (IExtension extension : enginesExtensionPoint.getExtensions())
        {
            // Determine plugin full path.
            RegistryContributor contributor = (RegistryContributor)extension.getContributor();
            // This name is used in the error messages and also to look up the bundle whose
            // directory and class loader the engines use.
            String contributorPluginName = contributor.getActualName();
            // A prefix shared by every engine of this extension. The two plugin-level failures
            // below append to it and then skip the whole extension.
            String errorMessage = "Error loading engine from " + contributorPluginName + " plugin: ";
            
            File pluginDir = null;
            
            try
            {
                Bundle pluginBundle = Platform.getBundle(contributorPluginName);
                pluginDir = FileLocator.getBundleFile(pluginBundle);
            }
            catch (IOException e)
            {
                errorMessage += "an exception occurred when retrieving plugin's directory.";
                RenritecLog.logError(errorMessage, e);
                continue;
            }
            
            // The directory path is what $plugin expands to, so a plugin whose bundle file is not
            // a directory has all its engines skipped.
            if (!pluginDir.isDirectory())
            {
                errorMessage += "plugin must be deployed as a directory.";
                RenritecLog.logError(errorMessage);
                continue;
            }
            
            String pluginPath = pluginDir.toString();
            
            // Load engine.
            for (IConfigurationElement engineElement : extension.getConfigurationElements())
            {
                String id = engineElement.getAttribute("id");
                
                if (id == null || id.trim().equals(""))
                {
                    // Concatenates rather than appending, so the prefix stays unchanged for the
                    // next engine element.
                    RenritecLog.logError(errorMessage + "engine id can't be empty.");
                    continue;
                }
                
                try
                {
                    // A second engine with an id already loaded goes to the catch below, and the
                    // first engine is kept.
                    if (engines.containsKey(id))
                    {
                        throw new Exception("Duplicate engine id.");
                    }
                    
                    // Engine scratch dir.
                    File engineScratchArea = new File(enginesScratchArea, id);
                    if (!engineScratchArea.exists())
                    {
                        engineScratchArea.mkdir();
                    }
                    String engineScratchAreaPath = engineScratchArea.toString();
                    
                    String name = engineElement.getAttribute("name");
                    checkNonEmpty(name, "Engine name can't be empty.");
                    
                    String engineClassName = engineElement.getAttribute("class");
                    Class<? extends Engine> engineClass;
                    // A missing or blank class attribute falls back to Engine itself.
                    if (engineClassName == null || engineClassName.trim().equals(""))
                    {
                        engineClass = DEFAULT_ENGINE_CLASS;
                    }
                    else
                    {
                        // The name is resolved by the contributing plugin's bundle. A class
                        // that is not an Engine fails when it is instantiated, and the catch below
                        // logs it.
                        engineClass = (Class<? extends Engine>)Platform.getBundle(contributorPluginName).loadClass(engineClassName.trim());
                    }
                    
                    // Needs a no-argument constructor the caller can reach. Any reflective failure
                    // here is handled by the catch below.
                    Engine engine = engineClass.newInstance();
                    
                    // Process config.
                    IConfigurationElement processElement = engineElement.getChildren("process")[0];
                    ProcessConfig processConfig = getProcessConfig(processElement, pluginPath, engineScratchAreaPath);
                    engine.setProcessConfig(processConfig);
                    
                    // Engine options gui configurer.
                    Class<? extends IEngineOptionsGuiConfigurer> engineOptionsGuiConfigurerClass =
                        DEFAULT_ENGINE_OPTIONS_GUI_CONFIGURER_CLASS;
                    IConfigurationElement[] engineOptionsGuiConfigurerElements =
                        engineElement.getChildren("optionsGuiConfigurer");
                    // Only the first optionsGuiConfigurer child is read. The class is loaded
                    // through the contributing bundle and stored, not instantiated here.
                    if (engineOptionsGuiConfigurerElements.length > 0)
                    {
                        String engineOptionsGuiConfigurerClassName =
                            engineOptionsGuiConfigurerElements[0].getAttribute("class");
                        checkNonEmpty(engineOptionsGuiConfigurerClassName,
                            "Engine options GUI configurer class name can't be empty.");
                        engineOptionsGuiConfigurerClass =
                            (Class<? extends IEngineOptionsGuiConfigurer>)Platform.getBundle(contributorPluginName).loadClass(engineOptionsGuiConfigurerClassName);
                    }
                    
                    // Stored only after the engine, its process config and its configurer class
                    // have all been resolved.
                    PluginEngine pluginEngine = new PluginEngine(id, name, engine, engineOptionsGuiConfigurerClass);
                    
                    engines.put(id, pluginEngine);
                }
                catch (Exception e)
                {
                    // Uses a separate variable so the per-extension prefix is not changed for the
                    // engines that follow.
                    String errorMessageTemp = "Error loading engine " + id +
                        " contributed by " + contributorPluginName + " plugin.";
                    RenritecLog.logError(errorMessageTemp,e);
                    continue;
                }
            }
        }
    }
    
    private static EngineManager instance;
    
    /**
     * The first call scans the registry and creates directories on disk. Later calls return the
     * same instance.
     */
    public static EngineManager getInstance()
    {
        if (instance == null)
        {
            instance = new EngineManager();
        }
        
        return instance;
    }
    
    public PluginEngine getEngine(String engineId)
    {
        // Returns null for an id that was never loaded or was rejected.
        return engines.get(engineId);
    }
    
    public PluginEngine[] getEngines()
    {
        // Returns a fresh array in HashMap iteration order, not contribution order.
        return engines.values().toArray(new PluginEngine[0]);
    }
    
    /**
     * Replaces every occurrence of $plugin first and then every occurrence of $scratchDir. With
     * pluginPath "/p" and scratchDirPath "/s", "$plugin/bin -d $scratchDir" becomes "/p/bin -d
     * /s".
     */
    private String expandString(String pluginPath, String scratchDirPath, String sourceString)
    {
        String expandedString = sourceString;
        
        if (sourceString.contains(PLUGIN_PATH_VARIABLE))
        {
            expandedString = sourceString.replace(PLUGIN_PATH_VARIABLE, pluginPath);
        }
        
        if (expandedString.contains(SCRATCH_DIR_VARIABLE))
        {
            expandedString = expandedString.replace(SCRATCH_DIR_VARIABLE, scratchDirPath);
        }
        
        return expandedString;
    }
    
    /**
     * The executable must be non-blank. Parameters come in order from the first parameters child,
     * and each must be non-blank. Environment variables come from the first environment child, and
     * only their names are checked. All three kinds of value go through expandString.
     */
    private ProcessConfig getProcessConfig(IConfigurationElement processElement,
        String pluginPath,
        String scratchDirPath)
    {
        String executable = processElement.getAttribute("executable");
        checkNonEmpty(executable, "Executable can't be empty.");
        executable = expandString(pluginPath, scratchDirPath, executable);
        
        String[] parameters;
        IConfigurationElement[] parametersElements = processElement.getChildren("parameters");
        if (parametersElements.length > 0)
        {
            IConfigurationElement[] parameterElements = parametersElements[0].getChildren("parameter");
            parameters = new String[parameterElements.length];
            for (int i = 0; i < parameterElements.length; i++)
            {
                parameters[i] = parameterElements[i].getAttribute("value");
                checkNonEmpty(parameters[i], "Process parameter can't be empty.");
                parameters[i] = expandString(pluginPath, scratchDirPath, parameters[i]);
            }
        }
        else
        {
            // With no parameters element the result is an empty array rather than null.
            parameters = new String[0];
        }
        
        Map<String,String> environment = new HashMap<String,String>();
        IConfigurationElement[] environmentElements = processElement.getChildren("environment");
        if (environmentElements.length > 0)
        {
            IConfigurationElement[] variableElements = environmentElements[0].getChildren("variable");
            for (IConfigurationElement variableElement : variableElements)
            {
                String name = variableElement.getAttribute("name");
                checkNonEmpty(name, "Process environment variable name can't be empty.");
                String value = variableElement.getAttribute("value");
                value = expandString(pluginPath, scratchDirPath, value);
                // If two variables share a name, the later one overwrites the earlier one in the
                // map.
                environment.put(name, value);
            }
        }
        
        return new ProcessConfig(executable, parameters, environment);
    }
}
