package com.zalrerix.androidapp.backend;

/**
 * Helper class for various logging needs.
 */
public class LogUtils {
    /**
     * Every tag starts with this prefix, so filtering logcat on it shows only this app's lines.
     */
    private static final String PREFIX = "20minutes-";

    /**
     * Generates the Log TAG value (to be used in all logging statements) for the class
     * you send as paramenter.
     *
     * @param clazz the class for which the TAG value is generated
     * @return the log TAG value as a String, which is the same as the name of the class,
     *          prefixed with "20minutes-"
     */
    public static String getLogTag(Class<?> clazz) {
        // Example: FileCacheStorage.class gives "20minutes-FileCacheStorage"; an anonymous class
        // has an empty simple name and gets the bare prefix.
        return PREFIX + clazz.getSimpleName();
    }
}
