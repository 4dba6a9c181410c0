package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import org.json.JSONArray;
import org.json.JSONObject;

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

    private void callback(JSONObject args, Object data, String error) {
        webview.executeCallbackOnMainThread(args.optString("cbId"), data == null ? null : data.toString(), error);
    }

    public void openWin(String json, String moduleName) {
    }

    public void setScreenOrientation(String json, String moduleName) {
    }

    public void closeToWin(String json, String moduleName) {
    }

    public void closeWin(String json, String moduleName) {
    }

    public void setWinAttr(String json, String moduleName) {
    }

    public void openFrame(String json, String moduleName) {
    }

    public void setFrameAttr(String json, String moduleName) {
    }

    public void doFrameAnimation(String json, String moduleName) {
    }

    public void bringFrameToFront(String json, String moduleName) {
    }

    public void sendFrameToBack(String json, String moduleName) {
    }

    public void closeFrame(String json, String moduleName) {
    }

    public void openFrameGroup(String json, String moduleName) {
    }

    public void closeFrameGroup(String json, String moduleName) {
    }

    public void setFrameGroupIndex(String json, String moduleName) {
    }

    public void setFrameGroupAttr(String json, String moduleName) {
    }

    public void removeLaunchView(String json, String moduleName) {
    }

    public void startMethodTracing(String json, String moduleName) {
    }

    public void stopMethodTracing(String json, String moduleName) {
    }

    public void execScript(String json, String moduleName) {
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
    }

    public void goBack(String json, String moduleName) {
    }

    public void canGoForward(String json, String moduleName) {
    }

    public void goForward(String json, String moduleName) {
    }

    public void getAppIcon(String json, String moduleName) {
    }
}
