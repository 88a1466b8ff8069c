/*
 * Integer identifiers for the actuality, sport and entertainment sections, package-private to
 * article detail.
 */
package com.zalrerix.androidapp.articleDetail;

class ArticleDetailConstants {

    public static final int ACTUALITY_SECTION_ID = 0;
    public static final int SPORT_SECTION_ID = 1;
    public static final int ENTERTAINMENT_SECTION_ID = 3;
}
