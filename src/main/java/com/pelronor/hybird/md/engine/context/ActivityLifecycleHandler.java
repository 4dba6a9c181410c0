/*
 * Tracks whether the app has any started activity by counting onActivityStarted and
 * onActivityStopped calls. It tells registered listeners when that count moves between zero and
 * non-zero. All other lifecycle callbacks do nothing. Adding, removing and notifying listeners all
 * hold the object's lock.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import log.LogUtil;

import java.util.LinkedList;

/**
 * ActivityLifecycleHandler
 * 生命周期监听
 */
public class ActivityLifecycleHandler implements
        Application.ActivityLifecycleCallbacks {
    private int activityCount;   //可见Activity的数量
    /**
     * Starts false, so the app counts as foreground before any activity starts, and the first
     * start sends no notification.
     */
    private boolean inBackground; //App是否在后台
    LinkedList<ForegroundListener> listeners = null;

    public ActivityLifecycleHandler() {
        listeners = new LinkedList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        //do nothings
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //do nothings
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        //do nothings
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        if (isInBackground()) {
            inBackground = false;
            notifyStateChanged(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //do nothings
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //do nothings
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Trace: A starts (count 1), B starts (2), A stops (1), then B stops (0), which sets
        // background and calls onBackground(B). When A starts again (1), the app flips back to
        // foreground and onForeground(A) is called.
        activityCount--;
        if (activityCount == 0) {
            inBackground = true;
            notifyStateChanged(activity);
        }
    }

    public synchronized void addListener(@Nullable ForegroundListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(@Nullable ForegroundListener listener) {
        listeners.remove(listener);
    }

    /**
     * An exception from one listener is caught and logged, so the remaining listeners still get
     * notified. The foreground check is made again for each listener.
     */
    public synchronized void notifyStateChanged(Activity activity) {
        for (ForegroundListener foregroundListener : listeners) {
            try {
                if (isInForeground()) {
                    foregroundListener.onForeground(activity);
                } else if (isInBackground()) {
                    foregroundListener.onBackground(activity);
                }
            } catch (Exception e) {
                LogUtil.d(e.getMessage());
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isInForeground() {
        return !inBackground;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public interface ForegroundListener {

        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

}
