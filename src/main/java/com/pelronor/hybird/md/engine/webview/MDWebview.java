/*
 * Hosts one page and exposes itself to it as the JavaScript object md. invoke routes each call:
 * module "md" goes to this page's JSBridge through BridgeDispatcher, and any other name is loaded
 * as a module class by reflection and cached per page. Type-1 md methods and module methods
 * declared to return String run at once on the calling thread and hand back their value. Every
 * other call is posted to the main thread and returns null straight away. Results return to the
 * page as mdCallback(id, data, error) scripts run on the main thread, and events reach it through
 * eventListeners.
 */
package com.pelronor.hybird.md.engine.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.*;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.*;

import org.json.JSONObject;

import invoke.MethodInfo;
import log.LogUtil;

import java.lang.reflect.Method;
import java.util.*;

/**
 * A page's webview. The page calls native code through md.invoke(moduleName, methodName, json).
 */
public class MDWebview extends WebView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JSBridge jsBridge = new JSBridge(this);
    private MDWindow window;
    /** Event name → the page's callback id. */
    public final Map<String, String> eventListeners = new LinkedHashMap<>();
    /** Module class name → the module created for this page. */
    public final Map<String, MDModule> modules = new LinkedHashMap<>();

    public MDWebview(MDActivity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        // Exposes this object to the page as md, so the page can call the @JavascriptInterface
        // method invoke.
        addJavascriptInterface(this, "md");
    }

    public void setMDWindow(MDWindow window) {
        this.window = window;
    }

    public MDWindow getMDWindow() {
        return window;
    }

    public MDBrowser getMdBrowser() {
        // Valid once MDBrowser's constructor has added this webview; before that the parent is
        // null.
        return (MDBrowser) getParent();
    }

    @JavascriptInterface
    public String invoke(String moduleName, String methodName, String json) {
        if ("md".equals(moduleName)) {
            if (BridgeDispatcher.getInvokeType(methodName) == 1) {
                return BridgeDispatcher.dispatch(jsBridge, methodName, json, moduleName);
            }
            mainHandler.post(() -> BridgeDispatcher.dispatch(jsBridge, methodName, json, moduleName));
            return null;
        }
        // An unknown or failing module name, or a method the module does not expose, returns null
        // to the page.
        MDModule module = getModule(moduleName);
        MethodInfo info = module == null ? null : module.getModuleExecuteInfo(methodName);
        if (info == null || info.method == null) {
            return null;
        }
        // A String return type is called synchronously so the page gets the value; any other
        // return type runs later on the main thread.
        if (info.returnType == String.class) {
            return callModule(module, info.method, json, moduleName);
        }
        mainHandler.post(() -> callModule(module, info.method, json, moduleName));
        return null;
    }

    private MDModule getModule(String moduleName) {
        // Modules are created once per page and reused; a class that fails to load or is not an
        // MDModule is logged and not cached, so it is tried again on the next call.
        MDModule module = modules.get(moduleName);
        if (module == null) {
            try {
                // moduleName must be a full class name with a public (Context, MDWebview)
                // constructor, and window must already be set, since the context comes from it.
                module = Class.forName(moduleName).asSubclass(MDModule.class)
                        .getConstructor(Context.class, MDWebview.class).newInstance(window.getContext(), this);
                module.setModuleName(moduleName);
                modules.put(moduleName, module);
            } catch (ReflectiveOperationException | ClassCastException e) {
                LogUtil.d(e.getMessage());
            }
        }
        return module;
    }

    private static String callModule(MDModule module, Method method, String json, String moduleName) {
        try {
            // A void method yields null through the cast; an exception thrown inside the method
            // arrives as InvocationTargetException, is logged, and null is returned.
            return (String) method.invoke(module, json, moduleName);
        } catch (ReflectiveOperationException e) {
            LogUtil.d(e.getMessage());
            return null;
        }
    }

    public void executeCallback(CallbackInfo callbackInfo) {
        // Example: id "7", data {"a":1} and no error give mdCallback("7","{\"a\":1}",null);
        // quoting keeps quotes and backslashes in the data from breaking the script.
        evaluateJavascript("mdCallback(" + literal(callbackInfo.callbackId) + "," + literal(callbackInfo.data)
                + "," + literal(callbackInfo.error) + ")", null);
    }

    public void executeCallbackOnMainThread(CallbackInfo callbackInfo) {
        // Posts even when already on the main thread, so the callback runs after the current task;
        // evaluateJavascript must run on the main thread.
        mainHandler.post(() -> executeCallback(callbackInfo));
    }

    public void executeCallbackOnMainThread(String callbackId, String data, String error) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        callbackInfo.data = data;
        callbackInfo.error = error;
        executeCallbackOnMainThread(callbackInfo);
    }

    private static String literal(String text) {
        // null becomes the bare JavaScript null rather than the string "null".
        return text == null ? "null" : JSONObject.quote(text);
    }

    public void dispatchEvent(String type, String data) {
        // Only the latest callback registered for this type is called; with no listener the event
        // is dropped for this page.
        String callbackId = eventListeners.get(type);
        if (callbackId != null) {
            executeCallbackOnMainThread(callbackId, data, null);
        }
    }
}
