/*
 * Base class for native extension modules. Each module holds the Context and MDWebview it works
 * in, and it owns a ModuleMethodHandler that finds its public methods by name. Subclass code sends
 * results back through excuteCallback, which wraps a callback id, data and error into a
 * CallbackInfo for the webview. Subclasses reach the current window through
 * mdWebview.getMDWindow() to add or remove views, dispatch events or start activities. Every
 * helper dereferences mdWebview, so it must be non-null before any of them runs.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import invoke.MethodInfo;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

/**
 * MDModule 模块扩展公共基类，实现native 接口动态扩展功能
 */
public abstract class MDModule {

    protected MDWebview mdWebview;

    protected Context mContext;

    /**
     * Created in the constructor for this module; it is package-private, so other bridge classes
     * can reach it.
     */
    ModuleMethodHandler moduleMethodHandler;

    /**
     * The constructor does not set this, so it stays null until setModuleName is called.
     */
    private String moduleName;

    public MDModule(Context mContext, MDWebview mdWebview) {
        this.mContext = mContext;
        this.mdWebview = mdWebview;
        moduleMethodHandler = new ModuleMethodHandler(this);
    }

    public String getModuleName() {

        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMDWebview(MDWebview mdWebview) {
        this.mdWebview = mdWebview;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void excuteCallback(CallbackInfo callbackInfo) {
        mdWebview.executeCallback(callbackInfo);
    }

    /**
     * Any of the three values may be null; each one is stored in the CallbackInfo as given.
     */
    public void excuteCallback(String callbackId, String data, String error) {
        CallbackInfo cbInfo = new CallbackInfo();
        cbInfo.callbackId = callbackId;
        cbInfo.data = data;
        cbInfo.error = error;
        excuteCallback(cbInfo);
    }

    public void excuteCallbackOnMainThread(CallbackInfo callbackInfo) {
        mdWebview.executeCallbackOnMainThread(callbackInfo);
    }

    public void sendEvent(String systemEventType, String data) {
        mdWebview.getMDWindow().dispatchEvnets(systemEventType, data);
    }

    public void insertViewToCurWindow(View view, FrameLayout.LayoutParams lp) {
        mdWebview.getMDWindow().insertViewToCurWindow(view, lp);
    }

    public void insertViewToCurWebview(View view, FrameLayout.LayoutParams lp, String eventName) {
        mdWebview.getMDWindow().insertViewToWebview(view, lp, eventName);
    }

    public void removeViewFromCurWindow(View view) {
        mdWebview.getMDWindow().removeViewFromCurWindow(view);
    }

    public void clean() {
    }

    /**
     * Final and empty, so subclasses cannot add behaviour here; clean() is the empty method they
     * can override instead.
     */
    public final void onDestroy() {
    }

    /**
     * Registers this module with the window first, and only then asks the window to start the
     * intent with the given request code.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        mdWebview.getMDWindow().registerAcitvityForResult(this);
        mdWebview.getMDWindow().startActivityForResult(intent, requestCode);
    }

    protected void registerAcitvityForResult(MDModule module) {
        mdWebview.getMDWindow().registerAcitvityForResult(module);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public MDBrowser getMdBrowser() {
        return mdWebview.getMdBrowser();
    }

    /**
     * Returns null only if moduleMethodHandler has been cleared; otherwise the handler returns a
     * cached or newly resolved MethodInfo.
     */
    public MethodInfo getModuleExecuteInfo(String methodName) {
        if (moduleMethodHandler != null)
            return moduleMethodHandler.getMethodInfo(methodName);
        return null;
    }
}
