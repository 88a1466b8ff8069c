/*
 * Judges a cached file by the file's own last-modified time rather than the wrapper's creation
 * date, so an old file wrapped just now can still be expired.
 */
package com.zalrerix.androidapp.backend.cache;

import java.io.File;

/**
 * Checks for expired cache file
 */
public class FileCacheExpirationPolicy implements CacheExpirationPolicy<CacheValue<File>> {

    private long cacheAliveTime;

    public FileCacheExpirationPolicy(long cacheAliveTime) {
        this.cacheAliveTime = cacheAliveTime;
    }

    @Override
    public boolean isExpired(CacheValue<File> fileCacheValue) {
        return System.currentTimeMillis() - fileCacheValue.getValue().lastModified() > cacheAliveTime;
    }
}
