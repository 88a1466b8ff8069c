/*
 * Static lookup table from five-character forecast codes to drawable resource ids for the forecast
 * pictograms. The static block fills it once, when the class loads. Many codes share one sprite:
 * 67 codes map to 23 drawables. A code that is not listed gives null from get, so callers must
 * handle a missing picture. All keys are distinct, so no put replaces an earlier one.
 */
package com.zalrerix.androidapp.meteo;

import com.zalrerix.androidapp.R;

import java.util.HashMap;
import java.util.Map;

public class PicturesMapContainer {
	/**
	 * Package-private, mutable HashMap with no synchronization; it is safe to read only because
	 * nothing here writes to it after class initialization. Adding a code means adding a put
	 * below, and reusing an existing key would overwrite its earlier drawable without warning,
	 * since HashMap.put replaces the old value.
	 */
	static final Map<String, Integer> codeToPictureMap = new HashMap<String, Integer>();

	static {
		// Codes are grouped by the sprite they share; each blank-line block targets one drawable.
		codeToPictureMap.put("c0049", R.drawable.forecast_picto_sprite_1);
		codeToPictureMap.put("c0090", R.drawable.forecast_picto_sprite_1);

		codeToPictureMap.put("x7039", R.drawable.forecast_picto_sprite_2);
		codeToPictureMap.put("x7060", R.drawable.forecast_picto_sprite_2);

		// Seven codes share sprite 3, one of the largest groups.
		codeToPictureMap.put("n0000", R.drawable.forecast_picto_sprite_3);
		codeToPictureMap.put("p0019", R.drawable.forecast_picto_sprite_3);
		codeToPictureMap.put("p0049", R.drawable.forecast_picto_sprite_3);
		codeToPictureMap.put("p0074", R.drawable.forecast_picto_sprite_3);
		codeToPictureMap.put("p0039", R.drawable.forecast_picto_sprite_3);
		codeToPictureMap.put("p0029", R.drawable.forecast_picto_sprite_3);
		codeToPictureMap.put("p0064", R.drawable.forecast_picto_sprite_3);

		codeToPictureMap.put("p0000", R.drawable.forecast_picto_sprite_4);
		codeToPictureMap.put("p0003", R.drawable.forecast_picto_sprite_4);

		codeToPictureMap.put("p0020", R.drawable.forecast_picto_sprite_5);
		codeToPictureMap.put("p0050", R.drawable.forecast_picto_sprite_5);
		codeToPictureMap.put("p0060", R.drawable.forecast_picto_sprite_5);

		codeToPictureMap.put("p0010", R.drawable.forecast_picto_sprite_6);
		codeToPictureMap.put("p0070", R.drawable.forecast_picto_sprite_6);
		codeToPictureMap.put("p0030", R.drawable.forecast_picto_sprite_6);
		codeToPictureMap.put("p0040", R.drawable.forecast_picto_sprite_6);

		codeToPictureMap.put("p0008", R.drawable.forecast_picto_sprite_7);
		codeToPictureMap.put("p0083", R.drawable.forecast_picto_sprite_7);

		codeToPictureMap.put("x7089", R.drawable.forecast_picto_sprite_8);
		codeToPictureMap.put("p0089", R.drawable.forecast_picto_sprite_8);

		codeToPictureMap.put("p0080", R.drawable.forecast_picto_sprite_9);
		codeToPictureMap.put("p0085", R.drawable.forecast_picto_sprite_9);

		codeToPictureMap.put("x7960", R.drawable.forecast_picto_sprite_10);
		codeToPictureMap.put("x7969", R.drawable.forecast_picto_sprite_10);

		codeToPictureMap.put("p0079", R.drawable.forecast_picto_sprite_11);
		codeToPictureMap.put("p0069", R.drawable.forecast_picto_sprite_11);

		// Single-code group: only this code maps to sprite 12.
		codeToPictureMap.put("c0060", R.drawable.forecast_picto_sprite_12);

		codeToPictureMap.put("c0064", R.drawable.forecast_picto_sprite_13);
		codeToPictureMap.put("c0069", R.drawable.forecast_picto_sprite_13);

		codeToPictureMap.put("c0070", R.drawable.forecast_picto_sprite_14);
		codeToPictureMap.put("c0080", R.drawable.forecast_picto_sprite_14);

		codeToPictureMap.put("p0090", R.drawable.forecast_picto_sprite_15);
		codeToPictureMap.put("p0009", R.drawable.forecast_picto_sprite_15);

		codeToPictureMap.put("c0043", R.drawable.forecast_picto_sprite_16);
		codeToPictureMap.put("c0045", R.drawable.forecast_picto_sprite_16);

		codeToPictureMap.put("c0025", R.drawable.forecast_picto_sprite_17);
		codeToPictureMap.put("c0030", R.drawable.forecast_picto_sprite_17);
		codeToPictureMap.put("c0039", R.drawable.forecast_picto_sprite_17);

		codeToPictureMap.put("c0023", R.drawable.forecast_picto_sprite_18);
		codeToPictureMap.put("c0010", R.drawable.forecast_picto_sprite_18);

		codeToPictureMap.put("c0000", R.drawable.forecast_picto_sprite_19);

		codeToPictureMap.put("c0061", R.drawable.forecast_picto_sprite_20);
		codeToPictureMap.put("c0053", R.drawable.forecast_picto_sprite_20);
		codeToPictureMap.put("c0050", R.drawable.forecast_picto_sprite_20);

		// The largest group: ten codes, with both c and x prefixes, share sprite 21.
		codeToPictureMap.put("x4969", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("x3969", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("x3960", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("x8960", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("c0089", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("c0079", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("x8969", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("c0019", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("x4960", R.drawable.forecast_picto_sprite_21);
		codeToPictureMap.put("c0029", R.drawable.forecast_picto_sprite_21);

		// Eight codes, all with the x prefix, share sprite 22.
		codeToPictureMap.put("x8039", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x8030", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x3050", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x3060", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x3064", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x3070", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x3090", R.drawable.forecast_picto_sprite_22);
		codeToPictureMap.put("x3089", R.drawable.forecast_picto_sprite_22);		

		// Last entry; sprite 23 is used by this one code only.
		codeToPictureMap.put("x8080", R.drawable.forecast_picto_sprite_23);

	}

}
