/*
 * Pairs one MDWebview with the frame or window name it is known by, adding the webview as its
 * child at construction so getMdBrowser can find this wrapper.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.webview.MDWebview;

public class MDBrowser extends FrameLayout {
    private final String name;
    private final MDWebview webview;

    public MDBrowser(Context context, String name, MDWebview webview) {
        super(context);
        this.name = name;
        this.webview = webview;
        addView(webview);
    }

    public String getName() {
        return name;
    }

    public MDWebview getWebview() {
        return webview;
    }
}
