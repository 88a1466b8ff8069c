// Stand-in for the ad SDK's ad element class (the SDK is not on Maven Central). The app only
// receives it as a parameter of AdResponseHandler.adLoadingCompleted; this stand-in never creates one.
package com.smartadserver.android.library.model;

/**
 * Empty here, while the SDK's class carries the data of a loaded ad.
 */
public class SASAdElement {
}
