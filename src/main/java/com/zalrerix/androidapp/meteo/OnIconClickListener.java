/*
 * Click listener that forwards every click on its view to a custom menu listener, as a menu item
 * click for the city it was built with.
 */
package com.zalrerix.androidapp.meteo;

import android.view.View;

import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;

public class OnIconClickListener implements View.OnClickListener {
	private CustomMenuOnItemClickListener itemClickListener;
	private String cityName;

	public OnIconClickListener(CustomMenuOnItemClickListener listener,
			String city) {
		this.itemClickListener = listener;
		this.cityName = city;

	}

	@Override
	public void onClick(View v) {
		itemClickListener.onCustomMenuItemClick(cityName);
	}

}
