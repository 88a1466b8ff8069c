/*
 * Shows a one-row settings list whose checkbox subscribes the device to push notifications or
 * removes it. The checkbox state lives in m_isNotificationSubscribed, taken from saved instance
 * state or, on a fresh start, from whether a registration id is stored in the push preferences.
 * Ticking the box calls the push manager. Two broadcast receivers, registered in onCreate and
 * removed in onDestroy, report back: one starts an account authorization screen, after which
 * onResume retries registration. The other reports the server's answer with a toast and, on
 * failure, resets the checkbox from the stored registration id.
 */
package com.zalrerix.androidapp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.settings.ViewHolder;
import com.zalrerix.androidapp.utils.ConnectionAvailableChecker;
import com.dranelor.centralpush.PushManager;
import com.dranelor.centralpush.utils.Constants;
import com.dranelor.centralpush.utils.Prefs;

public class SettingsActivity extends Activity {

	private static final String TAG = LogUtils.getLogTag(SettingsActivity.class);
	
	/**
	 * Saved across recreation under isNotifSubscribed, and read by every getView call to set the
	 * checkbox.
	 */
	Boolean m_isNotificationSubscribed = false; 
	
	/**
	 * Set when the authorization screen is started, so that onResume retries registration once the
	 * user returns.
	 */
	private boolean mPendingAuth;

	public static final String AUTH_PERMISSION_ACTION = "com.google.ctp.AUTH_PERMISSION";
	/**
	 * mUpdateUiReceiver listens for broadcasts with this action, built from the app package plus
	 * the library suffix.
	 */
	public static final String UPDATE_UI_ACTION = "com.zalrerix.androidapp" + Constants.INTENT_UPDATE_UI_SUFFIX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		ListView list = (ListView) findViewById(R.id.list);
		list.addHeaderView(buildHeader());

		CheckAdapter adapter = new CheckAdapter(this);
		list.setAdapter(adapter);

		// Both receivers get only broadcasts whose senders hold the app's C2D_MESSAGE permission.
		registerReceiver(mAuthPermissionReceiver, new IntentFilter(
				AUTH_PERMISSION_ACTION), Manifest.permission.C2D_MESSAGE, null);
		registerReceiver(mUpdateUiReceiver,
				new IntentFilter(UPDATE_UI_ACTION),
				Manifest.permission.C2D_MESSAGE, null);

		// Saved state takes priority over preferences, so a rotation keeps a just-toggled value
		// even before the server answers.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("isNotifSubscribed"))
			m_isNotificationSubscribed = savedInstanceState
					.getBoolean("isNotifSubscribed");
		else {
			SharedPreferences sharedPrefs = Prefs.get(this);
			if (sharedPrefs.getString(Constants.DEVICE_REGISTRATION_ID, null) != null)
				m_isNotificationSubscribed = true;
		}
		
