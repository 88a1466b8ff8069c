/*
 * Keys for the values the service's reply message carries in its data Bundle.
 */
package com.zalrerix.androidapp.backend.net.model;

public interface Response {
    String RESPONSE = "RESPONSE";
    String STATUS = "STATUS";
    String EXCEPTION = "EXCEPTION";
    String REQUESTED_URL = "REQUESTED_URL";
}
