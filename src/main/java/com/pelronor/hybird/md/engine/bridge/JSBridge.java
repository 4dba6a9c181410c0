/*
 * Carries out a page's md.* calls for one MDWebview. Each public method parses the call's json
 * leniently and looks up the calling window, its activity and the window manager afresh through
 * the webview. It then acts on windows, frames, frame groups, events, preferences or the network.
 * Results that arrive later go back through callback, which hands the call's cbId, data and error
 * to the webview so the page's callback runs on the main thread. Ajax and download jobs run on one
 * cached thread pool shared by every bridge, and are kept by tag in requests so cancelAjax or
 * cancelDownload can interrupt them.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.*;

import org.json.*;

import app.solmenex.WidgetDirs;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * The engine's own bridge methods, one per page webview; each takes the call's json and module name.
 */
public class JSBridge {
    /**
     * Shared by all bridges; a cached pool reuses an idle thread or starts a new one, so
     * concurrent requests never wait for each other.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    /**
     * The page this bridge serves; the window, the activity and callbacks are all reached through
     * it.
     */
    private final MDWebview webview;
    /** ajax and download requests by tag. */
    private final Map<String, Future<?>> requests = new ConcurrentHashMap<>();

    public JSBridge(MDWebview webview) {
        this.webview = webview;
    }

    /**
     * Unparseable input yields an empty object, so each opt lookup falls back to its default, such
     * as "" for optString and 0 for optInt.
     */
    private static JSONObject args(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Looked up on every call rather than cached, so it follows whatever window the webview is
     * currently set to.
     */
    private MDWindow window() {
        return webview.getMDWindow();
    }

    private MDActivity activity() {
        return window().getActivity();
    }

    private MDFragmentManager windows() {
        return activity().getMdFragmentManager();
    }

    /** widget://p is under the widget folder, fs://p under getAppSdcardPath(); anything else stays. */
    static String realPath(String url) {
        if (url.startsWith("widget://")) {
            return WidgetDirs.getWidgetPath() + "/" + url.substring(9);
        }
        return url.startsWith("fs://") ? MDFileUtil.getAppSdcardPath() + "/" + url.substring(5) : url;
    }

    /** rect {x, y, w, h} in px; a w or h of 0, or no rect, fills. */
    private static FrameLayout.LayoutParams layout(JSONObject args) {
        // Example: rect {x: 10, y: 20, w: 0, h: 300} gives width MATCH_PARENT, height 300, left
        // margin 10 and top margin 20; a w or h of -1 or -2 passes through and so reads as
        // MATCH_PARENT or WRAP_CONTENT.
        JSONObject rect = args.optJSONObject("rect");
        rect = rect == null ? new JSONObject() : rect;
        int w = rect.optInt("w");
        int h = rect.optInt("h");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : w,
                h == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : h);
        lp.leftMargin = rect.optInt("x");
        lp.topMargin = rect.optInt("y");
        return lp;
    }

    /**
     * Applies only the keys the call contains, so omitted attributes keep their current values; a
     * null view, as getFrame returns for an unknown name, is ignored.
     */
    private static void setAttrs(View view, JSONObject args) {
        if (view == null) {
            return;
        }
        if (args.has("rect")) {
            view.setLayoutParams(layout(args));
        }
        if (args.has("bgColor")) {
            // parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name, and throws
            // IllegalArgumentException on any other string.
            view.setBackgroundColor(Color.parseColor(args.optString("bgColor")));
        }
        if (args.has("hidden")) {
            // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
            view.setVisibility(args.optBoolean("hidden") ? View.GONE : View.VISIBLE);
        }
    }

    /** Runs the job off the main thread; a request cancelled by its tag calls nobody back. */
    private void request(JSONObject args, Callable<Object> job) {
        // The future is stored under the call's tag, "" when none is given; a later request with
        // the same tag replaces the entry, so cancel then reaches only the newest one.
        requests.put(args.optString("tag"), NETWORK.submit(() -> {
            Object result = null;
            String error = null;
            try {
                result = job.call();
            } catch (Exception e) {
                // A failing job leaves result null, so the page receives null data and the
                // exception's text as error.
                error = e.toString();
            }
            // cancel(true) interrupts this worker thread; checking the flag here keeps a cancelled
            // request from calling the page back.
            if (!Thread.currentThread().isInterrupted()) {
                callback(args, result, error);
            }
        }));
    }

