package com.prisatro.corefacade.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one event for the core's logger, in the order they were added.
 */
public class KeyValueCollection {
    private final Map<String, String> m_values = new LinkedHashMap<String, String>();

    private KeyValueCollection() {}

    public static KeyValueCollection create() {
        return new KeyValueCollection();
    }

    public void add(String key, String value) {
        // A repeated key replaces its value but keeps the position where it was first added.
        m_values.put(key, value);
    }

    @Override
    public String toString() {
        return m_values.toString();
    }
}
