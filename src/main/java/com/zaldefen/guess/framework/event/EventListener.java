/*
 * Receives a logic's outcome as an event; BaseLogic fires it with a null id.
 */
package com.zaldefen.guess.framework.event;

public interface EventListener {
	void onEvent(EventId id, EventArgs args);
}
