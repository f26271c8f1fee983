package com.dalrivio.publik.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large or not parcelable for an Intent from one screen to the next. Values are
 * held weakly, so the caller keeps them alive until the next screen has read them.
 */
public class WeakDataHolder {
    private static final WeakDataHolder sInstance = new WeakDataHolder();
    private final Map<String, WeakReference<Object>> mMap = new HashMap<>();

    public static WeakDataHolder getInstance() {
        return sInstance;
    }

    public synchronized void saveData(String key, Object value) {
        mMap.put(key, new WeakReference<>(value));
    }

    /** The value saved under key, or null if none or already collected. */
    public synchronized Object getData(String key) {
        WeakReference<Object> ref = mMap.get(key);
        return ref != null ? ref.get() : null;
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
