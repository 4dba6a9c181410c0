package com.pelronor.hybird.md.engine.bridge;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.MDFragmentManager;
import com.pelronor.hybird.md.engine.window.MDWindow;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Map;
import app.solmenex.WidgetDirs;

/**
 * The engine's own bridge methods, one per page webview; each takes the call's json and module name.
 */
public class JSBridge {
    private final MDWebview webview;

    public JSBridge(MDWebview webview) {
        this.webview = webview;
    }

    private static JSONObject args(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private MDActivity activity() {
        return webview.getMDWindow().getActivity();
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
        JSONObject rect = args.optJSONObject("rect");
        rect = rect == null ? new JSONObject() : rect;
        int w = rect.optInt("w");
        int h = rect.optInt("h");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w == 0 ? -1 : w, h == 0 ? -1 : h);
        lp.leftMargin = rect.optInt("x");
        lp.topMargin = rect.optInt("y");
        return lp;
    }

    /** rect, bgColor and hidden, each when given. */
    private static void setAttrs(View view, JSONObject args) {
        if (view == null) {
            return;
        }
        if (args.has("rect")) {
            view.setLayoutParams(layout(args));
        }
        if (args.has("bgColor")) {
            view.setBackgroundColor(Color.parseColor(args.optString("bgColor")));
        }
        if (args.has("hidden")) {
            view.setVisibility(args.optBoolean("hidden") ? View.GONE : View.VISIBLE);
        }
    }

    private void callback(JSONObject args, Object data, String error) {
        webview.executeCallbackOnMainThread(args.optString("cbId"), data == null ? null : data.toString(), error);
    }

    public void openWin(String json, String moduleName) {
        JSONObject args = args(json);
        windows().openWin(args.optString("name"), realPath(args.optString("url")));
    }

    public void setScreenOrientation(String json, String moduleName) {
        String orientation = args(json).optString("orientation");
        activity().setRequestedOrientation("portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void closeToWin(String json, String moduleName) {
        windows().closeToWin(args(json).optString("name"));
    }

    public void closeWin(String json, String moduleName) {
        windows().closeWin(args(json).optString("name", webview.getMDWindow().getName()));
    }

    public void setWinAttr(String json, String moduleName) {
        setAttrs(webview.getMDWindow(), args(json));
    }

    public void openFrame(String json, String moduleName) {
        JSONObject args = args(json);
        setAttrs(webview.getMDWindow().openFrame(args.optString("name"), realPath(args.optString("url")), layout(args)), args);
    }

    public void setFrameAttr(String json, String moduleName) {
        JSONObject args = args(json);
        setAttrs(webview.getMDWindow().getFrame(args.optString("name")), args);
    }

    public void doFrameAnimation(String json, String moduleName) {
        JSONObject args = args(json);
        MDBrowser frame = webview.getMDWindow().getFrame(args.optString("name"));
        JSONObject translation = args.optJSONObject("translation");
        translation = translation == null ? new JSONObject() : translation;
        if (frame != null) {
            frame.animate().translationX(translation.optInt("x")).translationY(translation.optInt("y"))
                    .alpha((float) args.optDouble("alpha", 1)).setDuration(args.optLong("duration"))
                    .withEndAction(() -> callback(args, "{}", null));
        }
    }

    public void bringFrameToFront(String json, String moduleName) {
        MDBrowser frame = webview.getMDWindow().getFrame(args(json).optString("name"));
        if (frame != null) {
            frame.bringToFront();
        }
    }

    public void sendFrameToBack(String json, String moduleName) {
        webview.getMDWindow().sendFrameToBack(args(json).optString("name"));
    }

    public void closeFrame(String json, String moduleName) {
        webview.getMDWindow().closeFrame(args(json).optString("name", webview.getMdBrowser().getName()));
    }

    public void openFrameGroup(String json, String moduleName) {
        JSONObject args = args(json);
        String name = args.optString("name");
        MDWindow window = webview.getMDWindow();
        FrameLayout group = window.openFrameGroup(name, layout(args),
                index -> callback(args, new JSONObject(Map.of("name", name, "index", index)), null));
        JSONArray frames = args.optJSONArray("frames");
        for (int i = 0; frames != null && i < frames.length(); i++) {
            JSONObject frame = frames.optJSONObject(i);
            group.addView(window.newBrowser(frame.optString("name"), realPath(frame.optString("url"))));
        }
        window.setFrameGroupIndex(name, args.optInt("index"));
    }

    public void closeFrameGroup(String json, String moduleName) {
        webview.getMDWindow().closeFrameGroup(args(json).optString("name"));
    }

    public void setFrameGroupIndex(String json, String moduleName) {
        JSONObject args = args(json);
        webview.getMDWindow().setFrameGroupIndex(args.optString("name"), args.optInt("index"));
    }

    public void setFrameGroupAttr(String json, String moduleName) {
        JSONObject args = args(json);
        setAttrs(webview.getMDWindow().getFrameGroup(args.optString("name")), args);
    }

    public void removeLaunchView(String json, String moduleName) {
        activity().removeLaunchView();
    }

    public void startMethodTracing(String json, String moduleName) {
    }

    public void stopMethodTracing(String json, String moduleName) {
    }

    public void execScript(String json, String moduleName) {
        JSONObject args = args(json);
        MDWindow window = windows().getWindow(args.optString("name", webview.getMDWindow().getName()));
        if (window != null) {
            MDBrowser browser = args.has("frameName") ? window.getFrame(args.optString("frameName"))
                    : window.getWebview().getMdBrowser();
            if (browser != null) {
                browser.getWebview().evaluateJavascript(args.optString("script"), null);
            }
        }
    }

    public void addEventListener(String json, String moduleName) {
        JSONObject args = args(json);
        webview.eventListeners.put(args.optString("name"), args.optString("cbId"));
    }

    public void sendEvent(String json, String moduleName) {
        JSONObject args = args(json);
        activity().getMdFragmentManager().dispatchEvent(args.optString("name"), args.optString("extra"));
    }

    public void removeEventListener(String json, String moduleName) {
        webview.eventListeners.remove(args(json).optString("name"));
    }

    public String getEventList(String json, String moduleName) {
        return new JSONArray(webview.eventListeners.keySet()).toString();
    }

    public void ajax(String json, String moduleName) {
    }

    public void cancelAjax(String json, String moduleName) {
    }

    public void download(String json, String moduleName) {
    }

    public void cancelDownload(String json, String moduleName) {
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
        return null;
    }

    public String getPrefs(String json, String moduleName) {
        return null;
    }

    public void removePrefs(String json, String moduleName) {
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
        return null;
    }

    public void installApp(String json, String moduleName) {
    }

    public void openApp(String json, String moduleName) {
    }

    public String appIsInstalled(String json, String moduleName) {
        return null;
    }

    public void rebootApp(String json, String moduleName) {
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
