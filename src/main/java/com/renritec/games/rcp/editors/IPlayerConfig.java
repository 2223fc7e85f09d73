package com.renritec.games.rcp.editors;

/**
 * This interface is used when referencing a player configuration.  This allows
 * the use to differentiate between human player configurations and
 * computer player configurations. 
 */
public interface IPlayerConfig
{
}
