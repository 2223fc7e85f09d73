package com.renritec.games.rcp.editors;

/**
 * Implementation that just holds the name for a human player.
 */
public class HumanPlayerConfig implements IPlayerConfig
{
	/**
	 * The name is stored as given; null is not rejected.
	 */
	private String name;
	
	public HumanPlayerConfig(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
}
