package com.quavoto.plugin.util;

import android.util.Log;

import com.quavoto.plugin.helper.AppConfig;

/**
 * Writes plugin log lines through android.util.Log under one tag.
 */
public class LogHelper {
    private static final String TAG = "QuavotoPlugin";

    /**
     * Always logged, at error level.
     */
    public static void printE(String msg) {
        // String.valueOf makes a null message log as "null" instead of throwing.
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logged at info level, only while AppConfig.isDebugModel is true.
     */
    public static void printI(String msg) {
        // The flag is read on each call, so switching debug mode takes effect at once.
        if (AppConfig.isDebugModel) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
