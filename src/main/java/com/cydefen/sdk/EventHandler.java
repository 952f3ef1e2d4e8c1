package com.cydefen.sdk;

/**
 * Receives the core's event notifications, on the main looper.
 */
public interface EventHandler {
    /**
     * Runs on the main looper, so long work here holds up the UI.
     */
    void handleEvent(Event event);
}
