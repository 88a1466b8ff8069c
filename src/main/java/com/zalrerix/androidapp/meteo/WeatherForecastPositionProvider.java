/*
 * Places a weather icon on a map image by turning latitude and longitude strings into pixel
 * offsets. The map's corner coordinates come from string resources, and coordinates must match a
 * signed two-digit degrees:minutes:seconds pattern. Only degrees and minutes are used. Pixel
 * scales come from the map view's current width and height, so the map must already be laid out.
 * setViewParameters then positions the icon with RelativeLayout margins measured from the map's
 * top left.
 */
package com.zalrerix.androidapp.meteo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherForecastPositionProvider {

	private static final int MINUTES_TO_DECIMAL_DEGRE_DEVIDER = 60;
	private static final String TAG = LogUtils.getLogTag(WeatherForecastPositionProvider.class);

	public static void setCoordinatsForWeatherIcon(Context context,
			ImageView iconView, Drawable icon, String iconLatitudeString,
			String iconLongtitudeString, ImageView map) {
		// topleft
		float mapTopLeftLatitude = Float.parseFloat(context
				.getString(R.string.meteo_map_top_left_latitud));
		float mapTopLeftLongtitude = Float.parseFloat(context
				.getString(R.string.meteo_map_top_left_longtitude));
		// bottomright
		float mapBottomRightLatitude = Float.parseFloat(context
				.getString(R.string.meteo_map_bottom_right_latitud));
		float mapBottomRightLongtitude = Float.parseFloat(context
				.getString(R.string.meteo_map_bottom_right_longtitude));

		// Width grows eastward from the left edge; height is the top latitude minus the bottom
		// latitude.
		float mapWidthDegrees = mapBottomRightLongtitude - mapTopLeftLongtitude;
		float mapHeightDegrees = mapTopLeftLatitude - mapBottomRightLatitude;

		Pattern coordinatePattern = Pattern
				.compile("[-]{0,1}\\d{2}:\\d{2}:\\d{2}");
		Matcher matcherLatitude = coordinatePattern
				.matcher(iconLatitudeString);
		Matcher matcherLongtitude = coordinatePattern
				.matcher(iconLongtitudeString);

		if (matcherLatitude.matches() && matcherLongtitude.matches()) {
			String[] separatedDegMinSec = iconLatitudeString.split(context
					.getString(R.string.meteo_coordinate_splitter));
			// Only degrees and minutes count; seconds are ignored. Example: "45:30:00" gives 45 +
			// 30/60 = 45.5, and minutes push a negative value away from zero, as for longitude.
			float iconLatitudeFloat = (Float.parseFloat(separatedDegMinSec[0])
					+ (iconLatitudeString.startsWith("-") ? -1 : 1)
					* Float.parseFloat(separatedDegMinSec[1]) / MINUTES_TO_DECIMAL_DEGRE_DEVIDER);

			separatedDegMinSec = iconLongtitudeString.split(context
					.getString(R.string.meteo_coordinate_splitter));
			// Same sign rule as latitude, written out: "-05:30:00" gives -5 - 0.5 = -5.5, and
			// "05:30:00" gives 5.5.
			float iconLongtitudeFloat = Float
					.parseFloat(separatedDegMinSec[0]);
			if (iconLongtitudeString.startsWith("-")) {
				iconLongtitudeFloat -= Float.parseFloat(separatedDegMinSec[1])
						/ MINUTES_TO_DECIMAL_DEGRE_DEVIDER;
			} else {
				iconLongtitudeFloat += Float.parseFloat(separatedDegMinSec[1])
						/ MINUTES_TO_DECIMAL_DEGRE_DEVIDER;
			}

			// Horizontal distance from the map's left edge, taken as an absolute value.
			float iconLongtitudeABSDegree = Math.abs(mapTopLeftLongtitude
					- iconLongtitudeFloat);
			// Example: a map 10 degrees wide shown 500 px wide gives 0.02 degrees per pixel, so an
			// icon 2 degrees east of the left edge lands 100 px in.
			float xMapDegreesPerPixel = mapWidthDegrees / map.getWidth();
			float yMapDegreesPerPixel = mapHeightDegrees / map.getHeight();
			// Latitude pixels are counted upward from the bottom edge; setViewParameters turns
			// this into a top margin.
			int iconLatitudePixels = (int) ((iconLatitudeFloat - mapBottomRightLatitude) / yMapDegreesPerPixel);
			int iconLongtitudePixels = (int) (iconLongtitudeABSDegree / xMapDegreesPerPixel);
			setViewParameters(iconView, icon, map, iconLatitudePixels,
					iconLongtitudePixels);
		} else {
			Log.e(TAG, "Wrong coordinates to put icons on map");
		}

	}

	private static void setViewParameters(ImageView iconView,
			Drawable icon, ImageView map, int iconLatitudePixels,
			int iconLongtitudePixels) {
		// The icon view is fixed at 60 by 60 pixels whatever the drawable's size.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				60, 60);
		// Shifts the icon left and up by a third of its intrinsic size. Example: map height 400,
		// latitude pixels 100 and icon height 60 give a top margin of 400 - 100 - 20 = 280.
		layoutParams.setMargins(iconLongtitudePixels
				- icon.getIntrinsicWidth() / 3, map.getHeight()
				- iconLatitudePixels - icon.getIntrinsicHeight() / 3, 0, 0);
		iconView.setLayoutParams(layoutParams);
		iconView.setImageDrawable(icon);
		iconView.setVisibility(View.VISIBLE);
	}

}
