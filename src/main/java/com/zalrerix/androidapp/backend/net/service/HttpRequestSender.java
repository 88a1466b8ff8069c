/*
 * Fetches a URL and returns the ResponseProcessor's result, with onStart and onStop as hooks
 * around downloads.
 */
package com.zalrerix.androidapp.backend.net.service;

import com.zalrerix.androidapp.backend.net.resp.ResponseProcessor;

import java.io.IOException;

public interface HttpRequestSender<T> {

    void onStart();

    void onStop();

    public T download(String urlToFetch, ResponseProcessor<T> responseProcessor) throws IOException;
}
