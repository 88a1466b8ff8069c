package com.zalrerix.androidapp.section;

/**
 * Helper class for section constants. */
public class SectionConstants {
    /** Article url in section. */
    public static final String ARTICLE_URL = "article_url";
    /** URL of current section. */
    public static final String SECTION_URL = "section_url";
    /**
     * Constant meaning whether to show description of section
     * (contains title and image) or not.
     */
    public static final String SHOW_COVERTURE = "showCoverture";
}
