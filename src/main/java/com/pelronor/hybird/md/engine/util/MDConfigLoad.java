/*
 * Unpacks the bundled widget when the installed version code differs from the one recorded after
 * the last successful unpack, then syncs the widget folder on every call.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.pelronor.hybird.md.engine.context.MDApplication;

import app.solmenex.WidgetDirs;
import app.widget.WidgetUnpacker;
import log.LogUtil;

public class MDConfigLoad {
    static final String PREFS = "md_config";
    static final String VERSION_CODE = "versionCode";

    public static void checkVersion() {
        Context context = MDApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            int versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // The stored default of -1 always differs on first run; the code is saved only when
            // unpacking succeeds, so a failed unpack is tried again next time.
            if (prefs.getInt(VERSION_CODE, -1) != versionCode && WidgetUnpacker.unpackWidget(context)) {
                prefs.edit().putInt(VERSION_CODE, versionCode).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(e.getMessage());
        }
        WidgetDirs.syncToWidgetDir();
    }
}
