/*
 * Static helpers for the push client. retrieveId reads a per-install device id from preferences
 * and creates it lazily. generateNotification keys a PendingIntent on the intent's URI, makes sure
 * the notification channel exists on Android O and later, and posts the notification under that
 * same key.
 */
package com.dranelor.centralpush.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class Utils {

	/* Shared Preferences: id generated once for this device */
	private static final String DEVICE_ID = "deviceId";
	/**
	 * The same channel id is used for every notification; the application label gives it its
	 * user-visible name.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "centralpush";

	/**
	 * Identifiant unique du device, envoyé au CPS. Généré au premier appel puis gardé dans les
	 * Prefs, donc le même à chaque appel (le CPS retrouve le device par cet id au unsubscribe).
	 * 
	 * @param context
	 *            le context
	 * @return l'id du device, jamais null
	 */
	public static String retrieveId(final Context context) {
		SharedPreferences settings = Prefs.get(context);
		String deviceId = settings.getString(DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is stored before it is returned. If the
			// write were lost, the next call would generate a different id.
			settings.edit().putString(DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * Affiche une notification dans la barre de statut, qui lance l'intent donné quand on la
	 * touche. Une notification pour le même intent (mêmes extras) remplace la précédente.
	 * 
	 * @param context
	 *            le context
	 * @param message
	 *            le texte de la notification
	 * @param title
	 *            le titre de la notification
	 * @param icon
	 *            l'id de l'icône
	 * @param intent
	 *            l'intent de l'activité à lancer
	 */
	public static void generateNotification(final Context context, final String message, final String title,
			final int icon, final Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The extras are part of the uri, so each article gets its own PendingIntent and
		// notification.
		int requestCode = intent.toUri(0).hashCode();
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent. Recent
		// Android versions require an explicit mutability flag, and this one is FLAG_IMMUTABLE.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context
					.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT);
			// Creating a channel whose id already exists does not reset it, so running this before
			// every notification is harmless.
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification from the bar once it is tapped.
		builder.setSmallIcon(icon).setTicker(message).setContentTitle(title).setContentText(message)
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setAutoCancel(true);

		// The URI hash is both the PendingIntent request code and the notification id, which keeps
		// the shown notification and its PendingIntent in step.
		notificationManager.notify(requestCode, builder.build());
	}
}
