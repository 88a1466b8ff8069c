/*
 * Produces the player page HTML by filling the asset template with player width, height and embed
 * code.
 */
package com.zalrerix.androidapp.video;

import android.content.Context;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.utils.AssetsProvider;

public class PlayerCodeProvider {

	private static final String TAG = LogUtils.getLogTag(PlayerCodeProvider.class);
	private static final String TEMPLATE_FILE_NAME = "video.html";
	Context context;

	public PlayerCodeProvider(Context context) {
		this.context = context;
	}

	public String getHtmlCode(String width, String height, String embedCode) {
		String template = new AssetsProvider(context).getAsString(TEMPLATE_FILE_NAME);
	
		// The values fill the template's placeholders in order: width, height, then embed code. A
		// literal percent sign in the template must be written as %% or formatting throws.
		return String.format(template, width, height, embedCode);

	}

}
