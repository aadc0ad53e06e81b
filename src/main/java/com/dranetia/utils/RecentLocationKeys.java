/*
 * The LinkedHashSet keeps insertion order, so its iterator always starts at the oldest key, which
 * is the one that gets evicted. Both methods lock on the instance.
 */
package com.dranetia.utils;

import java.util.LinkedHashSet;

/**
 * Bounded FIFO set of the most recently seen unique position keys. When full, adding a new key
 * evicts the oldest one. Thread-safe.
 */
public final class RecentLocationKeys {
    private final int capacity;
    private final LinkedHashSet<Long> keys = new LinkedHashSet<>();

    public RecentLocationKeys(int capacity) {
        // Zero or a negative capacity is rejected.
        if (capacity < 1) throw new IllegalArgumentException("capacity must be positive");
        this.capacity = capacity;
    }

    /** @return true if the key is new and was stored, false if it was already present. */
    public boolean add(long key) {
        synchronized (this) {
            if (!keys.add(key)) return false;
            // With capacity 2 holding keys 1 and 2, adding 3 makes the size 3 and removes 1,
            // leaving 2 and 3. Adding an existing key again does not move it to the newest
            // position.
            if (keys.size() > capacity) keys.remove(keys.iterator().next());
            return true;
        }
    }

    public synchronized void clear() {
        keys.clear();
    }
}
