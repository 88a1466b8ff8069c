/*
 * Fetches a URL with a plain HTTP GET through the Apache HttpClient and returns whatever the given
 * ResponseProcessor builds from the raw response. Each download call makes its own client and
 * shuts its connection manager down in a finally block, so no connection outlives a call. Anything
 * the processor needs from the response body must therefore be read inside processResponse.
 * onStart and onStop do nothing here, and T is simply the processor's result type.
 */
package com.zalrerix.androidapp.backend.net.service;

import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.resp.ResponseProcessor;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultHttpRequestSender<T> implements HttpRequestSender<T> {
    public static final String RESPONSE_ENCODING = "UTF-8";

    private static final String TAG = LogUtils.getLogTag(DefaultHttpRequestSender.class);

    private static final String AUTHORIZATION_HEADER = "Authorization";

    protected String authorization;

    private static final String ACCEPT_HEADER = "Accept";

    private static final String ACCEPT_HEADER_VALUE = "application/json";

    /**
     * Leaves authorization null.
     */
    public DefaultHttpRequestSender() {
        this(null);
    }

    public DefaultHttpRequestSender(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public T download(String urlToFetch, ResponseProcessor<T> responseProcessor) throws IOException {
        // A fresh client per call; the finally block below shuts it down whether the request or
        // the processor succeeds or throws.
        HttpClient client = new DefaultHttpClient();
        try {
            // Start time feeds only the duration in the debug log.
            long startTime = System.currentTimeMillis();
            Log.d(TAG, "Starting download of URL=" + urlToFetch);
            HttpGet httpGet = new HttpGet(urlToFetch);
            if(authorization != null) {
            }

            // A network failure throws IOException out of download after cleanup; a non-2xx status
            // does not throw and reaches the processor.
            HttpResponse httpResponse = client.execute(httpGet);
            Log.d(TAG, "\tFinished download of URL = " + urlToFetch + " in "
                    + (System.currentTimeMillis() - startTime) + "ms");
            // Runs while the connection is still open, before the finally shutdown.
            return responseProcessor.processResponse(urlToFetch, httpResponse);
        } finally {
            if (client != null) {
                final ClientConnectionManager connectionManager = client.getConnectionManager();
                if (connectionManager != null)
                    connectionManager.shutdown();
            }
        }
    }

}
