// Stand-in for SafeDK's Logger (the ad-quality SDK is not available here): writes the line to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
