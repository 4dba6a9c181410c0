package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;

import app.solmenex.WidgetDirs;

import java.io.File;

public class MDFileUtil {
    /**
     * The app's external files directory.
     */
    public static String getAppSdcardPath() {
        return MDApplication.getContext().getExternalFilesDir(null).getPath();
    }

    /**
     * The folder the widget is unpacked to, the one WidgetDirs.getWidgetPath() names.
     */
    public static File getRealseWidgetPath(Context context) {
        return new File(context.getExternalFilesDir(null), WidgetDirs.WIDGET_DIR);
    }
}
