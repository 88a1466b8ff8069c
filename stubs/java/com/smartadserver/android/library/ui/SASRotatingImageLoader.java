// Stand-in for the ad SDK's loading indicator view (the SDK is not on Maven Central). A plain,
// empty view.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

public class SASRotatingImageLoader extends View {

    public SASRotatingImageLoader(Context context) {
        super(context);
    }
}
