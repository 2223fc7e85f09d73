/*
 * Gives the extension-loading managers a shared check that rejects a null or blank configuration
 * attribute by throwing InvalidPluginConfigurationException.
 */
package com.renritec.games.rcp.managers;

import com.renritec.rcp.InvalidPluginConfigurationException;

public class AbstractManager
{
    protected void checkNonEmpty(String property, String errorMessage)
    {
        if (property == null || property.trim().equals(""))
        {
            throw new InvalidPluginConfigurationException(errorMessage);
        }
    }
}
