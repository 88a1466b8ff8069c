/*
 * Pairs a request key with a serializable value; the facade puts each option into the Intent
 * extras under that key's string.
 */
package com.zalrerix.androidapp.backend.net.model;

import java.io.Serializable;

public class RequestOption<T extends Serializable> {
    private Request request;
    private T value;

    public RequestOption(Request request, T value) {
        this.request = request;
        this.value = value;

    }

    public Request getRequest() {
        return request;
    }

    public T getValue() {
        return value;
    }
}
