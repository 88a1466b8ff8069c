/*
 * Runnable that downloads a weather forecast feed on its own thread, rewrites one database table
 * with the parsed forecasts, and then asks the activity to show the weather for one city. run sets
 * up a Looper, sends a network request that ignores the cache, and blocks in Looper.loop. The
 * inner callback's parseMessage parses the downloaded file and saves the rows through
 * WeatherForecastDAO under the shared lock. onSuccess then posts showWeatherInfo to the UI thread.
 * onSuccess, onFailure and onNoNetwork each quit the looper, which lets run return.
 */
package com.zalrerix.androidapp.meteo;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.meteo.parse.WeatherForecastParser;
import com.zalrerix.androidapp.model.WeatherForecast;

import java.util.List;

public class MeteoDataBaseUpdater implements Runnable {
	private static final String TAG = LogUtils.getLogTag(MeteoDataBaseUpdater.class);
	/**
	 * Lock handed to WeatherForecastDAO, so this table rewrite is serialized with any other update
	 * that uses the same object.
	 */
	private final Object syncObject;
	private MeteoActivity activity;
	private String url;
	/**
	 * Set in run before the request is sent; the three ending callbacks call quit on it.
	 */
	private Looper myLooper;
	private String tableName;
	private final String cityName;

	public MeteoDataBaseUpdater(MeteoActivity activity,
			String url, String tableName, String city, Object syncObject) {
		this.activity = activity;
		this.url = url;
		this.tableName = tableName;
		this.cityName = city;
		this.syncObject = syncObject;
	}

	@Override
	public void run() {
		// Gives this worker thread a message queue; Looper.loop below cannot run without it.
		Looper.prepare();
		NetworkServiceFacade networkService = new NetworkServiceFacade(activity);
		RequestOption<Boolean> requestOption = new RequestOption<Boolean>(Request.IGNORE_CACHE, true);
		GetMeteoModelsNetworkServiceCallback callback = new GetMeteoModelsNetworkServiceCallback(activity);
		// Captured before the request so the looper exists for the callbacks to quit.
		myLooper = Looper.myLooper();
		networkService.getWeatherForecastItems(url, callback, requestOption);
		// Blocks this thread until myLooper.quit() is called, as onSuccess, onFailure and
		// onNoNetwork do.
		Looper.loop();

	}

	private class GetMeteoModelsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<WeatherForecast>> {


		public GetMeteoModelsNetworkServiceCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(List<WeatherForecast> response) {
			// Same order that MeteoDatabaseCursorProvider.getCursor reads: city at 0, url at 1,
			// table at 2.
			final String[] params = new String[] { cityName, url, tableName };
			// If the activity is gone or finishing, only the UI update is skipped; the looper is
			// still quit below.
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.showWeatherInfo(params);

					}
				});
			}
			myLooper.quit();

		}

		@Override
		public void onFailure(Exception exception) {
			super.onFailure(exception);
			myLooper.quit();
		}

		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			myLooper.quit();
		}

		@Override
		public List<WeatherForecast> parseMessage(Message msg) {
			// A null response means there is nothing to parse, so nothing is written and null is
			// returned.
			String fileName = getResponse(msg);
			if (fileName == null) {
				return null;
			}

			WeatherForecastParser weatherForecastParser = new WeatherForecastParser(activity.getResources());
			List<WeatherForecast> list = weatherForecastParser.parse(fileName);
			// Rows are replaced only when parsing gives a list; a null parse leaves the old table
			// untouched.
			if (list != null) {
				WeatherForecastDAO weatherForecastDAO = new WeatherForecastDAO(activity, syncObject);
				weatherForecastDAO.update(tableName, list);
				return list;
			}
			return null;

		}

	}

}
