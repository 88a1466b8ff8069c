/*
 * A Gson-mapped, Serializable advertisement with a creative type, an image URL and
 * Android-specific settings, each bound to a JSON key.
 */
package com.zalrerix.androidapp.model.advertising;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Advertising implements Serializable {

    @SerializedName("creativetype")
    private String creativeType;

    /**
     * The JSON key "creativeurl" fills a field named for a portrait banner image URL.
     */
    @SerializedName("creativeurl")
    private String portraitBannerImageUrl;

    /**
     * Package-private but still filled by Gson, which maps fields regardless of access.
     */
    @SerializedName("android")
    AndroidAdvertisingContainer androidAdvertisingContainer;

    public String getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getPortraitBannerImageUrl() {
        return portraitBannerImageUrl;
    }

    public void setPortraitBannerImageUrl(String portraitBannerImageUrl) {
        this.portraitBannerImageUrl = portraitBannerImageUrl;
    }

    public AndroidAdvertisingContainer getAndroidAdvertisingContainer() {
        return androidAdvertisingContainer;
    }

    public void setAndroidAdvertisingContainer(AndroidAdvertisingContainer androidAdvertisingContainer) {
        this.androidAdvertisingContainer = androidAdvertisingContainer;
    }
}
