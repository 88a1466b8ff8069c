/*
 * Stores sessions in a private shared-preferences file, keyed by configuration resource name and
 * session slot. Each slot keeps a boolean under the bare prefix that marks whether a saved session
 * exists. Loading builds the session from the resource when that flag is false or nothing can be
 * read. Clearing writes the resource defaults and resets the flag.
 */
package com.zalrerix.androidapp.social.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrerix.androidapp.social.Session;

class SessionManager {

    private static final String PREFERENCES_NAME = SessionManager.class.getName();

    private static <S extends Session> Session.Creator<S> getCreator(Class<S> clazz) {
        try {
            @SuppressWarnings(value = "unchecked")
            Session.Creator<S> creator = (Session.Creator<S>) clazz.getDeclaredField("CREATOR").get(null);
            return creator;
        } catch (Exception e) {
            throw new RuntimeException("cannot access session CREATOR", e);
        }
    }

    private static String prefix(Context context, int resourceId, int sessionId) {
        // Example: resource name pkg:xml/facebook with slot 0 gives the prefix
        // pkg:xml/facebook#0#, which is also the key of the saved flag.
        return String.format("%s#%d#", context.getResources().getResourceName(resourceId), sessionId);
    }

    public static <S extends Session> void clearSession(Context context, int resourceId, int sessionId, Class<S> sessionClass) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        String prefix = prefix(context, resourceId, sessionId);
        S session = getCreator(sessionClass).createFromResources(context.getResources(), resourceId);
        session.writeToPreferences(preferences, prefix);
        preferences.edit().putBoolean(prefix, false).commit();
    }

    public static <S extends Session> S loadSession(Context context, int resourceId, int sessionId, Class<S> sessionClass) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // from preferences
        String prefix = prefix(context, resourceId, sessionId);
        S session = getCreator(sessionClass).createFromPreferences(preferences, prefix);

        // from resources
        if (session == null || !preferences.getBoolean(prefix, false)) {
            session = getCreator(sessionClass).createFromResources(context.getResources(), resourceId);
        }

        return session;
    }

    public static <S extends Session> void saveSession(Context context, int resourceId, int sessionId, S session) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String prefix = prefix(context, resourceId, sessionId);
        session.writeToPreferences(preferences, prefix);
        preferences.edit().putBoolean(prefix, true).commit();
    }
}
