/*
 * Base for result callbacks that leaves onPreExecute empty and gives subclasses two helpers: one
 * reads the response string carried in the message's data, and one reads a whole file as UTF-8
 * text.
 */
package com.zalrerix.androidapp.backend.net.callback;

import android.os.Message;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.model.NetworkServiceCallback;
import com.zalrerix.androidapp.backend.net.model.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class AbstractNetworkRequestCallback<T> implements
		NetworkServiceCallback<T> {

    private static final String TAG = LogUtils.getLogTag(AbstractNetworkRequestCallback.class);

    @Override
	public void onPreExecute() {
	}

	/**
	 * Copies the file into memory through a buffer of BUFFER_SIZE (4096) bytes and decodes it as
	 * UTF-8; a missing or unreadable file is logged and yields null instead of throwing.
	 */
	protected String getFileContent(String filePath) {
		File cacheFile = new File(filePath);
		InputStream inputStream = null;
		try {
			// Sized to the file's length up front so the buffer need not grow while copying.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
					(int) cacheFile.length());
			inputStream = new BufferedInputStream(
					new FileInputStream(filePath));
			byte[] buff = new byte[BUFFER_SIZE];
			int cnt;
			while ((cnt = inputStream.read(buff)) != -1) {
				byteArrayOutputStream.write(buff, 0, cnt);
			}

			return byteArrayOutputStream.toString("UTF-8");

		} catch (FileNotFoundException e) {
			Log.w(TAG, "Unable to find file: " + filePath, e);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "Unsupported encoding passed: UTF-8", e);
		} catch (IOException e) {
			Log.w(TAG,
					"Exception occured when reading file: " + e.getMessage(), e);
		} finally {
			// The stream is null when opening failed, so only an opened stream is closed; an error
			// on close is swallowed so it cannot replace the result.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return null;
	}

	protected String getResponse(Message msg) {
		return msg.getData().getString(Response.RESPONSE);
	}

}
