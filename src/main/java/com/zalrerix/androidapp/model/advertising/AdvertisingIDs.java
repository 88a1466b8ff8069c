/*
 * Holds three ad identifiers as strings.
 */
package com.zalrerix.androidapp.model.advertising;

public class AdvertisingIDs {

    private String siteID;

    private String pageID;

    private String formatID;

    /**
     * Leaves all three IDs null until the setters are called.
     */
    public AdvertisingIDs() {
    }

    public AdvertisingIDs(String siteID, String pageID, String formatID) {
        this.siteID = siteID;
        this.pageID = pageID;
        this.formatID = formatID;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getFormatID() {
        return formatID;
    }

    public void setFormatID(String formatID) {
        this.formatID = formatID;
    }
}
