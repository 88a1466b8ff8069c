/*
 * Saves the body of a successful HTTP response into a file under a cache directory and returns
 * that file. Any status other than 200 is logged and thrown as an IOException before the body is
 * read. A caller therefore receives a file only for a 200 response.
 */
package com.zalrerix.androidapp.backend.net.resp;

import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.cache.FileCacheStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class BinaryResponseProcessor implements ResponseProcessor<File> {

    private static final String TAG = LogUtils.getLogTag(BinaryResponseProcessor.class);

    private static final int STATUS_OK = 200;
    private String cacheDir;

    /**
     * The directory is only stored and logged here; a file is created in it for each processed
     * response.
     */
    public BinaryResponseProcessor(String cacheDir) {
        this.cacheDir = cacheDir;
        Log.i(TAG,  "Cache dir: " + cacheDir);
    }

    @Override
    public File processResponse(String url, HttpResponse response) throws IOException {

        // A 404, for example, fails here, and so does a 204: only status 200 counts as success.
        if (response.getStatusLine().getStatusCode() != STATUS_OK) {
            String message = "Server returned invalid response:" + response.getStatusLine() + " for url: " + url;
            Log.w(TAG, message);
            throw new IOException(message);
        }

        HttpEntity responseEntity = response.getEntity();
        OutputStream outputStream = null;

        File cachedFile = null;
        try {
            cachedFile = FileCacheStorage.getCacheFile(cacheDir, url);
            // Opening the stream truncates any existing content of the file before the body is
            // written into it.
            outputStream = new FileOutputStream(cachedFile);
            responseEntity.writeTo(outputStream);

        } catch (IOException e) {
            // A download broken halfway leaves no partial file for the cache to serve.
            cachedFile.delete();
            throw e;
        } finally {
            // Runs even when the write throws, so the entity is always consumed; the file stream
            // is closed afterwards, even when consuming throws.
            try {
                responseEntity.consumeContent();
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        return cachedFile;
    }
}
