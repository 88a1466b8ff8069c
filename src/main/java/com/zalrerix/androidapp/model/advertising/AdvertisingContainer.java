/*
 * Wraps the advertisement read from the JSON key "ad".
 */
package com.zalrerix.androidapp.model.advertising;

import com.google.gson.annotations.SerializedName;

public class AdvertisingContainer {

    @SerializedName("ad")
    private Advertising advertising;

    public Advertising getAdvertising() {
        return advertising;
    }

    public void setAdvertising(Advertising advertising) {
        this.advertising = advertising;
    }
}
