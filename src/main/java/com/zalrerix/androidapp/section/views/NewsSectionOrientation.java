package com.zalrerix.androidapp.section.views;

/**
 * Orientation of the image and text inside a news section item.
 * <p/>
 */
public enum NewsSectionOrientation {
    /** Text beside the image. */
    HORIZONTAL,
    /** Text only, image hidden. */
    VERTICAL
}
