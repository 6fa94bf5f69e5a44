/*
 * Serves as both the page's listener call and its EventManager callback. The name and integer
 * options are read from the call's JSON, and each event object is sent back to the page through
 * success.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.view.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's event listener: its "name" and options, with each event handed back to the page.
 */
public class ListenerParams extends UZModuleContext implements EventManager.Callback {

    public ListenerParams(String json) throws JSONException {
        super(json);
    }

    @Override
    public boolean invoke(JSONObject object, String eventId) {
        success(object, false);
        // Always reports the event as handled.
        return true;
    }

    @Override
    public String getName() {
        return optString("name");
    }

    @Override
    public int getIntOption(String key) {
        return optInt(key);
    }
}
