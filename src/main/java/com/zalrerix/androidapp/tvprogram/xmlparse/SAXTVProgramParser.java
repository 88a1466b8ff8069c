/*
 * Reads the TV program XML file at the given path with a SAX parser and a ProgramHandler. It
 * returns the collected programs of one channel, or of all channels when the channel is null.
 */
package com.zalrerix.androidapp.tvprogram.xmlparse;

import android.content.res.Resources;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Program;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SAXTVProgramParser {
	private static final String TAG = LogUtils.getLogTag(SAXTVProgramParser.class);

	private String fileName;
	private Resources resources;

	public SAXTVProgramParser(String file, Resources resources){
		fileName = file;
		this.resources = resources;
	}

	public List<Program> parse(String chanel) {
		// Stays null when parser setup, XML parsing or file reading fails, so callers receive null
		// rather than an empty list.
		List<Program> messages = null;

		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = parserFactory.newSAXParser();
			// A new handler for each call, so no parse state carries over between calls.
			ProgramHandler handler = new ProgramHandler(resources, chanel);

			File xmlFile = new File(fileName);
			parser.parse(xmlFile, handler);
			messages = handler.getMessages();
		}
		catch (ParserConfigurationException e) {
			Log.e(TAG, e.toString(), e);
		}
		catch (SAXException e) {
			Log.e(TAG, e.toString(), e);
		}
		catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		}

		return messages;

	}

	public List<Program> parse() {
		// With a null channel, ProgramHandler turns off channel filtering and keeps the programs
		// of every channel.
		return parse(null);
	}

}
