/*
 * Routes a bridge method name to the JSBridge method of the same name and reports whether that
 * name returns a value. The JSON argument and module name are passed through unchanged. dispatch
 * makes the call and returns the bridge's string for the value-returning methods, or null for all
 * others. getInvokeType reports 1 for those same value-returning names and 3 for everything else.
 * The two methods share no state, but callers depend on them agreeing, because the type tells
 * whether the string from dispatch carries a result. Both switch on the raw name, so matching is
 * exact and case-sensitive.
 */
package com.pelronor.hybird.md.engine.bridge;

/**
 * Dispatches a bridge method name to the matching JSBridge call.
 */
public final class BridgeDispatcher {
    /**
     * Example: dispatch(bridge, "getPrefs", json, name) returns whatever bridge.getPrefs gives
     * back. dispatch(bridge, "toast", json, name) calls bridge.toast and returns null. A name with
     * no matching case calls nothing on the bridge and also returns null, so a null return alone
     * cannot tell a void call from an unknown name.
     */
    public static String dispatch(JSBridge bridge, String methodName, String json, String moduleName) {
        // Stays null unless a value-returning case runs; such a case can also leave it null if the
        // bridge method itself returns null.
        String result = null;
        // A switch on a String calls methodName.hashCode(), so a null name throws
        // NullPointerException before any bridge call. There is no default branch, so a name that
        // matches no case passes through without any call.
        switch (methodName) {
            case "openWin":
                // Every case passes json and moduleName on untouched; any parsing of the JSON
                // happens inside the JSBridge method.
                bridge.openWin(json, moduleName);
                break;
            case "setScreenOrientation":
                bridge.setScreenOrientation(json, moduleName);
                break;
            case "closeToWin":
                bridge.closeToWin(json, moduleName);
                break;
            case "closeWin":
                bridge.closeWin(json, moduleName);
                break;
            case "setWinAttr":
                bridge.setWinAttr(json, moduleName);
                break;
            case "openFrame":
                bridge.openFrame(json, moduleName);
                break;
            case "setFrameAttr":
                bridge.setFrameAttr(json, moduleName);
                break;
            case "doFrameAnimation":
                bridge.doFrameAnimation(json, moduleName);
                break;
            case "bringFrameToFront":
                bridge.bringFrameToFront(json, moduleName);
                break;
            case "sendFrameToBack":
                bridge.sendFrameToBack(json, moduleName);
                break;
            case "closeFrame":
                bridge.closeFrame(json, moduleName);
                break;
            case "openFrameGroup":
                bridge.openFrameGroup(json, moduleName);
                break;
            case "closeFrameGroup":
                bridge.closeFrameGroup(json, moduleName);
                break;
            case "setFrameGroupIndex":
                bridge.setFrameGroupIndex(json, moduleName);
                break;
            case "setFrameGroupAttr":
                bridge.setFrameGroupAttr(json, moduleName);
                break;
            case "removeLaunchView":
                bridge.removeLaunchView(json, moduleName);
                break;
            case "startMethodTracing":
                bridge.startMethodTracing(json, moduleName);
                break;
            case "stopMethodTracing":
                bridge.stopMethodTracing(json, moduleName);
                break;
            case "execScript":
                bridge.execScript(json, moduleName);
                break;
            case "addEventListener":
                bridge.addEventListener(json, moduleName);
                break;
            case "sendEvent":
                bridge.sendEvent(json, moduleName);
                break;
            case "removeEventListener":
                bridge.removeEventListener(json, moduleName);
                break;
            case "getEventList":
                // Cases that assign result must be the same set of names that getInvokeType lists under
                // type 1. Otherwise the sync/async type and the returned value disagree.
                result = bridge.getEventList(json, moduleName);
                break;
            case "ajax":
                // Network calls such as ajax and download are dispatched as void calls, so
                // dispatch returns null for them and getInvokeType gives them type 3.
                bridge.ajax(json, moduleName);
                break;
            case "cancelAjax":
                bridge.cancelAjax(json, moduleName);
                break;
            case "download":
                bridge.download(json, moduleName);
                break;
            case "cancelDownload":
                bridge.cancelDownload(json, moduleName);
                break;
            case "sendLocalNotification":
                // Unlike cancelLocalNotification just below, sending a notification returns a
                // string, and that string becomes the dispatch result.
                result = bridge.sendLocalNotification(json, moduleName);
                break;
            case "cancelLocalNotification":
                bridge.cancelLocalNotification(json, moduleName);
                break;
            case "toast":
                bridge.toast(json, moduleName);
                break;
            case "alert":
                bridge.alert(json, moduleName);
                break;
            case "confirm":
                bridge.confirm(json, moduleName);
                break;
            case "prompt":
                bridge.prompt(json, moduleName);
                break;
            case "actionSheet":
                bridge.actionSheet(json, moduleName);
                break;
            case "showProgress":
                bridge.showProgress(json, moduleName);
                break;
            case "hideProgress":
                bridge.hideProgress(json, moduleName);
                break;
            case "openPicker":
                bridge.openPicker(json, moduleName);
                break;
            case "setPrefs":
                result = bridge.setPrefs(json, moduleName);
                break;
            case "getPrefs":
                result = bridge.getPrefs(json, moduleName);
                break;
            case "removePrefs":
                bridge.removePrefs(json, moduleName);
                break;
            case "openDatabase":
                // All five database operations, openDatabase through selectSql, return their
                // string directly, so the caller has the outcome as soon as dispatch returns.
                result = bridge.openDatabase(json, moduleName);
                break;
            case "closeDatabase":
                result = bridge.closeDatabase(json, moduleName);
                break;
            case "transaction":
                result = bridge.transaction(json, moduleName);
                break;
            case "executeSql":
                result = bridge.executeSql(json, moduleName);
                break;
            case "selectSql":
                result = bridge.selectSql(json, moduleName);
                break;
            case "startLocation":
                bridge.startLocation(json, moduleName);
                break;
            case "stopLocation":
                bridge.stopLocation(json, moduleName);
                break;
            case "getAddress":
                bridge.getAddress(json, moduleName);
                break;
            case "call":
                bridge.call(json, moduleName);
                break;
            case "sms":
                bridge.sms(json, moduleName);
                break;
            case "mail":
                bridge.mail(json, moduleName);
                break;
            case "getSchemeURLRealPath":
                // getSchemeURLRealPath and appIsInstalled are the last two value-returning cases;
                // every case after them leaves result null.
                result = bridge.getSchemeURLRealPath(json, moduleName);
                break;
            case "installApp":
                bridge.installApp(json, moduleName);
                break;
            case "openApp":
                bridge.openApp(json, moduleName);
                break;
            case "appIsInstalled":
                result = bridge.appIsInstalled(json, moduleName);
                break;
            case "rebootApp":
                bridge.rebootApp(json, moduleName);
                break;
            case "getMedia":
                bridge.getMedia(json, moduleName);
                break;
            case "saveMediaToAlbum":
                bridge.saveMediaToAlbum(json, moduleName);
                break;
            case "startRecord":
                bridge.startRecord(json, moduleName);
                break;
            case "stopRecord":
                bridge.stopRecord(json, moduleName);
                break;
            case "startPlay":
                bridge.startPlay(json, moduleName);
                break;
            case "setPlayMode":
                bridge.setPlayMode(json, moduleName);
                break;
            case "stopPlay":
                bridge.stopPlay(json, moduleName);
                break;
            case "openVideo":
                bridge.openVideo(json, moduleName);
                break;
            case "canGoBack":
                bridge.canGoBack(json, moduleName);
                break;
            case "goBack":
                bridge.goBack(json, moduleName);
                break;
            case "canGoForward":
                bridge.canGoForward(json, moduleName);
                break;
            case "goForward":
                bridge.goForward(json, moduleName);
                break;
            case "getAppIcon":
                bridge.getAppIcon(json, moduleName);
                break;
        }
        // Returns the one value set by the matched case; every case ends in break, so no later
        // case can overwrite it.
        return result;
    }

    // Methods returning a value synchronously get type 1, all others type 3
    public static int getInvokeType(String methodName) {
        int type = 1;
        // Names absent from this list get type 3, including names that dispatch does not handle at
        // all. A null name throws NullPointerException. When a dispatch case starts or stops
        // assigning result, update this list to match.
        switch (methodName) {
            // These 11 labels fall through to one shared body, and they are exactly the 11 names
            // for which dispatch assigns result. Example: getInvokeType("selectSql") gives 1,
            // while getInvokeType("canGoBack") gives 3.
            case "getEventList":
            case "sendLocalNotification":
            case "setPrefs":
            case "getPrefs":
            case "openDatabase":
            case "closeDatabase":
            case "transaction":
            case "executeSql":
            case "selectSql":
            case "getSchemeURLRealPath":
            case "appIsInstalled":
                type = 1;
                break;
            default:
                type = 3;
                break;
        }
        // Only the values 1 and 3 can come back from here.
        return type;
    }
}
