package com.cydefen.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game statistic: its name, its value and the roll-ups (for example MAX or SUM) the service
 * computes from the values reported. A value that JSON cannot hold (NaN, infinite) makes both
 * forms throw.
 */
public class Metrics {
    private final String name;
    private final double value;
    private final String[] rollUps;

    public Metrics(String name, double value, String... rollUps) {
        this.name = name;
        this.value = value;
        // Not copied: an array the caller passes in and later changes alters the roll-ups sent.
        this.rollUps = rollUps;
    }

    /** {"MetricId":..., "Value":...}, the form setRawMetrics sends. */
    JSONObject getRawJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("MetricId", name);
        json.put("Value", value);
        return json;
    }

    /** The raw form plus "RollUps":[...], the form getComputedMetrics sends. */
    JSONObject getComputedJSONObject() throws JSONException {
        JSONObject json = getRawJSONObject();
        JSONArray array = new JSONArray();
        // No roll-ups gives an empty RollUps array, not a missing key. A null array throws here.
        for (String rollUp : rollUps) {
            array.put(rollUp);
        }
        json.put("RollUps", array);
        return json;
    }
}
