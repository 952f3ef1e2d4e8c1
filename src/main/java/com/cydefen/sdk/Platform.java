package com.cydefen.sdk;

/**
 * A channel a message can be sent through; its value goes to the core with the channel's
 * MessagingAction.
 */
public enum Platform {
    /**
     * These numbers are what the core receives, so renumbering one changes the channel it picks.
     */
    TANGO(0),
    SMS(1),
    EMAIL(2);

    private final int value;

    Platform(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
