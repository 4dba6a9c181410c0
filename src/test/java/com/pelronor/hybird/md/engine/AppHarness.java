package com.pelronor.hybird.md.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.midania.WebViewPool;
import app.solmenex.WidgetDirs;

import java.lang.reflect.Field;

/**
 * Starts the app as a device would and calls it as a page would.
 */
public final class AppHarness {
    /** Robolectric keeps static fields between tests: the cached widget path and the pool start afresh. */
    public static ActivityController<MDActivity> start() throws Exception {
        WidgetDirs.widgetPath = null;
        Field pool = WebViewPool.class.getDeclaredField("instance");
        pool.setAccessible(true);
        pool.set(null, null);
        ActivityController<MDActivity> controller = Robolectric.buildActivity(MDActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MDWebview page(MDActivity activity, String windowName) {
        return activity.getMdFragmentManager().getWindow(windowName).getWebview();
    }

    /** md.invoke through the page's JavaScript interface, then the main looper's posted work. */
    public static String invoke(MDWebview page, String moduleName, String methodName, String json) {
        MDWebview md = (MDWebview) shadowOf(page).getJavascriptInterface("md");
        String result = md.invoke(moduleName, methodName, json);
        idle();
        return result;
    }

    public static String md(MDWebview page, String methodName, String json) {
        return invoke(page, "md", methodName, json);
    }

    public static String lastScript(MDWebview page) {
        return shadowOf(page).getLastEvaluatedJavascript();
    }
}
