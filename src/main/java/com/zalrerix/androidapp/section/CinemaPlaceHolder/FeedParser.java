package com.zalrerix.androidapp.section.CinemaPlaceHolder;

import java.io.File;
import java.util.List;

/**
 *
 * Defines what a feed parser should provide as service, so
 * different kinds of feed parsers can be plugged in and
 * used by the client.
 *
 */
public interface FeedParser {


    /**
     *
     * Parses the given raw feed file.
     *
     * @param rawData the downloaded feed file
     * @return the parsed cinemas
     */
    List<CinemaModel> parse(File rawData);

    /**
     *
     * Parses a feed that has been set elsewhere on the parser.
     *
     * @return the parsed cinemas
     */
    List<CinemaModel> parse();
}
