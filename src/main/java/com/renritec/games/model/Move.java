/*
 * Describes a move by its origin and destination squares. A move also carries a map keyed by
 * arbitrary objects, where game code can store whatever it needs to undo that move later.
 */
package com.renritec.games.model;

import java.util.HashMap;
import java.util.Map;

public class Move implements Cloneable {
	private Square origin;
	private Square destination;
	/**
	 * Undo data lives here; equals ignores it and clone does not copy it.
	 */
	private Map<Object, Object> unmoveInfos;
	
	public Move(Square origin, Square destination) {
		this.origin = origin;
		this.destination = destination;
		unmoveInfos = new HashMap<Object, Object>();
	}
	
	public Square getOrigin() {
		return origin;
	}
	
	public Square getDestination() {
		return destination;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
				.append("from (").append(origin.getRow()).append(",").append(origin.getColumn()).append(")")
				.append(" to (").append(destination.getRow()).append(",").append(destination.getColumn()).append(")")
				.toString();
	}
	
	/**
	 * Two moves are equal when their origin and destination squares match; any stored undo data
	 * plays no part.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null || (!(object instanceof Move))) return false;
		Move move = (Move) object;
		if (!origin.equals(move.getOrigin()) || !destination.equals(move.getDestination())) return false;
		return true;
	}
	
	@Override
	public Move clone() {
		Move clone;
		try {
			clone = (Move) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// The clone gets its own empty map, so undo data recorded on the original move is neither
		// copied nor shared.
		clone.unmoveInfos = new HashMap<Object, Object>();
		return clone;
	}
	
	public void addUnmoveInfo(Object unmoveInfoProperty, Object unmoveInfo) {
		unmoveInfos.put(unmoveInfoProperty, unmoveInfo);
	}	

	public Object getUnmoveInfo(Object unmoveInfoProperty) {
		return unmoveInfos.get(unmoveInfoProperty);
	}
	
	public void clearUnmoveInfos() {
		unmoveInfos.clear();
	}
}
