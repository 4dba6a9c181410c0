/*
 * Keeps the activity's window stack in step with the container's children: windows is ordered
 * bottom to top, and each window sits at the same index in the container. Opening a known name
 * moves that window to the top, and closing one removes and cleans it. Events and activity results
 * fan out to every window.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Intent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's windows, the last one on top.
 */
public class MDFragmentManager {
    private final MDActivity activity;
    private final FrameLayout container;
    private final List<MDWindow> windows = new ArrayList<>();

    public MDFragmentManager(MDActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public MDWindow openWin(String name, String url) {
        MDWindow window = getWindow(name);
        if (window == null) {
            window = new MDWindow(activity, name, url);
        } else {
            // An existing window keeps its page and the url argument is ignored; it is only moved
            // to the top.
            windows.remove(window);
            container.removeView(window);
        }
        // Windows stay below the launch view, which is the container's last child while it shows.
        container.addView(window, windows.size());
        windows.add(window);
        return window;
    }

    public void closeWin(String name) {
        MDWindow window = getWindow(name);
        if (window != null) {
            windows.remove(window);
            container.removeView(window);
            window.clean();
        }
    }

    public void closeToWin(String name) {
        // Example: [root, a, b, c] with name a closes c, then b, leaving a on top; an unknown name
        // gives index -1 and closes nothing.
        int index = windows.indexOf(getWindow(name));
        while (index >= 0 && windows.size() > index + 1) {
            closeWin(windows.get(windows.size() - 1).getName());
        }
    }

    public List<MDWindow> getWindows() {
        return windows;
    }

    public MDWindow getWindow(String name) {
        for (MDWindow window : windows) {
            if (window.getName().equals(name)) {
                return window;
            }
        }
        return null;
    }

    public void dispatchEvent(String type, String data) {
        // Iterates a copy, so windows opened or closed during dispatch do not disturb the loop.
        for (MDWindow window : new ArrayList<>(windows)) {
            window.dispatchEvnets(type, data);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (MDWindow window : windows) {
            window.onActivityResult(requestCode, resultCode, data);
        }
    }
}