    /**
     * Stops early once the thread is interrupted, so a cancelled request ends between buffers;
     * read returns -1 at end of stream, which also ends the loop.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; !Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /**
     * Removing the tag makes a second cancel find nothing; Future.cancel on a request that has
     * already finished has no effect.
     */
    private void cancel(String json) {
        Future<?> request = requests.remove(args(json).optString("tag"));
        if (request != null) {
            request.cancel(true);
        }
    }

    /**
     * Sends the data's toString, so a JSONObject reaches the page as json text; null data arrives
     * as a JavaScript null.
     */
    private void callback(JSONObject args, Object data, String error) {
        webview.executeCallbackOnMainThread(args.optString("cbId"), data == null ? null : data.toString(), error);
    }

    public void openWin(String json, String moduleName) {
        JSONObject args = args(json);
        // Reopening an existing name brings that window to the top and keeps its page; the url is
        // only loaded for a new window.
        windows().openWin(args.optString("name"), realPath(args.optString("url")));
    }

    public void setScreenOrientation(String json, String moduleName) {
        String orientation = args(json).optString("orientation");
        // Any value other than "portrait" or "landscape", including a missing one, lets the sensor
        // choose the orientation.
        activity().setRequestedOrientation("portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void closeToWin(String json, String moduleName) {
        // Closes every window above the named one and keeps that one; an unknown name closes
        // nothing.
        windows().closeToWin(args(json).optString("name"));
    }

    public void closeWin(String json, String moduleName) {
        // Without a name, the calling window closes itself.
        windows().closeWin(args(json).optString("name", window().getName()));
    }

    public void setWinAttr(String json, String moduleName) {
        setAttrs(window(), args(json));
    }

    public void openFrame(String json, String moduleName) {
        JSONObject args = args(json);
        // layout(args) always sizes the new frame, so it fills the window when rect is absent;
        // setAttrs then reapplies rect and applies bgColor and hidden.
        setAttrs(window().openFrame(args.optString("name"), realPath(args.optString("url")), layout(args)), args);
    }

    public void setFrameAttr(String json, String moduleName) {
        JSONObject args = args(json);
        setAttrs(window().getFrame(args.optString("name")), args);
    }

    public void doFrameAnimation(String json, String moduleName) {
        JSONObject args = args(json);
        MDBrowser frame = window().getFrame(args.optString("name"));
        JSONObject translation = args.optJSONObject("translation");
        // translationX and translationY set absolute offsets from the frame's laid-out position,
        // not steps from where it is now; alpha defaults to 1 and duration to 0, so an empty call
        // snaps the frame back into place, fully opaque.
        translation = translation == null ? new JSONObject() : translation;
        // The end action sends "{}" to cbId; an unknown frame name gets no callback at all.
        if (frame != null) {
            frame.animate().translationX(translation.optInt("x")).translationY(translation.optInt("y"))
                    .alpha((float) args.optDouble("alpha", 1)).setDuration(args.optLong("duration"))
                    .withEndAction(() -> callback(args, "{}", null));
        }
    }

    public void bringFrameToFront(String json, String moduleName) {
        MDBrowser frame = window().getFrame(args(json).optString("name"));
        if (frame != null) {
            // Moves the frame to the top of the window's children, above every other frame and
            // frame group.
            frame.bringToFront();
        }
    }

    public void sendFrameToBack(String json, String moduleName) {
        window().sendFrameToBack(args(json).optString("name"));
    }

    public void closeFrame(String json, String moduleName) {
        // Without a name, this closes the browser that holds the calling page, so a frame can
        // close itself.
        window().closeFrame(args(json).optString("name", webview.getMdBrowser().getName()));
    }

    public void openFrameGroup(String json, String moduleName) {
        JSONObject args = args(json);
        String name = args.optString("name");
        MDWindow window = window();
        // The listener reports {name, index} to cbId each time the group's index is set, including
        // the initial setFrameGroupIndex below.
        FrameLayout group = window.openFrameGroup(name, layout(args),
                index -> callback(args, new JSONObject(Map.of("name", name, "index", index)), null));
        JSONArray frames = args.optJSONArray("frames");
        // Frames take their place in the group in array order, which is the order index counts;
        // each url is resolved through realPath like openWin's.
        for (int i = 0; frames != null && i < frames.length(); i++) {
            JSONObject frame = frames.optJSONObject(i);
            group.addView(window.newBrowser(frame.optString("name"), realPath(frame.optString("url"))));
        }
        // Example: frames [a, b] with index 1 show b, hide a as GONE and call back {"name": name,
        // "index": 1}; without an index the first frame shows.
        window.setFrameGroupIndex(name, args.optInt("index"));
    }

    public void closeFrameGroup(String json, String moduleName) {
        window().closeFrameGroup(args(json).optString("name"));
    }

    public void setFrameGroupIndex(String json, String moduleName) {
        JSONObject args = args(json);
        window().setFrameGroupIndex(args.optString("name"), args.optInt("index"));
    }

    public void setFrameGroupAttr(String json, String moduleName) {
        JSONObject args = args(json);
        setAttrs(window().getFrameGroup(args.optString("name")), args);
    }

    public void removeLaunchView(String json, String moduleName) {
        // Takes away the solid cover the activity lays over the root window at start.
        activity().removeLaunchView();
    }

    public void startMethodTracing(String json, String moduleName) {
    }

    public void stopMethodTracing(String json, String moduleName) {
    }

    public void execScript(String json, String moduleName) {
        JSONObject args = args(json);
        // The target window defaults to the caller's own; an unknown window name does nothing.
        MDWindow window = windows().getWindow(args.optString("name", window().getName()));
        if (window != null) {
            // frameName selects a frame of that window, otherwise its main page; the script runs
            // there and its result is dropped.
            MDBrowser browser = args.has("frameName") ? window.getFrame(args.optString("frameName"))
                    : window.getWebview().getMdBrowser();
            if (browser != null) {
                browser.getWebview().evaluateJavascript(args.optString("script"), null);
            }
        }
    }

    public void addEventListener(String json, String moduleName) {
        JSONObject args = args(json);
        // Keeps one callback id per event name for this page; registering the same name again
        // replaces the earlier callback.
        webview.eventListeners.put(args.optString("name"), args.optString("cbId"));
    }

    public void sendEvent(String json, String moduleName) {
        JSONObject args = args(json);
        // Reaches every window and, through it, every webview that listens for this name,
        // including the sender's own page.
        windows().dispatchEvent(args.optString("name"), args.optString("extra"));
    }

    public void removeEventListener(String json, String moduleName) {
        webview.eventListeners.remove(args(json).optString("name"));
    }

    public String getEventList(String json, String moduleName) {
        // Names come in the order they were first registered, since eventListeners is a
        // LinkedHashMap.
        return new JSONArray(webview.eventListeners.keySet()).toString();
    }

    public void ajax(String json, String moduleName) {
        JSONObject args = args(json);
        request(args, () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(args.optString("url")).openConnection();
            // method defaults to GET; one timeout, 30000 ms by default, bounds both connecting and
            // each read.
            connection.setRequestMethod(args.optString("method", "GET"));
            connection.setConnectTimeout(args.optInt("timeout", 30000));
            connection.setReadTimeout(args.optInt("timeout", 30000));
            JSONObject headers = args.optJSONObject("headers");
            for (Iterator<String> i = headers == null ? null : headers.keys(); i != null && i.hasNext(); ) {
                String name = i.next();
                connection.setRequestProperty(name, headers.optString(name));
            }
            // When data is present, it is sent as the UTF-8 request body.
            if (args.has("data")) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(args.optString("data").getBytes("UTF-8"));
            }
            // Statuses of 400 and above have their body read from the error stream; either way the
            // page gets statusCode and body as data, so only exceptions produce an error.
            int status = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(status < 400 ? connection.getInputStream() : connection.getErrorStream(), body);
            return new JSONObject(Map.of("statusCode", status, "body", body.toString("UTF-8")));
        });
    }

    public void cancelAjax(String json, String moduleName) {
        cancel(json);
    }

    public void download(String json, String moduleName) {
        JSONObject args = args(json);
        String url = args.optString("url");
        File file = new File(args.optString("savePath",
                MDFileUtil.getAppSdcardPath() + "/download/" + Uri.parse(url).getLastPathSegment()));
        request(args, () -> {
            // Creates missing parent folders first; the result reports the path and the file's
            // length in bytes once writing ends.
            file.getParentFile().mkdirs();
            copy(new URL(url).openStream(), new FileOutputStream(file));
            return new JSONObject(Map.of("savePath", file.getPath(), "fileSize", file.length()));
        });
    }

    public void cancelDownload(String json, String moduleName) {
        cancel(json);
    }

    public String sendLocalNotification(String json, String moduleName) {
        return null;
    }

    public void cancelLocalNotification(String json, String moduleName) {
    }

    public void toast(String json, String moduleName) {
    }

    public void alert(String json, String moduleName) {
    }

    public void confirm(String json, String moduleName) {
    }

    public void prompt(String json, String moduleName) {
    }

    public void actionSheet(String json, String moduleName) {
    }

    public void showProgress(String json, String moduleName) {
    }

    public void hideProgress(String json, String moduleName) {
    }

    public void openPicker(String json, String moduleName) {
    }

    public String setPrefs(String json, String moduleName) {
        JSONObject args = args(json);
        // Activity.getPreferences keeps one store per activity class, so every page shares these
        // keys; commit writes synchronously and its success reaches the page as "true" or "false".
        return String.valueOf(activity().getPreferences(MDActivity.MODE_PRIVATE).edit()
                .putString(args.optString("key"), args.optString("value")).commit());
    }

    public String getPrefs(String json, String moduleName) {
        // A missing key reads as "".
        return activity().getPreferences(MDActivity.MODE_PRIVATE).getString(args(json).optString("key"), "");
    }

    public void removePrefs(String json, String moduleName) {
        // apply removes the key in the background and reports nothing to the page.
        activity().getPreferences(MDActivity.MODE_PRIVATE).edit().remove(args(json).optString("key")).apply();
    }

    public String openDatabase(String json, String moduleName) {
        return null;
    }

    public String closeDatabase(String json, String moduleName) {
        return null;
    }

    public String transaction(String json, String moduleName) {
        return null;
    }

    public String executeSql(String json, String moduleName) {
        return null;
    }

    public String selectSql(String json, String moduleName) {
        return null;
    }

    public void startLocation(String json, String moduleName) {
    }

    public void stopLocation(String json, String moduleName) {
    }

    public void getAddress(String json, String moduleName) {
    }

    public void call(String json, String moduleName) {
    }

    public void sms(String json, String moduleName) {
    }

    public void mail(String json, String moduleName) {
    }

    public String getSchemeURLRealPath(String json, String moduleName) {
        return realPath(args(json).optString("url"));
    }

    public void installApp(String json, String moduleName) {
    }

    public void openApp(String json, String moduleName) {
    }

    public String appIsInstalled(String json, String moduleName) {
        return null;
    }

    public void rebootApp(String json, String moduleName) {
        // recreate destroys the activity and runs onCreate again, rebuilding the window stack from
        // the root page.
        activity().recreate();
    }

    public void getMedia(String json, String moduleName) {
    }

    public void saveMediaToAlbum(String json, String moduleName) {
    }

    public void startRecord(String json, String moduleName) {
    }

    public void stopRecord(String json, String moduleName) {
    }

    public void startPlay(String json, String moduleName) {
    }

    public void setPlayMode(String json, String moduleName) {
    }

    public void stopPlay(String json, String moduleName) {
    }

    public void openVideo(String json, String moduleName) {
    }

    public void canGoBack(String json, String moduleName) {
        // The answer comes through the callback as {"status": true or false}, not as a return
        // value.
        callback(args(json), new JSONObject(Map.of("status", webview.canGoBack())), null);
    }

    public void goBack(String json, String moduleName) {
        webview.goBack();
    }

    public void canGoForward(String json, String moduleName) {
        callback(args(json), new JSONObject(Map.of("status", webview.canGoForward())), null);
    }

    public void goForward(String json, String moduleName) {
        webview.goForward();
    }

    public void getAppIcon(String json, String moduleName) {
    }
}
