package com.zalrerix.androidapp.model.advertising;

import java.io.Serializable;

/**
 * Maps the "ldpi" object of the "android" one. Nothing reads its content, so it declares no key;
 * Gson ignores whatever the object holds.
 */
public class AndroidLDPIAdvertisingContainer implements Serializable {
}
