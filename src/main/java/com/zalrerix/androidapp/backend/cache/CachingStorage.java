/*
 * Key-value cache contract; the constant is the one-hour default lifetime used by the storage
 * constructors.
 */
package com.zalrerix.androidapp.backend.cache;

public interface CachingStorage<K, V> {

    long DEFAULT_CACHE_LIVE_TIME = 60 * 60 * 1000; //one hour in milliseconds

    void put(K key, V value);

    V get(K key);

    V get(K key, boolean clearExpired);
}
