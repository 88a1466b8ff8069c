/*
 * Runs a standard SAX parse of a file path and returns what a caller-supplied collector holds. The
 * events go to defaultHandler, while the results are read from handlerInterface.
 */
package com.zalrerix.androidapp.horoscope.xmlparse;

import android.content.res.Resources;

import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class SAXHoroscopeParser<T> {

	Resources						resources;
	HandlerInterface<T>				handlerInterface;
	DefaultHandler					defaultHandler;

	public SAXHoroscopeParser(Resources resources, HandlerInterface<T> handlerInterface, DefaultHandler defaultHandler) {
		this.resources = resources;
		this.handlerInterface = handlerInterface;
		this.defaultHandler = defaultHandler;
	}

	public List<T> parse(String fileName) {

		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			SAXParser parser = factory.newSAXParser();

			File file = new File(fileName);
			parser.parse(file, defaultHandler);

			// Results are read from handlerInterface, not from the parser, so it must be the
			// object that saw defaultHandler's events.
			return handlerInterface.getMessages();

		} catch (Exception e) {
			// Parser configuration, I/O and parse errors all surface as an unchecked exception
			// wrapping the cause.
			throw new RuntimeException(e);
		}
	}
}
