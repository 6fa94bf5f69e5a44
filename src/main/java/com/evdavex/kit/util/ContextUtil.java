/*
 * Treats a context as ready exactly when it is not null.
 */
package com.evdavex.kit.util;

import android.content.Context;

public final class ContextUtil {

    public static boolean isReady(Context context) {
        return context != null;
    }
}
