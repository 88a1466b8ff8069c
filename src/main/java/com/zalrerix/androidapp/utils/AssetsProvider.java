/*
 * Loads an asset file fully into memory and decodes it as UTF-8 text. Any read error is logged and
 * gives null, so callers need only a null check.
 */
package com.zalrerix.androidapp.utils;

import android.content.Context;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files of the application's assets folder.
 */
public class AssetsProvider {

	private static final String TAG = LogUtils.getLogTag(AssetsProvider.class);

	private static final int BUFFER_SIZE = 4096;

	private final Context context;

	public AssetsProvider(Context context) {
		this.context = context;
	}

	/**
	 * @param assetFileName
	 *            path of the file inside the assets folder
	 * @return the whole file as UTF-8 text, or null when it cannot be read
	 */
	public String getAsString(String assetFileName) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assetFileName);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buff = new byte[BUFFER_SIZE];
			int cnt;
			// read returns -1 at end of stream, and each pass copies only the cnt bytes that were
			// filled. For example, a 5000-byte file may be copied as 4096 bytes and then 904.
			while ((cnt = inputStream.read(buff)) != -1) {
				byteArrayOutputStream.write(buff, 0, cnt);
			}
			// Decoding runs once on the complete bytes, so a multi-byte character split across two
			// reads is still decoded whole.
			return byteArrayOutputStream.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Unable to read asset: " + assetFileName, e);
			return null;
		} finally {
			// open can throw before the assignment, which leaves inputStream null. A failure on
			// close is only logged, so it cannot replace the result already chosen.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.w(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
