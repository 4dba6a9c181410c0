/*
 * Builds the app's screen: a full-screen container holding the window stack, with window "root" on
 * the widget's index.html and a solid launch view on top until a page asks to remove it. Back
 * closes the top window while two or more are open, and activity results are passed down to every
 * window.
 */
package com.pelronor.hybird.md.engine.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.midania.WebViewPool;
import app.solmenex.WidgetDirs;

import java.util.List;

/**
 * The launcher: opens window "root" on the widget's index.html under a launch view.
 */
public class MDActivity extends Activity {
    private static final int LAUNCH_COLOR = 0xFF1E88E5;

    private MDFragmentManager mdFragmentManager;
    private FrameLayout root;
    private View launchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before openWin, whose new window takes its webview from the pool.
        WebViewPool.getInstance().setActivity(this);
        root = new FrameLayout(this);
        setContentView(root);
        mdFragmentManager = new MDFragmentManager(this, root);
        mdFragmentManager.openWin("root", "file://" + WidgetDirs.getWidgetPath() + "/index.html");
        launchView = new View(this);
        launchView.setBackgroundColor(LAUNCH_COLOR);
        // Added after the root window so it is the container's last child and covers the page;
        // openWin inserts later windows beneath it.
        root.addView(launchView);
    }

    public void removeLaunchView() {
        root.removeView(launchView);
    }

    @Override
    public void onBackPressed() {
        List<MDWindow> windows = mdFragmentManager.getWindows();
        if (windows.size() >= 2) {
            mdFragmentManager.closeWin(windows.get(windows.size() - 1).getName());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mdFragmentManager.onActivityResult(requestCode, resultCode, data);
    }

    public MDFragmentManager getMdFragmentManager() {
        return mdFragmentManager;
    }
}
