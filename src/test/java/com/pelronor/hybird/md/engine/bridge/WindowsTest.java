/*
 * Drives window, frame, frame-group, script and history calls through the bridge and checks the
 * resulting view tree and page state. Windows are kept in the fragment manager's list, which the
 * tests read to see which window is last, and so on top. Frames and frame groups are looked up by
 * name on an MDWindow, and their places among the window's children show stacking order.
 */
package com.pelronor.hybird.md.engine.bridge;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static com.pelronor.hybird.md.engine.bridge.BridgeTest.ECHO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.solmenex.WidgetDirs;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    @Test
    public void windowsOpenComeBackToTheTopAndClose() throws Exception {
        MDActivity activity = start().get();
        MDWebview root = page(activity, "root");
        List<MDWindow> windows = activity.getMdFragmentManager().getWindows();
        md(root, "openWin", "{name:'w2',url:'widget://b.html'}");
        assertEquals("file://" + WidgetDirs.getWidgetPath() + "/b.html", shadowOf(page(activity, "w2")).getLastLoadedUrl());
        md(root, "openWin", "{name:'w3',url:'about:blank'}");
        // Opening a name that is already open moves that window to the end rather than adding one,
        // giving w2, w3, root.
        md(root, "openWin", "{name:'root'}");
        assertEquals("root", windows.get(2).getName());
        MDWebview w3 = page(activity, "w3");
        invoke(w3, ECHO, "echo", "");
        // Closing a window calls clean on the modules its page created.
        md(w3, "closeWin", "");
        assertTrue(((BridgeTest.EchoModule) w3.modules.get(ECHO)).cleaned);
        // With w3 closed the list is w2, root; closeToWin closes what lies above w2, leaving w2
        // alone.
        md(root, "closeToWin", "{name:'w2'}");
        assertEquals("w2", windows.get(0).getName());
        md(page(activity, "w2"), "openWin", "{name:'w4'}");
        // Back closes the top window w4; with one window left, the next back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(1, windows.size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowAttributesLaunchViewAndReboot() throws Exception {
        ActivityController<MDActivity> controller = start();
        MDActivity activity = controller.get();
        MDWebview root = page(activity, "root");
        md(root, "setWinAttr", "{bgColor:'#ff0000'}");
        // #ff0000 is read as opaque red, 0xFFFF0000, and becomes the window's background.
        assertEquals(0xFFFF0000, ((ColorDrawable) root.getMDWindow().getBackground()).getColor());
        md(root, "setScreenOrientation", "{orientation:'landscape'}");
        // 0 is Android's SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, activity.getRequestedOrientation());
        ViewGroup container = (ViewGroup) root.getMDWindow().getParent();
        md(root, "removeLaunchView", "");
        // With the launch view gone, the window is the only child of its container.
        assertEquals(1, container.getChildCount());
        md(root, "rebootApp", "");
        // rebootApp gives the controller a new activity, which again opens a root window.
        assertNotSame(activity, controller.get());
        assertNotNull(page(controller.get(), "root"));
    }

    @Test
    public void framesOpenChangeAnimateReorderAndClose() throws Exception {
        MDWebview root = page(start().get(), "root");
        MDWindow window = root.getMDWindow();
        md(root, "openFrame", "{name:'f',url:'about:f',rect:{x:5,y:6,w:90,h:0},bgColor:'#00ff00'}");
        FrameLayout f = window.getFrame("f");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) f.getLayoutParams();
        // Rect x and y become the left and top margins and w the width; h of 0 becomes -1,
        // MATCH_PARENT.
        assertEquals(List.of(5, 6, 90, -1), List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        md(root, "setFrameAttr", "{name:'f',hidden:true}");
        assertEquals(View.GONE, f.getVisibility());
        md(root, "doFrameAnimation", "{name:'f',translation:{x:30},alpha:0.5,duration:100,cbId:'an'}");
        // Advancing the clock a full second outlasts the 100 ms animation, so its end state and
        // its callback with {} as data are in place.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30, f.getTranslationX(), 0);
        assertEquals("mdCallback(\"an\",\"{}\",null)", lastScript(root));
        md(root, "openFrame", "{name:'g',url:'about:g'}");
        md(root, "bringFrameToFront", "{name:'f'}");
        // The window's first child comes before its frames: bringing f to the front puts it after
        // g at index 2, and sending it back puts it at index 1.
        assertSame(f, window.getChildAt(2));
        md(root, "sendFrameToBack", "{name:'f'}");
        assertSame(f, window.getChildAt(1));
        md(root, "closeFrame", "{name:'g'}");
        // setFrameAttr on the already closed frame g does not throw.
        md(root, "setFrameAttr", "{name:'g'}");
        // closeFrame without a name, called from the frame's own page, closes that frame, leaving
        // the window with one child.
        md(window.getFrame("f").getWebview(), "closeFrame", "");
        assertEquals(1, window.getChildCount());
    }

    @Test
    public void frameGroupsShowOneFrameAndReportTheIndex() throws Exception {
        MDWebview root = page(start().get(), "root");
        // Index 1 shows the second frame b and hides a, and the callback reports the index in
        // escaped JSON.
        md(root, "openFrameGroup", "{name:'g',index:1,frames:[{name:'a',url:'about:a'},{name:'b'}],cbId:'c'}");
        ViewGroup group = root.getMDWindow().getFrameGroup("g");
        assertEquals(View.GONE, group.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, group.getChildAt(1).getVisibility());
        assertTrue(lastScript(root).contains("\\\"index\\\":1"));
        // setFrameGroupIndex moves visibility to the chosen frame and reports the new index.
        md(root, "setFrameGroupIndex", "{name:'g',index:0}");
        assertEquals(View.VISIBLE, group.getChildAt(0).getVisibility());
        assertTrue(lastScript(root).contains("\\\"index\\\":0"));
        md(root, "setFrameGroupAttr", "{name:'g',hidden:true}");
        assertEquals(View.GONE, group.getVisibility());
        md(root, "closeFrameGroup", "{name:'g'}");
        assertNull(root.getMDWindow().getFrameGroup("g"));
    }

    @Test
    public void execScriptRunsInTheNamedWindowOrFrame() throws Exception {
        MDActivity activity = start().get();
        MDWebview root = page(activity, "root");
        md(root, "openWin", "{name:'w2',url:'about:blank'}");
        MDWebview w2 = page(activity, "w2");
        md(w2, "openFrame", "{name:'f',url:'about:f'}");
        // execScript runs in the named window's page, or in that window's frame when frameName is
        // given.
        md(root, "execScript", "{name:'w2',script:'a()'}");
        md(root, "execScript", "{name:'w2',frameName:'f',script:'b()'}");
        assertEquals("a()", lastScript(w2));
        assertEquals("b()", lastScript(w2.getMDWindow().getFrame("f").getWebview()));
    }

    @Test
    public void historyAnswersAndMovesTheCallersPage() throws Exception {
        MDWebview root = page(start().get(), "root");
        // Two pushed entries leave the page on about:b, with nothing forward and one step back.
        shadowOf(root).pushEntryToHistory("about:a");
        shadowOf(root).pushEntryToHistory("about:b");
        md(root, "canGoForward", "{cbId:'f'}");
        // The status comes as escaped JSON in the second argument.
        assertEquals("mdCallback(\"f\",\"{\\\"status\\\":false}\",null)", lastScript(root));
        md(root, "canGoBack", "{cbId:'b'}");
        assertTrue(lastScript(root).contains("true"));
        md(root, "goBack", "");
        assertEquals(1, shadowOf(root).getGoBackInvocations());
        md(root, "canGoForward", "{cbId:'f'}");
        // After goBack the page is on about:a, so it can go forward again.
        assertTrue(lastScript(root).contains("true"));
        md(root, "goForward", "");
        assertEquals(1, shadowOf(root).getGoForwardInvocations());
    }
}
