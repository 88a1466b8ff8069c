/*
 * Replaces text in strings; a photo URL gets every occurrence of a marker defined in resources
 * replaced by the requested size.
 */
package com.zalrerix.androidapp.utils;

import android.content.Context;

import com.zalrerix.androidapp.R;

public class StringParser {

	public static String substitutePhotoSize(Context context,
			String photoUrl, String size) {
		return replaceSequence(photoUrl,
				context.getString(R.string.photo_url_sequence_to_replace),
				size);
	}

	public static String replaceSequence(
			String source,
			String sequenceToReplace, String sequenceToPut) {
		// String.replace matches the sequence literally, not as a regex, and replaces all
		// occurrences.
		return source.replace(sequenceToReplace,
				sequenceToPut);
	}
}
