/*
 * Keeps one process-wide JSON array of modules. The array is created on the first getInstance call
 * and is replaced whole by load. It starts empty, so reads before any load see no modules.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's module list, loaded from its JSON array.
 */
public final class ModuleRegistry {
    private static ModuleRegistry instance;
    private JSONArray modules = new JSONArray();

    /**
     * Synchronized, so threads racing on the first call still get the same instance.
     */
    public static synchronized ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    /**
     * Text that is not a JSON array throws and leaves the list as it was.
     */
    public void load(String json) throws JSONException {
        modules = new JSONArray(json);
    }
}
