package com.zaldefen.guess.framework.event;

/**
 * Base of every event a logic hands to its listener.
 */
public class EventArgs {
}
