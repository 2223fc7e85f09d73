/*
 * Holds one setting, the ponder flag, which is fixed at construction and read through isPonder.
 */
package com.renritec.games.model.playing;

public class EngineConfig {

	// *** Fields ***************************************************************************************************

	private boolean ponder;

	// *** Initialize ***************************************************************************************************

	public EngineConfig(boolean ponder) {
		this.ponder = ponder;
	}

	// *** Methods ***************************************************************************************************

	public boolean isPonder() {
		return ponder;
	}

}
