/*
 * Callback base that shows failures and a missing network to the user as short toasts on the given
 * context; a failure shows the exception's message, and no network shows a fixed string resource.
 */
package com.zalrerix.androidapp.backend.net.callback;

import android.content.Context;
import android.widget.Toast;

import com.zalrerix.androidapp.R;

public abstract class AbstractToastedNetworkRequestCallback<T> extends
		AbstractNetworkRequestCallback<T> {

	private Context context;

	public AbstractToastedNetworkRequestCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onFailure(Exception exception) {
		Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onNoNetwork() {
		Toast.makeText(context, R.string.section_no_internet_connection,
				Toast.LENGTH_SHORT).show();
	}

}
