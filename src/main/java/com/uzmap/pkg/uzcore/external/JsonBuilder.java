/*
 * Builds a JSONObject by chained puts, printing and dropping any value JSONObject rejects, such as
 * NaN.
 */
package com.uzmap.pkg.uzcore.external;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJson() {
        // Returns the live object, so later puts still change it.
        return json;
    }
}
