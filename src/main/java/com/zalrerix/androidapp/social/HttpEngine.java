/*
 * Base engine that owns one Apache HttpClient from create until destroy and runs requests through
 * execute. When the log tag is loggable at the chosen level, execute logs the request line, the
 * POST body, the status line and the response body. Subclasses can change the tag and level by
 * overriding getLogTag and getLogLevel. create must come before execute, and a second create
 * without a destroy in between throws.
 */
package com.zalrerix.androidapp.social;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpEngine<S extends Session> implements Engine {
    /**
     * Logged before each request and each response to split them apart in the log.
     */
    private static final String SEPARATOR = "----------------------------------------";

    private HttpClient httpClient;

    /**
     * Override this method to provide custom log tag. By default
     * it's short class name.
     */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Override this method to perform low-level debugging of HTTP
     * protocol. By default, the verbose level is used.
     */
    protected int getLogLevel() {
        return Log.VERBOSE;
    }

    @Override
    public final boolean isCreated() {
        // The engine counts as created exactly while the client field is non-null.
        return httpClient != null;
    }

    @Override
    public final void create(Context context) {
        if (httpClient != null) throw new IllegalStateException();
        httpClient = new DefaultHttpClient();
    }

    @Override
    public final void destroy() {
        // Needs a prior create; the connection manager is shut down before the reference is
        // cleared, and isCreated then returns false.
        httpClient.getConnectionManager().shutdown();
        httpClient = null;
    }

    /**
     * Buffers the whole entity in memory, and consumeContent in the finally block releases the
     * entity even when writing it fails.
     */
    private static byte[] toByteArray(HttpEntity entity) throws IOException {
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            entity.writeTo(content);
            return content.toByteArray();
        } finally {
            entity.consumeContent();
        }
    }

    /**
     * Executes request and returns {@link HttpResponse}. This method does not perform
     * authentications or other magic, use {@link HttpRequestBuilder} to obtain
     * request for this method.
     *
     * @param request request to execute
     * @return response
     * @throws IOException if error occurs
     * @see HttpRequestBuilder
     */
    protected final HttpResponse execute(HttpUriRequest request) throws IOException {
        try {
            // --- debug request ---
            if (Log.isLoggable(getLogTag(), getLogLevel())) {
                Log.println(getLogLevel(), getLogTag(), SEPARATOR);
                Log.println(getLogLevel(), getLogTag(), request.getRequestLine().toString());
                if (request instanceof HttpPost) {
                    HttpPost httpPost = (HttpPost) request;
                    // Reading the POST entity consumes it, so it is replaced with a byte-array
                    // copy that can still be sent after logging.
                    byte[] content = toByteArray(httpPost.getEntity());
                    httpPost.setEntity(new ByteArrayEntity(content));
                    try {
                        // The bytes are decoded with the platform default charset, so non-text
                        // bodies may log as garbage.
                        Log.println(getLogLevel(), getLogTag(), new String(content));
                    } catch (Exception ex) {
                        Log.println(getLogLevel(), getLogTag(), "<cannot print content>");
                    }
                }
            }

            // --- execute request ---
            HttpResponse response = httpClient.execute(request);

            // --- debug response ---
            if (Log.isLoggable(getLogTag(), getLogLevel())) {
                Log.println(getLogLevel(), getLogTag(), SEPARATOR);
                Log.println(getLogLevel(), getLogTag(), response.getStatusLine().toString());
                // The response body is buffered and put back the same way, so callers can still
                // read it after it has been logged.
                byte[] content = toByteArray(response.getEntity());
                response.setEntity(new ByteArrayEntity(content));
                try {
                    Log.println(getLogLevel(), getLogTag(), new String(content));
                } catch (Exception ex) {
                    Log.println(getLogLevel(), getLogTag(), "<cannot print content>");
                }
            }

            return response;
        } catch (RuntimeException ex) {
            // Failures are logged with their stack trace only at the loggable level, then rethrown
            // unchanged.
            if (Log.isLoggable(getLogTag(), getLogLevel())) {
                Log.println(getLogLevel(), getLogTag(), Log.getStackTraceString(ex));
            }
            throw ex;
        } catch (IOException ex) {
            if (Log.isLoggable(getLogTag(), getLogLevel())) {
                Log.println(getLogLevel(), getLogTag(), Log.getStackTraceString(ex));
            }
            throw ex;
        }
    }
}
