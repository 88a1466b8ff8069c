/*
 * Turns a SAX event stream of weather XML into a list of WeatherForecast objects, one for each
 * main item element. startDocument reads the element names to match from Android string resources,
 * then creates the empty result list and the text buffer. characters appends text into the shared
 * builder, and startElement and endElement both clear it, so each closing tag sees only the text
 * read since the last tag. endElement copies that text into the current forecast's fields, and the
 * main item's closing tag appends the forecast to the list.
 */
package com.zalrerix.androidapp.meteo.parse;

import android.content.res.Resources;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.WeatherForecast;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MeteoHandler extends DefaultHandler {
	/**
	 * Null until startDocument runs, then a new list for each parsed document; getMessages returns
	 * this same list.
	 */
	private List<WeatherForecast> messages;
	/**
	 * Stays non-null after the first main item closes, so field elements that follow are written
	 * into that forecast until a new main item starts.
	 */
	private WeatherForecast currentMessage;
	private StringBuilder builder;
	/**
	 * Stay empty until startDocument fills them from resources; endElement compares element names
	 * to them, ignoring case.
	 */
	private String mainItemParseTAG = "",
			cityNameTAG = "",
			pictcherMatTAG = "",
			pictcherApmTAG = "",
			cloudnessMatTAG = "",
			cloudnessApmTAG = "",
			tempMatTAG = "",
			tempApmTAG = "",
			windMatTAG = "",
			windApmTAG = "",
			latitudeTAG = "",
			longtitudeTAG = "",
			cityName;
	Resources resources;
	public MeteoHandler(Resources res) {
		super();
		this.resources = res;
	}
	public List<WeatherForecast> getMessages(){
		return this.messages;
	}

	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		// SAX may split one text node into several calls, so chunks are appended rather than
		// assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.mainItemParseTAG = resources.getString(R.string.meteo_main_element_parse);
		this.cityNameTAG = resources.getString(R.string.meteo_city_name_element_parse);
		this.pictcherMatTAG = resources.getString(R.string.meteo_pictcher_mat_element_parse);
		this.pictcherApmTAG = resources.getString(R.string.meteo_pictcher_apm_element_parse);
		this.cloudnessMatTAG = resources.getString(R.string.meteo_cloudness_mat_element_parse);
		this.cloudnessApmTAG = resources.getString(R.string.meteo_cloudness_apm_element_parse);
		this.tempMatTAG = resources.getString(R.string.meteo_temp_mat_element_parse);
		this.tempApmTAG = resources.getString(R.string.meteo_temp_apm_element_parse);
		this.windMatTAG = resources.getString(R.string.meteo_wind_mat_element_parse);
		this.windApmTAG = resources.getString(R.string.meteo_wind_apm_element_parse);
		this.latitudeTAG = resources.getString(R.string.meteo_latitude_element_parse);
		this.longtitudeTAG = resources.getString(R.string.meteo_longtitude_element_parse);
		// A fresh list and buffer for each document, so a reused handler does not keep results
		// from an earlier parse.
		messages = new ArrayList<WeatherForecast>();
		builder = new StringBuilder();
	}

	@SuppressWarnings("static-access")
	@Override
	public void startElement(String uri, String localName, String name,
							 Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Text seen before a child element opens is dropped, so only leaf element text reaches
		// endElement.
		this.builder.setLength(0);
		if (localName.equalsIgnoreCase(this.mainItemParseTAG)) {
			this.currentMessage = new WeatherForecast();
			// Takes the first attribute by position, whatever its name; Attributes.getValue
			// returns null when there are no attributes, so the city name can be null.
			cityName = attributes.getValue(0);
			this.currentMessage.setCityName(cityName);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void endElement(String uri, String localName, String name)
		throws SAXException {
		super.endElement(uri, localName, name);
		// Field elements that close before any main item has opened are ignored.
		if (this.currentMessage != null){
			if (localName.equalsIgnoreCase(this.pictcherMatTAG)) {
				currentMessage.setPictcherMat(builder.toString());
			}else if (localName.equalsIgnoreCase(this.pictcherApmTAG)) {
				currentMessage.setPictcherApm(builder.toString());
			}else if (localName.equalsIgnoreCase(this.cloudnessMatTAG)) {
				currentMessage.setCloudnessMat(builder.toString());
			}else if (localName.equalsIgnoreCase(this.cloudnessApmTAG)) {
				currentMessage.setCloudnessApm(builder.toString());
			}else if (localName.equalsIgnoreCase(this.tempMatTAG)) {
				currentMessage.setTempMat(builder.toString());
			}else if (localName.equalsIgnoreCase(this.tempApmTAG)) {
				currentMessage.setTempApm(builder.toString());
			}else if (localName.equalsIgnoreCase(this.windMatTAG)) {
				currentMessage.setWindMat(builder.toString());
			}else if (localName.equalsIgnoreCase(this.windApmTAG)) {
				currentMessage.setWindApm(builder.toString());
			}else if (localName.equalsIgnoreCase(this.latitudeTAG)) {
				currentMessage.setLatitude(builder.toString());
			}else if (localName.equalsIgnoreCase(this.longtitudeTAG)) {
				currentMessage.setLongtitude(builder.toString());
			}else if (localName.equalsIgnoreCase(this.mainItemParseTAG)){
				// A forecast is added only when its main item element closes, after its fields
				// have been filled.
				messages.add(currentMessage);
			}
		}
		// Clears the buffer so text after a closing tag does not carry into the next element.
		builder.setLength(0);
	}
}
