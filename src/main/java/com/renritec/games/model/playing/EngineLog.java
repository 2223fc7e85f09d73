/*
 * Keeps a bounded in-memory history of engine messages and passes each new message to the
 * registered listeners. log appends and notifies while holding both the log's monitor and the
 * listener list's lock. addListenerAndGetMessages registers a listener and returns the history
 * under the log's monitor, so no message can be logged between the two steps.
 */
package com.renritec.games.model.playing;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class EngineLog {

	// *** Types ***************************************************************************************************

	public static interface ILogListener {
		public void messageLogged(String message);
	}

	// *** Constants ***************************************************************************************************

	public static final int MAX_SIZE = 300;

	// *** Fields ***************************************************************************************************

	private Deque<String> deque;
	private List<ILogListener> listeners;

	// *** Initialize ***************************************************************************************************

	public EngineLog() {
		deque = new LinkedList<String>();
		listeners = new ArrayList<ILogListener>();
	}

	// *** Methods ***************************************************************************************************

	public synchronized void log(String message) {
		// The size check runs before the append, so the history settles at MAX_SIZE + 1 entries.
		// At 301 the oldest is dropped and the new one added, leaving 301.
		if (deque.size() > MAX_SIZE) {
			deque.removeFirst();
		}
		deque.addLast(message);
		synchronized (listeners) { // Otherwise, we can get "java.util.ConcurrentModificationException".
			for (ILogListener listener : listeners) {
				// Listeners run on the logging thread while both locks are held.
				listener.messageLogged(message);
			}
		}
	}

	public synchronized String[] getMessages() {
		return deque.toArray(new String[0]);
	}

	public synchronized String[] addListenerAndGetMessages(ILogListener newListener) {
		synchronized (listeners) { // Otherwise, we may get "java.util.ConcurrentModificationException".
			listeners.add(newListener);
		}
		return getMessages();
	}

	/**
	 * Only the list lock is taken here, because only the listener list is touched.
	 */
	public void removeListener(ILogListener removedListener) {
		synchronized (listeners) { // Otherwise, we may get "java.util.ConcurrentModificationException".
			listeners.remove(removedListener);
		}
	}

}
