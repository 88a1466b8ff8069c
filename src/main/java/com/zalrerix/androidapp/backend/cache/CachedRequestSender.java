/*
 * Puts a URL-keyed cache in front of another request sender: download answers from the cache when
 * it holds a value for the URL, and otherwise fetches through the wrapped sender and stores the
 * result. The start and stop lifecycle calls pass straight through to the wrapped sender.
 */
package com.zalrerix.androidapp.backend.cache;

import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.resp.ResponseProcessor;
import com.zalrerix.androidapp.backend.net.service.HttpRequestSender;

import java.io.IOException;

public class CachedRequestSender<T> implements HttpRequestSender<T> {

    private static final String TAG = LogUtils.getLogTag(CachedRequestSender.class);

    private HttpRequestSender<T> delegate;
    private final CachingStorage<String, T> cachingStorage;

    public CachedRequestSender(HttpRequestSender<T> delegate, CachingStorage<String, T> cachingStorage) {
        this.cachingStorage = cachingStorage;
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Starting cache");
        delegate.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "Stopping cache");
        delegate.onStop();
    }

    @Override
    public T download(String urlToFetch, ResponseProcessor<T> responseProcessor) throws IOException {
        Log.d(TAG, "Requested url from cache: " + urlToFetch);
        // A null from the storage counts as a miss, so a URL whose stored value is null is
        // downloaded again on every call.
        T response = cachingStorage.get(urlToFetch);
        if(response == null) {
            Log.d(TAG, "url was not found in cache: " + urlToFetch);
            response = delegate.download(urlToFetch, responseProcessor);
            // Reached only if the delegate returned normally; an IOException skips the put and
            // propagates to the caller.
            cachingStorage.put(urlToFetch, response);
            Log.d(TAG, "url was added to cache: " + urlToFetch);
        }
        return response;
    }


    public HttpRequestSender<T> getDelegate() {
        return delegate;
    }
}
