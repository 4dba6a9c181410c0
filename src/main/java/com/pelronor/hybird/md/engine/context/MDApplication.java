/*
 * Application subclass that installs an uncaught-exception handler and keeps a static reference to
 * itself. On start it relays app-wide foreground and background changes as "resume" and "pause"
 * events to the fragment manager of an MDActivity.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDUncatchExHandler;
import com.pelronor.hybird.md.engine.window.MDActivity;

public class MDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MDUncatchExHandler.getAppExceptionHandler().init(getApplicationContext());
        // Set before init(), so code run from init can already use getInstance and getContext.
        instance = this;
        init();
    }

    ActivityLifecycleHandler activityLifecycleHandler;

    private static MDApplication instance;

    private void init() {
        MDConfigLoad.checkVersion();
        activityLifecycleHandler = new ActivityLifecycleHandler();
        this.registerActivityLifecycleCallbacks(activityLifecycleHandler);
        // Only MDActivity instances receive the events; other activities and null are ignored, and
        // the event data is always an empty string.
        activityLifecycleHandler.addListener(new ActivityLifecycleHandler.ForegroundListener() {
            @Override
            public void onForeground(Activity activity) {
                if (activity == null) return;
                if (activity instanceof MDActivity) {
                    ((MDActivity) activity).getMdFragmentManager().dispatchEvent("resume", "");
                }
            }

            @Override
            public void onBackground(Activity activity) {
                if (activity == null) return;
                if (activity instanceof MDActivity) {
                    ((MDActivity) activity).getMdFragmentManager().dispatchEvent("pause", "");
                }
            }
        });
    }

    public static MDApplication getInstance() {
        return instance;
    }

    /**
     * Throws NullPointerException if called before onCreate has assigned instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
