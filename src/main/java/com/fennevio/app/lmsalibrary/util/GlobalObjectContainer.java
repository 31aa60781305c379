/*
 * Holds one shared key-to-object map guarded by the instance lock, so callers on any thread can
 * register, read and remove entries.
 */
package com.fennevio.app.lmsalibrary.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map that lets objects such as callbacks travel between components: the object is
 * registered under a key and only the key is passed on, e.g. as an intent extra. A null or unknown
 * key gives null.
 */
public class GlobalObjectContainer {
    private static final GlobalObjectContainer INSTANCE = new GlobalObjectContainer();

    private final Map<String, Object> mObjects = new HashMap<>();

    private GlobalObjectContainer() {
    }

    public static GlobalObjectContainer getInstance() {
        return INSTANCE;
    }

    /**
     * An object already registered under the key is replaced.
     */
    public synchronized void register(String key, Object obj) {
        // Backed by a HashMap, so a null key is stored like any other.
        mObjects.put(key, obj);
    }

    /**
     * Unlike take, this leaves the entry in place. Entries stay, keeping their objects reachable,
     * until take or delete removes them.
     */
    public synchronized Object get(String key) {
        return mObjects.get(key);
    }

    /**
     * Returns the object and removes it from the container.
     */
    public synchronized Object take(String key) {
        return mObjects.remove(key);
    }

    public synchronized void delete(String key) {
        mObjects.remove(key);
    }
}
