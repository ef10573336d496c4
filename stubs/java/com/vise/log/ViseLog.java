/*
 * Stand-in for com.vise.log.ViseLog (ViseLog is not served): writes to android.util.Log.
 * Called members only.
 */
package com.vise.log;

import android.util.Log;

public class ViseLog {

    private static final String TAG = "ViseLog";

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, "", (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
