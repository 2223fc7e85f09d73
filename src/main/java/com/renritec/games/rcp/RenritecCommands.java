/*
 * Lists command identifiers. Each constant carries its command ID string, which getId returns for
 * places that need the string form.
 */
package com.renritec.games.rcp;

public enum RenritecCommands {

	// *** Enums ***************************************************************************************************
	
	CONFIGURE_SOUND("com.renritec.games.command.configureSound"),
	
	FLIP_BOARD("com.renritec.games.command.flipBoard");

	// *** Fields ***************************************************************************************************
	
	private String id;
	
	// *** Initialize ***************************************************************************************************
	
	private RenritecCommands(String id) {
		// The ID is set once per constant when the enum class initializes.
		this.id = id;
	}

	// *** Methods ***************************************************************************************************
	
	public String getId() {
		return id;
	}

}
