/*
 * Turns an RSS feed into CinemaModel objects, either from a local file or from feedUrl over the
 * network. Both parse methods build a fresh SAX parser and RssHandler on every call, so one
 * SaxFeedParser can parse any number of times. The handler buffers each element's text. It fills
 * the current model when a link or description closes inside an item, and appends the model when
 * the item closes.
 */
package com.zalrerix.androidapp.section.CinemaPlaceHolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS feed parser built on SAX. Each item gives one CinemaModel, with the item link as url and
 * the item description as description (which also gives the image url).
 */
public class SaxFeedParser implements FeedParser {

    private static final String ITEM = "item";
    private static final String LINK = "link";
    private static final String DESCRIPTION = "description";

    private final String feedUrl;

    public SaxFeedParser(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * Parses the downloaded feed file. Any I/O or parse failure is rethrown unchecked.
     */
    @Override
    public List<CinemaModel> parse(File rawData) {
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            RssHandler handler = new RssHandler();
            parser.parse(rawData, handler);
            return handler.getCinemas();
        } catch (Exception e) {
            // Wrapping keeps the FeedParser signature free of checked exceptions. Callers catch
            // RuntimeException and read getCause for the real failure.
            throw new RuntimeException(e);
        }
    }

    /**
     * Downloads and parses the feed at the url given to the constructor. Any I/O or parse
     * failure is rethrown unchecked.
     */
    @Override
    public List<CinemaModel> parse() {
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            RssHandler handler = new RssHandler();
            // This opens a network connection, so on Android it must run off the main thread.
            InputStream inputStream = new URL(feedUrl).openConnection().getInputStream();
            try {
                parser.parse(inputStream, handler);
            } finally {
                // Closing in finally releases the stream even when parsing throws.
                inputStream.close();
            }
            return handler.getCinemas();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the items of the feed. Links and descriptions outside an item (those of the
     * channel) are ignored.
     */
    private static class RssHandler extends DefaultHandler {

        /**
         * Filled in document order; it stays empty when the feed has no item element.
         */
        private final List<CinemaModel> cinemas = new ArrayList<CinemaModel>();
        private final StringBuilder builder = new StringBuilder();
        /**
         * Non-null only between an item's start and end tags, which is how channel-level links are
         * told apart.
         */
        private CinemaModel currentCinema;

        public List<CinemaModel> getCinemas() {
            return cinemas;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            builder.append(ch, start, length);
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            // Text gathered before a child element opens is dropped here, so each field sees only
            // its own text.
            builder.setLength(0);
            if (localName.equalsIgnoreCase(ITEM)) {
                currentCinema = new CinemaModel();
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);
            if (currentCinema != null) {
                if (localName.equalsIgnoreCase(LINK)) {
                    // Only the link is trimmed, so line breaks around it cannot end up in the URL.
                    // The description keeps its text exactly as received.
                    currentCinema.setUrl(builder.toString().trim());
                } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
                    currentCinema.setDescription(builder.toString());
                } else if (localName.equalsIgnoreCase(ITEM)) {
                    cinemas.add(currentCinema);
                    currentCinema = null;
                }
            }
            // Also cleared after every end tag, so text between sibling elements never leaks into
            // the next field.
            builder.setLength(0);
        }
    }
}
