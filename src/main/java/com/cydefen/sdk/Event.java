package com.cydefen.sdk;

/**
 * An event notification from the SDK's core.
 */
public class Event {
    /**
     * Public and final, so handlers read it directly and it never changes.
     */
    public final int eventCode;

    public Event(int eventCode) {
        this.eventCode = eventCode;
    }
}
