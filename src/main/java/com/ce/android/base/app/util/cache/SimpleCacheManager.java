package com.ce.android.base.app.util.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A small in-memory cache of objects by key, alive as long as the app process.
 */
public class SimpleCacheManager {

    private final Map<String, Object> cache = new HashMap<>();

    public Object get(String key) {
        return cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }
}
