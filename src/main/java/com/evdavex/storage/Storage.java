/*
 * Wraps one KeyValueStore in an eagerly created singleton, filtering what is put and replacing
 * missing results with the empty string.
 */
package com.evdavex.storage;

import com.evdavex.core.data.KeyValueStore;

public class Storage {
    private static Storage instance = new Storage();
    private final KeyValueStore store = new KeyValueStore();

    private Storage() {
    }

    public static Storage getInstance() {
        return instance;
    }

    private boolean isValidNumber(double num) {
        return !(Double.isInfinite(num) || Double.isNaN(num));
    }

    public Storage put(String key, Object value) {
        if (value == null) {
            this.store.remove(key);
        } else if (value instanceof Number && !this.isValidNumber(((Number)value).doubleValue())) {
            return this;
        } else {
            this.store.put(key, value);
        }

        return this;
    }

    public Object get(String key) {
        // A null key and an absent value both read as the empty string.
        if (key == null) {
            return "";
        } else {
            Object obj = this.store.get(key);
            return obj == null ? "" : obj;
        }
    }

    public final void flush() {
        this.store.flush();
    }

    public Storage putChecked(String key, Object value) {
        // A null key is skipped, and the chain still continues.
        return key == null ? this : this.put(key, value);
    }
}
