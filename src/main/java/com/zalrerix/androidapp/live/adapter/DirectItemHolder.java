/*
 * Caches a live row's time and title views, kept as the row's tag.
 */
package com.zalrerix.androidapp.live.adapter;

import android.widget.TextView;

class DirectItemHolder {
    public TextView time;
    public TextView title;
}
