/*
 * Verbs that JSONRequest.start() can send; the constant's name() becomes the request line's
 * method.
 */
package com.dranelor.base.http;

/**
 * HTTP method a JSONRequest is sent with; the constant's name is the method name.
 */
public enum RequestType {
	POST
}
