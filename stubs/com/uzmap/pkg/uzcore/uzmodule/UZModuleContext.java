// Stand-in for the web engine's module call: the page's call arguments, and the results handed back.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.PathHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {
    /**
     * Every result handed back to the calling page, in order; a null stands for a call with no
     * data.
     */
    private final List<JSONObject> results = new ArrayList<JSONObject>();

    public UZModuleContext(String json) throws JSONException {
        super(json);
    }

    public String makeRealPath(String path) {
        return PathHelper.toPath(path);
    }

    /**
     * Records the result only and ignores delete; the real call delivers it to the page.
     */
    public void success(JSONObject ret, boolean delete) {
        results.add(ret);
    }

    public List<JSONObject> getResults() {
        return results;
    }
}
