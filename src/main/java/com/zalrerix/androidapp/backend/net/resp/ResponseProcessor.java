/*
 * Turns an HTTP response for a URL into a result of type T.
 */
package com.zalrerix.androidapp.backend.net.resp;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface ResponseProcessor<T> {

    public T processResponse(String url, HttpResponse httpResponse) throws IOException;

}
