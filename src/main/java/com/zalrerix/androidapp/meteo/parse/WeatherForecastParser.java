/*
 * Parses a weather XML file at a given path into WeatherForecast objects, using MeteoHandler as
 * the SAX handler. It first tries to turn off external entity resolution on the factory, then
 * parses the file.
 */
package com.zalrerix.androidapp.meteo.parse;

import android.content.res.Resources;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.WeatherForecast;

import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WeatherForecastParser {

	private static final String TAG = LogUtils.getLogTag(WeatherForecastParser.class);

	Resources resources;

	public WeatherForecastParser(Resources res) {
		super();
		this.resources = res;
	}

	/**
	 * Returns the handler's list, which is empty if no main item matched, or null if creating the
	 * parser or parsing throws.
	 */
	public List<WeatherForecast> parse(String fileWithParseData) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities from the parsed file
		try {
			// If either feature is rejected, the warning is logged and parsing goes ahead anyway.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			Log.w(TAG, "Cannot disable external entities", e);
		}
		SAXParser parser;
		List<WeatherForecast> messages = null;
		try {
			parser = factory.newSAXParser();
			MeteoHandler handler = new MeteoHandler(resources);
			File f = new File(fileWithParseData);
			parser.parse(f, handler);
			// Reached only when the parse finishes without an exception, so a partial result is
			// never returned.
			messages = handler.getMessages();
		} catch (Exception e) {
			Log.e(TAG,"Parse error", e);
		}
		return messages;
	}

}
