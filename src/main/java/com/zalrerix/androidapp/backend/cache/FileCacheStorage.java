package com.zalrerix.androidapp.backend.cache;

import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.MD5Utils;

import java.io.File;

/**
 * File based cache
 */
public class FileCacheStorage implements CachingStorage<String, File> {

    private static final String TAG = LogUtils.getLogTag(FileCacheStorage.class);

    private String cacheDir;
    private CacheExpirationPolicy<CacheValue<File>> cacheExpirationPolicy;

    public FileCacheStorage(String cacheDir) {
        this(cacheDir, DEFAULT_CACHE_LIVE_TIME);
    }

    /**
     *
     * @param cacheDir directory where the cache files will be stored
     * @param cacheAliveTime time in milliseconds for a cached file to be valid
     */
    public FileCacheStorage(String cacheDir, long cacheAliveTime) {
        this.cacheDir = cacheDir;
        this.cacheExpirationPolicy = new FileCacheExpirationPolicy(cacheAliveTime);
    }

    /**
     * Creates a {@code File} instance that points to the file in the cache folder.
     * @param cacheDir the folder where the cache files will be put
     * @param url the url whose cached content the file holds
     * @return the File instance
     */
    public static File getCacheFile(String cacheDir, String url) {
        // The name is the 32 hex characters of the URL's MD5, so any URL maps to a valid,
        // fixed-length file name. A null url gives a null name, which File rejects.
        String fileName = MD5Utils.MD5(url);
        return new File(cacheDir, fileName);
    }

    @Override
    public void put(String url, File value) {
        // no-op: entries cannot be put into this cache manually
    }

    @Override
    public File get(String url) {
        return get(url, true);
    }

    /**
     * Returns a valid cached file for the url, or {@code null}.
     * @param url the url for which we want to get the cache from.
     * @param checkValidity if set to true, an expired cached file is deleted and not returned
     * @return the file if found, or null
     */
    @Override
    public File get(String url, boolean checkValidity) {

        Log.d(TAG, "Requested file from cache for URL: " + url);

        File file = getCacheFile(cacheDir, url);

        File result = null;

        // Existence is checked once; later branches rely on this value, not on a fresh check.
        boolean fileFound = file.exists();
        if (!fileFound) {
            Log.i(TAG, "No cached content found for URL: " + url);
        } else if (checkValidity && cacheExpirationPolicy.isExpired(new CacheValue<File>(file))) {
            Log.i(TAG, "Cache entry expired for URL: " + url);
            // The expired file is removed and null returned. The result of delete is not checked,
            // so a failed delete leaves the file for the next lookup.
            file.delete();
        } else if (fileFound) {
            Log.i(TAG, "Returning file from cache for URL: " + url);
            result = file;
        }

        return result;
    }
}
