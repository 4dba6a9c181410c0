package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs every uncaught exception, then hands it to the handler that was the default before.
 */
public class MDUncatchExHandler implements Thread.UncaughtExceptionHandler {
    private static final MDUncatchExHandler INSTANCE = new MDUncatchExHandler();

    private Thread.UncaughtExceptionHandler previous;

    public static MDUncatchExHandler getAppExceptionHandler() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own predecessor.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("MDEngine", "uncaught exception in " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
