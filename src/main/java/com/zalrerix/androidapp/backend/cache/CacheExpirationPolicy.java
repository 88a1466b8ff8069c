/*
 * Decides whether a cached value is too old to be used.
 */
package com.zalrerix.androidapp.backend.cache;

public interface CacheExpirationPolicy<T> {
    boolean isExpired(T cacheValue);
}
