/*
 * Holds descriptive data about a game: player names and ratings, event, site, date and round. Each
 * setter stores its value and then, if the info is attached to a Game through setGame, asks that
 * game to notify its listeners of the change. The equals method compares every descriptive field
 * but ignores the owning game. The clone method makes a shallow copy that still points to the
 * original game until setGame is called on it.
 */
package com.renritec.games.model;

import com.renritec.utils.Utils;

import org.joda.time.LocalDate;

public class GameInfo implements Cloneable {

	private String whitePlayer;
	private int whiteElo;
	private String blackPlayer;
	private int blackElo;
	private String event;
    private String site;
    private LocalDate date;
	private int round;

	/**
	 * The owning game, or null while detached; when it is null, the setters change the value
	 * without notifying anyone.
	 */
	private Game game;
	
	public GameInfo() {
		// The value -1 marks an unset rating or round, since these int fields cannot be null the
		// way the string and date fields can.
		whiteElo = -1;  
		blackElo = -1;  
		round = -1;   
	}

	public String getWhitePlayer() {
		return whitePlayer;
	}
	
	public void setWhitePlayer(String whitePlayer) {
		this.whitePlayer = whitePlayer;
		triggerChanged();
	}
	
	public String getBlackPlayer() {
		return blackPlayer;
	}
	
	public void setBlackPlayer(String blackPlayer) {
		this.blackPlayer = blackPlayer;
		triggerChanged();
	}
	
	public int getWhiteElo() {
		return whiteElo;
	}
	
	public void setWhiteElo(int whiteElo) {
		this.whiteElo = whiteElo;
		triggerChanged();
	}
	
	public int getBlackElo() {
		return blackElo;
	}
	
	public void setBlackElo(int blackElo) {
		this.blackElo = blackElo;
		triggerChanged();
	}
	
	public String getEvent() {
		return event;
	}
	
	public void setEvent(String event) {
		this.event = event;
		triggerChanged();
	}
	
	public String getSite() {
		return site;
	}
	
	public void setSite(String site) {
		this.site = site;
		triggerChanged();
	}
	
	public LocalDate getDate() {
		return date;
	}
	
	public void setDate(LocalDate date) {
		this.date = date;
		triggerChanged();
	}
	
	public int getRound() {
		return round;
	}
	
	public void setRound(int round) {
		this.round = round;
		triggerChanged();
	}
	
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject == null || (!(otherObject instanceof GameInfo))) {
            return false;
        }
		GameInfo otherGameInfo = (GameInfo) otherObject;
        if (!Utils.nullableEquals(whitePlayer, otherGameInfo.getWhitePlayer())) {
            return false;
        }
		if (whiteElo != otherGameInfo.getWhiteElo()) {
            return false;
        }
		if (!Utils.nullableEquals(blackPlayer, otherGameInfo.getBlackPlayer())) {
            return false;
        }
        if (blackElo != otherGameInfo.getBlackElo()) {
            return false;
        }
        if (!Utils.nullableEquals(event, otherGameInfo.getEvent())) {
            return false;
        }
		if (!Utils.nullableEquals(site, otherGameInfo.getSite())) {
            return false;
        }
		if (!Utils.nullableEquals(date, otherGameInfo.getDate())) {
            return false;
        }
        if (round != otherGameInfo.getRound()) {
            return false;
        }
		return true;
	}
	
	/**
	 * The strings and the immutable Joda date are shared with the original, and game still refers
	 * to the original owner, so Game.clone calls setGame on the copy right after cloning.
	 */
	@Override
	public GameInfo clone() {
		try {
			return (GameInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	Game getGame() {
		return game;
	}
	
	void setGame(Game game) {
        this.game = game;
    }
	
	/**
	 * Every setter ends here, so each single field change raises its own notification on the
	 * owning game.
	 */
	private void triggerChanged() {
		if (game != null) game.notifyInfoChanged();
	}
}
