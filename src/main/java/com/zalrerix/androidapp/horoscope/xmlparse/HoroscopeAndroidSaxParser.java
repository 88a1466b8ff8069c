/*
 * Reads an XML file from a path into HoroscopePrediction objects using Android's element-listener
 * SAX API on a CONTENT root. The HEADLINE and ABSTRACT text callbacks write into one shared
 * scratch object. The end of each CONTENTITEM appends a copy of that object to the result list.
 */
package com.zalrerix.androidapp.horoscope.xmlparse;

import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.zalrerix.androidapp.model.HoroscopePrediction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HoroscopeAndroidSaxParser {

	Resources resources;

	public HoroscopeAndroidSaxParser(Resources resources) {
		this.resources = resources;
	}

	public List<HoroscopePrediction> parse(String fileName) {

		// Reused for every item, so a field missing from one item keeps the previous item's value.
		final HoroscopePrediction currentMessage = new HoroscopePrediction();

		RootElement root = new RootElement("CONTENT");
		final List<HoroscopePrediction> messages = new ArrayList<HoroscopePrediction>();

		Element item = root.getChild("CONTENTITEM");
		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The shared instance is overwritten by the next item, so adding it directly would
				// make every entry the same object.
				messages.add(currentMessage.copy());
			}
		});

		item.getChild("HEADLINE").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				currentMessage.setHoroscopeSign(body);
			}
		});
		item.getChild("ABSTRACT").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				currentMessage.setHoroscopeText(body);
			}
		});

		try (InputStream is = new FileInputStream(new File(fileName))) {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any I/O or parse failure, including a missing file, is rethrown unchecked with the
			// original as its cause.
			throw new RuntimeException(e);
		}
		return messages;
	}
}
