/*
 * Expires entries older than cacheAliveTime milliseconds, counted from wrapper creation; with
 * 1000, an entry aged exactly 1000 ms still counts as fresh.
 */
package com.zalrerix.androidapp.backend.cache;

public class ExpirationPolicyImpl<K, T extends CacheValue<K>> implements CacheExpirationPolicy<T> {

    private long cacheAliveTime;

    public ExpirationPolicyImpl(long cacheAliveTime) {
        this.cacheAliveTime = cacheAliveTime;
    }

    @Override
    public boolean isExpired(T cacheValue) {
        return System.currentTimeMillis() - cacheValue.getCreationDate() > cacheAliveTime;
    }
}
