package com.cydefen.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item the user owns and how many of it, as stored with the social service.
 */
public class Possession {
    private final String itemId;
    private final long value;

    /**
     * A null itemId leaves ItemId out of the JSON, because JSONObject.put removes a key given
     * null.
     */
    public Possession(String itemId, long value) {
        this.itemId = itemId;
        this.value = value;
    }

    /** {"ItemId":..., "Value":...}, the form setPossessions sends. */
    JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ItemId", itemId);
        json.put("Value", value);
        return json;
    }
}
