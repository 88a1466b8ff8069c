package com.zalrerix.androidapp.backend.net.model;

import android.os.Message;

/**
 * For an OK reply, parseMessage runs and then onSuccess receives its result. At most one of
 * onSuccess, onFailure and onNoNetwork runs per reply.
 */
public interface NetworkServiceCallback<T> {

	/**
	 * Read buffer size in bytes, used by getFileContent.
	 */
	static final int BUFFER_SIZE = 4096;

	/**
	 * Method is executed on UI thread, do not perform long operations on it.
	 *
	 * @param msg message from request thread
	 * @return loaded data
	 */
	public T parseMessage(Message msg);

	/**
	 * Method which is executed on UI thread before request. Do not
	 * perform here any long operations.
	 */
	public void onPreExecute();

	/**
	 * Method which is executed on UI thread after successful request fetch.
	 *
	 * @param response parsed response
	 */
	public void onSuccess(T response);

	/**
	 * Method which is executed on UI thread after unsuccessful request fetch.
	 *
	 * @param exception cause of the failure
	 */
	public void onFailure(Exception exception);

	/**
	 * Method which is executed on UI thread when request wasn't performed due to none network
	 * connection.
	 */
	public void onNoNetwork();
}
