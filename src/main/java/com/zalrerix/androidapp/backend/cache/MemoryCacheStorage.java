/*
 * Keeps values in a synchronized in-memory map, wrapping each in a CacheValue stamped at insertion
 * so ExpirationPolicyImpl can age it from that moment. Expiry is checked lazily on read: get with
 * clearExpired removes a stale entry and returns null, while get with false returns the value
 * whatever its age.
 */
package com.zalrerix.androidapp.backend.cache;

import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCacheStorage<K, V> implements CachingStorage<K, V> {

    private static final String TAG = LogUtils.getLogTag(MemoryCacheStorage.class);

    private Map<K, CacheValue<V>> cache = Collections.synchronizedMap(new HashMap<K, CacheValue<V>>());
    private long cacheAliveTime;
    private CacheExpirationPolicy<CacheValue<V>> cacheExpirationPolicy;

    /**
     * @param cacheAliveTime the cache alive time
     */
    public MemoryCacheStorage(long cacheAliveTime) {
        this.cacheAliveTime = cacheAliveTime;
        this.cacheExpirationPolicy = new ExpirationPolicyImpl<V, CacheValue<V>>(this.cacheAliveTime);
    }

    public MemoryCacheStorage() {
        this(DEFAULT_CACHE_LIVE_TIME);
    }

    @Override
    public void put(K key, V value) {
        // Putting an existing key replaces its entry and restarts its age from now.
        cache.put(key, new CacheValue<V>(value));
    }

    @Override
    public V get(K key) {
        return get(key, true);
    }

    @Override
    public V get(K key, boolean clearExpired) {
        // A missing key, an expired entry and a key stored with a null value all yield null here.
        V val = null;
        CacheValue<V> cachedValue = cache.get(key);
        if(cachedValue != null) {
            // Expired entries are dropped only when read with clearExpired; entries never read
            // again stay in memory.
            if(clearExpired && cacheExpirationPolicy.isExpired(cachedValue)) {
                Log.d(TAG, "Object for key='" + key + "'in cache is too old, invalidating");
                cache.remove(key);
            } else {
                //return value
                val = cachedValue.getValue();
            }
        }
        return val;
    }
}
