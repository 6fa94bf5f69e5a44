/*
 * Keeps typed values in one private SharedPreferences file as tagged strings: numbers get a [N]
 * prefix, booleans [B], and other objects their toString. getValue reverses the tag, setValue
 * writes and commits at once, and a null value removes the key.
 */
package com.evdavex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.AppContext;
import com.evdavex.common.util.StringUtils;

public class SharedStorage {
    private static SharedStorage evdavexSharedStorage = null;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SharedStorage(Context context) {
        this.prefs = context.getSharedPreferences("UzSimpleStorage", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * Built lazily from AppContext's context, so AppContext must be initialized first.
     */
    public static SharedStorage getInstance() {
        if (evdavexSharedStorage == null) {
            evdavexSharedStorage = new SharedStorage(AppContext.getContext());
        }

        return evdavexSharedStorage;
    }

    private void commit() {
        this.editor.commit();
    }

    public final Object getValue(String key) {
        // A missing or empty entry returns the empty string.
        String valStr = this.prefs.getString(key, "");
        Object value = "";
        if (!StringUtils.isEmpty(valStr)) {
            try {
                // Numbers always come back as Double, so an Integer 5 stored as [N]5 reads as 5.0;
                // a number that fails to parse falls through and is returned as the raw tagged
                // string.
                if (valStr.startsWith("[N]")) {
                    return Double.parseDouble(valStr.substring(3));
                }
                if (valStr.startsWith("[B]")) {
                    return Boolean.parseBoolean(valStr.substring(3));
                }
            } catch (Exception e) {
            }
            value = valStr;
        }

        return value;
    }

    public final void setValue(String key, Object value) {
        if (value == null) {
            this.remove(key);
        } else {
            String valStr;
            if (value instanceof Number) {
                valStr = "[N]" + value;
            } else if (value instanceof Boolean) {
                valStr = "[B]" + value;
            } else {
                valStr = value.toString();
            }

            this.editor.putString(key, valStr);
            this.commit();
        }
    }

    public final void remove(String key) {
        this.removeValue(key);
    }

    public void removeValue(String key) {
        this.editor.remove(key);
        this.commit();
    }
}
