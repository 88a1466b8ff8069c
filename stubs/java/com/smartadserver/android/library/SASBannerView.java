// Stand-in for the ad SDK's banner view (the SDK is not on Maven Central). It can be inflated from
// XML or built in code; it shows no ad (see SASAdView).
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
