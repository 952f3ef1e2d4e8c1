package com.cydefen.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel-specific details of a message (for example its text or link), as key-value pairs.
 */
public class MessagingAction {
    private final Map<String, String> details;

    public MessagingAction(Map<String, String> details) {
        // Copied, so later changes to the caller's map don't reach this action. A null map throws
        // here.
        this.details = new HashMap<String, String>(details);
    }

    @Override
    public String toString() {
        return details.toString();
    }
}
