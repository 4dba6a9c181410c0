/*
 * Locates the app's external files folder and the widget folder inside it.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;

import app.solmenex.WidgetDirs;

import java.io.File;

public class MDFileUtil {
    public static String getAppSdcardPath() {
        // getExternalFilesDir(null) is the app's own folder on external storage, removed along
        // with the app.
        return MDApplication.getContext().getExternalFilesDir(null).getPath();
    }

    public static File getRealseWidgetPath(Context context) {
        return new File(context.getExternalFilesDir(null), WidgetDirs.WIDGET_DIR);
    }
}
