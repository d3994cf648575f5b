package com.zaldefen.guess.framework.event;

/**
 * Names an event. The logics fire their events with no id, so listeners get null.
 */
public class EventId {
}
