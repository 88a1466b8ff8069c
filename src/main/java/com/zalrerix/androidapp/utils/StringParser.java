package com.zalrerix.androidapp.utils;

import android.content.Context;

import com.zalrerix.androidapp.R;

public class StringParser {

	public static String substitutePhotoSize(Context context,
			String original_Photo_IMAGE, String returnedValueOfRecource_SIZE) {
		return replaceSequence(original_Photo_IMAGE,
				context.getString(R.string.photo_url_sequence_to_replace),
				returnedValueOfRecource_SIZE);
	}

	public static String replaceSequence(
			String original_Photo_IMAGE_OR_SOURCE,
			String sequenceToReplace, String sequenceToPut) {
		return original_Photo_IMAGE_OR_SOURCE.replace(sequenceToReplace,
				sequenceToPut);
	}
}
