package com.cydefen.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metric a leaderboard is ranked by: the metric's name and the roll-up (for example MAX) used.
 */
public class LeaderboardMetric {
    private final String name;
    private final String rollUp;

    /**
     * Neither argument is checked here for null.
     */
    public LeaderboardMetric(String name, String rollUp) {
        this.name = name;
        this.rollUp = rollUp;
    }

    /** {"MetricId":..., "RollUp":...}, the form getLeaderboard sends. */
    JSONObject toJSON() throws JSONException {
        // A null name or rollUp leaves its key out, because JSONObject.put removes a key given
        // null.
        JSONObject json = new JSONObject();
        json.put("MetricId", name);
        json.put("RollUp", rollUp);
        return json;
    }
}
