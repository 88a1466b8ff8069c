/*
 * SAX handler that collects horoscope predictions. The parser first calls startDocument, which
 * loads the three element names from resources and creates the list and the text buffer. Then
 * startElement, characters and endElement run for every node. Text buffered for an element goes to
 * the current prediction when a sign or text element closes. When the main element closes, the
 * prediction joins the list, which callers read through getMessages after parsing.
 */
package com.zalrerix.androidapp.horoscope.xmlparse;

import android.content.res.Resources;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.HoroscopePrediction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one HoroscopePrediction per main element. Element names come from
 * string resources and are matched case-insensitively against the local name only.
 */
public class HoroscopeHandler extends DefaultHandler implements HandlerInterface<HoroscopePrediction> {
	private List<HoroscopePrediction> messages;
	private HoroscopePrediction currentMessage;
	/**
	 * Emptied at every start and end tag, so it keeps only the text that directly precedes a
	 * closing tag.
	 */
	private StringBuilder builder;
	private String mainItemParseTAG = "",
			signNameTAG = "",
			textTAG = "";
	Resources resources;

	public HoroscopeHandler(Resources res) {
		super();
		this.resources = res;
	}

	/**
	 * Returns null until startDocument has run. The list holds only predictions whose main
	 * element has closed.
	 */
	@Override
	public List<HoroscopePrediction> getMessages() {
		return this.messages;
	}

	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		// SAX may deliver one text node in several chunks, so the chunks are appended rather than
		// replacing each other.
		builder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Element names are fetched per document, and startDocument must run before any element
		// event uses them.
		this.mainItemParseTAG = resources.getString(R.string.horoscope_main_element_parse);
		this.signNameTAG = resources.getString(R.string.horoscope_sign_name_element_parse);
		this.textTAG = resources.getString(R.string.horoscope_text_element_parse);
		messages = new ArrayList<HoroscopePrediction>();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
							 Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		this.builder.setLength(0);
		// Matching uses localName, which SAX fills only when namespace processing is on.
		if (localName.equalsIgnoreCase(this.mainItemParseTAG)) {
			// If a main element opens before the previous one has closed, the unfinished
			// prediction is replaced and never added.
			this.currentMessage = new HoroscopePrediction();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
		throws SAXException {
		super.endElement(uri, localName, name);
		// Field elements outside a main element are ignored.
		if (this.currentMessage != null) {
			if (localName.equalsIgnoreCase(this.signNameTAG)) {
				currentMessage.setHoroscopeSign(builder.toString());
			} else if (localName.equalsIgnoreCase(this.textTAG)) {
				currentMessage.setHoroscopeText(builder.toString());
			} else if (localName.equalsIgnoreCase(this.mainItemParseTAG)) {
				messages.add(currentMessage);
				// Reset to null, so only a new main element starts collecting again.
				currentMessage = null;
			}
		}
		builder.setLength(0);
	}
}
