/*
 * Buffers writes and removals in one map and applies them to the SharedStorage singleton in a
 * single pass on flush. Every method is synchronized on the store, so a flush can't interleave
 * with a put or a read.
 */
package com.evdavex.core.data;

import com.evdavex.storage.SharedStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes wait in memory until flush stores them through SharedStorage; a key not written since
 * the last flush reads from SharedStorage.
 */
public class KeyValueStore {
    /**
     * Marks a pending removal, since null is a value a reader can get back.
     */
    private static final Object REMOVED = new Object();
    private final Map<String, Object> pending = new HashMap<String, Object>();

    public synchronized void put(String key, Object value) {
        pending.put(key, value);
    }

    public synchronized void remove(String key) {
        pending.put(key, REMOVED);
    }

    public synchronized Object get(String key) {
        // containsKey is used rather than a null check on get, since a pending put of null must
        // still hide the stored value.
        if (pending.containsKey(key)) {
            Object value = pending.get(key);
            return value == REMOVED ? null : value;
        }
        return SharedStorage.getInstance().getValue(key);
    }

    public synchronized void flush() {
        SharedStorage storage = SharedStorage.getInstance();
        for (Map.Entry<String, Object> entry : pending.entrySet()) {
            if (entry.getValue() == REMOVED) {
                storage.remove(entry.getKey());
            } else {
                storage.setValue(entry.getKey(), entry.getValue());
            }
        }
        // Clearing after the loop makes later reads fall back to SharedStorage; a second write to
        // a key before flush replaces the first, so only the last one is stored.
        pending.clear();
    }
}
