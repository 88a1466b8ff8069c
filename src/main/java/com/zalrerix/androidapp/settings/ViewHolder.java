/*
 * Keeps the check box and text view of one settings row, found once in the row view so callers
 * need not search for them again.
 */
package com.zalrerix.androidapp.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrerix.androidapp.R;

public class ViewHolder {
    public CheckBox cb = null;
    public TextView tv = null;

    public ViewHolder(View base) {
        this.cb = (CheckBox) base.findViewById(R.id.settingsRowCheckBox);
        this.tv = (TextView) base.findViewById(R.id.settingsRowTextView);
    }
}
