/*
 * Stacks one page and everything opened over it in a single FrameLayout: the main browser stays at
 * child index 0, while frames and frame groups are added above it and tracked by name. Each
 * browser gets a pooled webview bound to this window. Events, webview lookups and cleanup walk the
 * view tree, so they also reach pages inside frame groups. Activity results go to the modules
 * registered here.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.bridge.IntSubmitter;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import app.midania.WebViewPool;

import java.util.*;

/**
 * One native window: its main page, and the frames and frame groups opened over it.
 */
public class MDWindow extends FrameLayout {
    private final String name;
    private final MDBrowser mainBrowser;
    private final Map<String, MDBrowser> frames = new HashMap<>();
    /** Frame group name → its container; the container's tag is the group's index listener. */
    private final Map<String, FrameLayout> frameGroups = new HashMap<>();
    private final Set<MDModule> resultModules = new LinkedHashSet<>();

    public MDWindow(MDActivity activity, String name, String url) {
        super(activity);
        this.name = name;
        mainBrowser = newBrowser(name, url);
        addView(mainBrowser);
    }

    public MDBrowser newBrowser(String browserName, String url) {
        MDWebview webview = WebViewPool.getInstance().obtain(this);
        webview.loadUrl(url.startsWith("/") ? "file://" + url : url);
        return new MDBrowser(getContext(), browserName, webview);
    }

    public String getName() {
        return name;
    }

    public MDActivity getActivity() {
        return (MDActivity) getContext();
    }

    public MDWebview getWebview() {
        return mainBrowser.getWebview();
    }

    /** Its page, frames and frame groups' frames. */
    public List<MDWebview> getWebviews() {
        List<MDWebview> webviews = new ArrayList<>();
        collectWebviews(this, webviews);
        return webviews;
    }

    /**
     * Searches depth-first in child order; a webview's own children, such as views inserted over
     * the page, are not searched.
     */
    private static void collectWebviews(ViewGroup group, List<MDWebview> webviews) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MDWebview) {
                webviews.add((MDWebview) child);
            } else if (child instanceof ViewGroup) {
                collectWebviews((ViewGroup) child, webviews);
            }
        }
    }

    public void dispatchEvnets(String type, String data) {
        for (MDWebview webview : getWebviews()) {
            webview.dispatchEvent(type, data);
        }
    }

    public MDBrowser getFrame(String frameName) {
        return frames.get(frameName);
    }

    public MDBrowser openFrame(String frameName, String url, LayoutParams lp) {
        // Opening a name that is already open replaces that frame with a fresh page.
        closeFrame(frameName);
        MDBrowser frame = newBrowser(frameName, url);
        frames.put(frameName, frame);
        addView(frame, lp);
        return frame;
    }

    public void closeFrame(String frameName) {
        removeView(frames.remove(frameName));
    }

    /** Frames stay above the window's page. */
    public void sendFrameToBack(String frameName) {
        MDBrowser frame = frames.get(frameName);
        if (frame != null) {
            removeView(frame);
            // Index 1 sits just above the main browser. Example: children [main, f1, f2] become
            // [main, f2, f1].
            addView(frame, 1);
        }
    }

    public FrameLayout getFrameGroup(String groupName) {
        return frameGroups.get(groupName);
    }

    public FrameLayout openFrameGroup(String groupName, LayoutParams lp, IntSubmitter onIndex) {
        // Closes any group of the same name first, so reopening starts empty; the caller adds the
        // frames.
        closeFrameGroup(groupName);
        FrameLayout group = new FrameLayout(getContext());
        group.setTag(onIndex);
        frameGroups.put(groupName, group);
        addView(group, lp);
        return group;
    }

    public void setFrameGroupIndex(String groupName, int index) {
        FrameLayout group = frameGroups.get(groupName);
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only the child at index stays visible; an out-of-range index hides every child
                // and is still reported to the listener.
                group.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
            }
            ((IntSubmitter) group.getTag()).submit(index);
        }
    }

    public void closeFrameGroup(String groupName) {
        removeView(frameGroups.remove(groupName));
    }

    public void insertViewToCurWindow(View view, LayoutParams lp) {
        addView(view, lp);
    }

    public void insertViewToWebview(View view, LayoutParams lp, String eventName) {
        // Places the view inside the main page's webview, over the page; when eventName is given,
        // every webview in this window is told, with empty data.
        getWebview().addView(view, lp);
        if (!MDTextUtil.isEmpty(eventName)) {
            dispatchEvnets(eventName, "");
        }
    }

    public void removeViewFromCurWindow(View view) {
        // Removes the view from whatever parent holds it, even outside this window.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public void registerAcitvityForResult(MDModule module) {
        // Being a set, registering a module twice still delivers each result once.
        resultModules.add(module);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered module sees every result, whatever its requestCode; iterating a copy
        // lets modules register during the loop.
        for (MDModule module : new ArrayList<>(resultModules)) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the window manager's closeWin; cleans the modules of every page in this window and
     * drops the result registrations.
     */
    void clean() {
        for (MDWebview webview : getWebviews()) {
            for (MDModule module : webview.modules.values()) {
                module.clean();
            }
        }
        resultModules.clear();
    }
}
