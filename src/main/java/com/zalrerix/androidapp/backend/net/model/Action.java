/*
 * Names the operations a request can ask the service for. doAction reads the URL and cache flags
 * from the request extras and fetches the URL into a file. It then writes the file's absolute path
 * and the URL into the reply message's data.
 */
package com.zalrerix.androidapp.backend.net.model;

import android.os.Bundle;
import android.os.Message;

import com.zalrerix.androidapp.backend.cache.CachedRequestSender;
import com.zalrerix.androidapp.backend.net.resp.BinaryResponseProcessor;

import java.io.File;
import java.io.IOException;

public enum Action {
	GET_TEXT, GET_BINARY, CANCEL_PENDING_REQUESTS;

	public void doAction(CachedRequestSender<File> downloader,
			BinaryResponseProcessor responseProcessor, Bundle extras, Message responseMessage) throws IOException {
		String urlToFetch = extras.getString(Request.URL.getKey());
		// A missing flag reads as false, so the cache is used unless the request asked to skip it.
		boolean ignoreCache = extras.getBoolean(Request.IGNORE_CACHE.getKey());
		boolean useCacheOnNoNetwork = extras.getBoolean(Request.USE_CACHE_ON_NO_NETWORK.getKey());

        File response = fetchUrl(downloader, urlToFetch, responseProcessor, ignoreCache, useCacheOnNoNetwork);

        responseMessage.getData().putString(Response.RESPONSE, response.getAbsolutePath());
        responseMessage.getData().putSerializable(Response.REQUESTED_URL, urlToFetch);
	}

	private File fetchUrl(CachedRequestSender<File> downloader, String urlToFetch,
						  BinaryResponseProcessor responseProcessor, boolean ignoreCache,
						  boolean useCacheOnNoNetwork)
			throws IOException {
		File response;
		// Skipping the cache means calling the wrapped downloader directly instead of the caching
		// sender.
		if (ignoreCache) {
			response = downloader.getDelegate().download(urlToFetch, responseProcessor);
		} else {
			response = downloader.download(urlToFetch, responseProcessor);
		}
		return response;
	}


}
