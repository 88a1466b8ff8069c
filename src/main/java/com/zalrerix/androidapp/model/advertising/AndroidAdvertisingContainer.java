/*
 * Serializable Gson wrapper for the Android ad settings. It holds only the entry under the JSON
 * key "ldpi".
 */
package com.zalrerix.androidapp.model.advertising;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AndroidAdvertisingContainer implements Serializable {

    @SerializedName("ldpi")
    private AndroidLDPIAdvertisingContainer ldpiAdvertisingContainer;

    public AndroidLDPIAdvertisingContainer getLdpiAdvertisingContainer() {
        return ldpiAdvertisingContainer;
    }

    public void setLdpiAdvertisingContainer(AndroidLDPIAdvertisingContainer ldpiAdvertisingContainer) {
        this.ldpiAdvertisingContainer = ldpiAdvertisingContainer;
    }
}
