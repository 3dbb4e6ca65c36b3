/*
 * Stand-in for the platform's cache: one map for the whole process, handing back the very object
 * that was stored.
 */
package com.matrixone.apps.domain.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

public class CacheUtil {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object getCacheObject(Context context, String key) throws FrameworkException {
        return CACHE.get(key);
    }

    public static void setCacheObject(Context context, String key, Object value) {
        CACHE.put(key, value);
    }

    /** Empties the cache. */
    public static void clear() {
        CACHE.clear();
    }
}
