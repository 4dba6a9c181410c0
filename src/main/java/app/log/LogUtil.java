/*
 * Writes info-level log lines under one fixed tag; a null message logs as "null".
 */
package app.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MDWidget";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
