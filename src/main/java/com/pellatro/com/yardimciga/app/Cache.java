/*
 * Process-wide singleton, created on first use, that holds an LruCache of at most 1024 entries,
 * since each entry counts as size 1 by default.
 */
package com.pellatro.com.yardimciga.app;

import android.util.LruCache;

public class Cache {
    private static Cache instance = null;
    private LruCache<Object, Object> cache = null;


    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    private Cache() {
        cache = new LruCache<Object, Object>(1024);
    }

    public LruCache<Object, Object> getCache() {
        return cache;
    }
}
