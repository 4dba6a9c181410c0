/*
 * Writes debug messages to the Android log under one fixed tag; String.valueOf turns a null
 * message into the text null.
 */
package log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MDEngine";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
