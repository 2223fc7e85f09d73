/*
 * Base engine description that holds a ProcessConfig. The preConfigure and postConfigure hooks
 * wrap setup with an EngineConfig and a command line. By default preConfigure returns the stored
 * config unchanged and postConfigure does nothing.
 */
package com.renritec.games.model.playing;

import com.renritec.utils.ProcessConfig;

public class Engine {

	// *** Constants ************************************************************************************************

	private static final long TIME_THRESHOLD = 100;

	// *** Fields ***************************************************************************************************

	private ProcessConfig processConfig;

	// *** Methods ***************************************************************************************************

	public ProcessConfig getProcessConfig() {
		return processConfig;
	}
	
	public void setProcessConfig(ProcessConfig processConfig) {
		this.processConfig = processConfig;
	}
	
	public ProcessConfig preConfigure(EngineConfig config) {
		return processConfig;
	}

	public void postConfigure(EngineConfig config, ICommandLine commandLine) {
		// Do nothing
	}

	/**
	 * Ignores availableTime and returns the fixed 100 constant whatever the time left.
	 */
	public long calculateTimeThreshold(long availableTime) {
		return TIME_THRESHOLD;
	}

}
