/*
 * Callback interface that hands a caller the image view being drawn.
 */
package com.zalrerix.androidapp.meteo;

import android.widget.ImageView;

public interface OnDrawCallback {	
    public void imageOnDraw(ImageView imageView);
}
