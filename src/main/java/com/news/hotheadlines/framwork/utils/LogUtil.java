package com.news.hotheadlines.framwork.utils;

import android.util.Log;

/**
 * Writes the app's messages to Android's log.
 */
public final class LogUtil {

    private static final String TAG = "hotheadlines";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
