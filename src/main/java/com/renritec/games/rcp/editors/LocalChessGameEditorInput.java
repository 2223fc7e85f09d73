package com.renritec.games.rcp.editors;

import com.renritec.games.model.playing.IClock;
import com.renritec.rcp.NullEditorInput;

/**
 * The input of a {@link LocalChessGameEditor}: the configuration of both players and the clock, or null for a game
 * without clock. It refers to no file.
 */
public class LocalChessGameEditorInput extends NullEditorInput {

	private IPlayerConfig whitePlayerConfig;
	private IPlayerConfig blackPlayerConfig;
	private IClock clock;

	public LocalChessGameEditorInput(String name, IPlayerConfig whitePlayerConfig, IPlayerConfig blackPlayerConfig, IClock clock) {
		super(name);
		this.whitePlayerConfig = whitePlayerConfig;
		this.blackPlayerConfig = blackPlayerConfig;
		this.clock = clock;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IPlayerConfig getWhitePlayerConfig() {
		return whitePlayerConfig;
	}

	public IPlayerConfig getBlackPlayerConfig() {
		return blackPlayerConfig;
	}

	public IClock getClock() {
		return clock;
	}
}
