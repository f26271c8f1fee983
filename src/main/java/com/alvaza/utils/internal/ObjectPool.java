package com.alvaza.utils.internal;

import java.util.ArrayDeque;

/**
 * Keeps up to a fixed number of released objects for reuse. Thread safe.
 */
public class ObjectPool<T> {

    private final ArrayDeque<T> free = new ArrayDeque<>();
    private final int maxSize;

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * A released object, or null when none is free.
     */
    public synchronized T acquire() {
        return free.poll();
    }

    /**
     * Keeps the object for reuse unless the pool is full.
     */
    public synchronized void release(T object) {
        if (free.size() < maxSize) {
            free.push(object);
        }
    }
}
