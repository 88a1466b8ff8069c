/*
 * Reads an HTTP response body fully into memory and returns it as UTF-8 text; unlike the binary
 * processor, it does not check the status code.
 */
package com.zalrerix.androidapp.backend.net.resp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class TextResponseProcessor implements ResponseProcessor<String> {

    @Override
    public String processResponse(String url, HttpResponse response) throws IOException {

        HttpEntity responseEntity = response.getEntity();
        try {

            ByteArrayOutputStream outputStream;
            int length = (int) responseEntity.getContentLength();
            // The content length is negative, for example -1, when it is unknown, so the buffer is
            // presized only for a known positive length.
            if (length > 0) {
                outputStream = new ByteArrayOutputStream(length);
            } else {
                outputStream = new ByteArrayOutputStream();
            }
            responseEntity.writeTo(outputStream);

            return outputStream.toString("UTF-8");

        } finally {
            responseEntity.consumeContent();
        }
    }
}
