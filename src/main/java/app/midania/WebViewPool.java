/*
 * Keeps a process-wide queue of prebuilt web views so that windows can take one without waiting
 * for it to be built. obtain hands out a pooled view, or builds one when the queue is empty, binds
 * it to the window, and then schedules a refill on the main thread. Views are built with whatever
 * activity is set when the posted refill runs, so setActivity should be called before that
 * happens.
 */
package app.midania;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.concurrent.ConcurrentLinkedQueue;

public class WebViewPool {

    private static int poolSize = 5;

    static WebViewPool instance;

    MDActivity activity;

    ConcurrentLinkedQueue<MDWebview> webViews;

    Handler handler;

    public WebViewPool() {
        webViews = new ConcurrentLinkedQueue<>();
        handler = new Handler(Looper.getMainLooper());
        refill();
    }

    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }

    public void setActivity(MDActivity activity) {
        this.activity = activity;
    }

    public MDWebview obtain(MDWindow window) {
        MDWebview webview;
        if (webViews.size() != 0) {
            webview = webViews.poll();
            Log.i("vassonic", " 取走一个webView" + webViews.size());
        } else {
            webview = createWebView();
            Log.i("vassonic", " 直接创建一个webView" + webViews.size());
        }
        webview.setMDWindow(window);
        refill();
        return webview;
    }

    private void refill() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The shortfall is measured when the task runs, not when it is posted: two obtains
                // from a full pool of 5 post two refills, the first adds 2 and the second adds 0.
                int webviewsCount = webViews.size();
                Log.i("vassonic", " 补充一个webView" + (poolSize - webviewsCount));
                for (int i = 0; i < poolSize - webviewsCount; i++) {
                    webViews.add(createWebView());
                }
            }
        });
    }

    private MDWebview createWebView() {
        return new MDWebview(activity);
    }
}
