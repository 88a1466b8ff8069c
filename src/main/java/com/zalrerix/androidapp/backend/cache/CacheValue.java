package com.zalrerix.androidapp.backend.cache;

/**
 * Wrapper object around the Cache content, we want to know when was something inserted in the cache
 */
public class CacheValue<T> {
    /**
     * Set once at construction, so an entry's age always counts from when it was wrapped.
     */
    private final long creationDate;
    private T value;

    public CacheValue(T value) {
        creationDate = System.currentTimeMillis();
        this.value = value;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public T getValue() {
        return value;
    }
}