		// Without a network a toast is shown, but the screen still opens.
		if (!ConnectionAvailableChecker.isNetworkAvailable(this))
			showMessage(getResources().getString(R.string.notif_error));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isNotifSubscribed", m_isNotificationSubscribed);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first, so the retry happens only on the first resume after the
		// authorization screen.
		if (mPendingAuth) {
			mPendingAuth = false;
			// Check if we are already registered
			String registrationId = C2DMessaging
					.getRegistrationId(SettingsActivity.this);
			// Registration runs only when no id is stored yet; both null and an empty id count as
			// unregistered.
			if (registrationId == null || "".equals(registrationId))
				PushManager.getInstance().registerToC2DM(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate must be removed here, or the destroyed activity
		// would stay registered.
		unregisterReceiver(mAuthPermissionReceiver);
		unregisterReceiver(mUpdateUiReceiver);
	}

	protected void register() {
		PushManager.getInstance().registerToC2DM(this);
	}

	protected void unregister() {
		PushManager.getInstance().unregisterToC2DM(this);
	}

	/************************************************************************/
    private View buildHeader() {
        TextView tvHeader = new TextView(this);
        tvHeader.setBackgroundColor(Color.DKGRAY);
        // The height and padding are raw pixel values, not density-independent units.
        tvHeader.setHeight(50);
        tvHeader.setTextSize(18);
        tvHeader.setText(R.string.settings);
        tvHeader.setPadding(10, 10, 10, 10);
        
        return tvHeader;
    }


	class CheckAdapter extends BaseAdapter {
		LayoutInflater inflater;

		CheckAdapter(Activity context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The list holds a single row, the notification checkbox.
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View listItemView = null;
			ViewHolder holder;
			// The click listener is attached only when the row is first inflated; a recycled view
			// keeps its listener and only gets its checked state refreshed below.
			if (convertView == null) {
				listItemView = inflater.inflate(R.layout.settings_row_check,
						null);
				holder = new ViewHolder(listItemView);
				listItemView.setTag(holder);
				holder.tv.setText(R.string.notificationQuestion);
				holder.cb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When offline, the tick is undone and no request is sent.
						if (!ConnectionAvailableChecker.isNetworkAvailable(SettingsActivity.this))
						{
							showMessage(getResources().getString(R.string.notif_error));		
							((CheckBox) v).setChecked(false);

							return;
						}
						// The flag follows the checkbox at once, before the server answers; a failed
						// call puts the stored state back.
						if (((CheckBox) v).isChecked()) {
							m_isNotificationSubscribed = true;
							register();
						}
						else {
							m_isNotificationSubscribed = false;
							unregister();
						}
					}
				});
			} else {
				listItemView = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			
			// This runs on every bind, so invalidateViews in showStoredSubscription is enough to
			// redraw the checkbox from the flag.
			holder.cb.setChecked(m_isNotificationSubscribed);

			return (listItemView);
		}
	}

	/**
	 * Starts the authorization activity carried under AccountManager.KEY_INTENT inside the
	 * AccountManagerBundle extra; a broadcast with no bundle or no intent does nothing.
	 */
	private final BroadcastReceiver mAuthPermissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle accountManagerBundle = intent
					.getBundleExtra("AccountManagerBundle");

			if (accountManagerBundle != null) {
				// Start the authorization screen supplied by the account manager
				Intent authIntent = (Intent) accountManagerBundle
						.get(AccountManager.KEY_INTENT);
				if (authIntent != null) {
					mPendingAuth = true;
					startActivity(authIntent);
				}
			}
		}
	};

	private final BroadcastReceiver mUpdateUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// hasCpsResponded false means the server was not reached at all; otherwise
				// gotErrorFromCps separates an error answer from success, and method tells a
				// subscribe from an unsubscribe.
				boolean hasCpsResponded = extras.getBoolean("hasCpsResponded");
				String method = extras.getString("method");
				if (hasCpsResponded) {

					logMessage("Connected to server");

					// We received a response from CPS
					if (extras.getBoolean("gotErrorFromCps")) {

						showMessage(getResources().getString(R.string.notif_error));	
						showStoredSubscription();
						logMessage(extras.getString("error") + " / "
								+ extras.getString("data") + "/"
								+ extras.getString("message"));
					} else {
						// method.equals throws NullPointerException if the broadcast has no method
						// extra, and any value other than subscribe is reported as an unsubscribe.
						if (method.equals("subscribe")) {
							logMessage("Subscribe ok");
							Log.d(TAG, "last = "
									+ extras.getString("last"));						
							showMessage(getResources().getString(R.string.notif_register_ok));
						} else {
							logMessage("Unsubscribe ok");
							showMessage(getResources().getString((R.string.notif_unregister_ok)));
						}
					}
				} else {
					// The server could not be reached
					showMessage(getResources().getString(R.string.notif_error));
					showStoredSubscription();
					logMessage("Can't reach server, check if server is online or your url");
					
				}
			}
		}
	};

	// The checkbox shows again whether a registration id is stored.
	private void showStoredSubscription() {
		// For example, after a failed subscribe with no stored id the flag becomes false and the
		// box is unticked again; after a failed unsubscribe with an id still stored, it is ticked
		// again.
		m_isNotificationSubscribed = Prefs.get(this).getString(Constants.DEVICE_REGISTRATION_ID, null) != null;
		((ListView) findViewById(R.id.list)).invalidateViews();
	}

	private void showMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void logMessage(String message) {
		Log.d(TAG, message);
	}
}
