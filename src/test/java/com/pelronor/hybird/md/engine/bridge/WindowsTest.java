package com.pelronor.hybird.md.engine.bridge;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static com.pelronor.hybird.md.engine.bridge.BridgeTest.ECHO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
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
        invoke(root, "md", "openWin", "{name:'w2',url:'widget://b.html'}");
        assertEquals("file://" + WidgetDirs.getWidgetPath() + "/b.html", shadowOf(page(activity, "w2")).getLastLoadedUrl());
        invoke(root, "md", "openWin", "{name:'w3',url:'about:blank'}");
        invoke(root, "md", "openWin", "{name:'root'}");
        assertSame(root.getMDWindow(), windows.get(2));
        MDWebview w3 = page(activity, "w3");
        invoke(w3, ECHO, "echo", "");
        invoke(w3, "md", "closeWin", "");
        assertTrue(((BridgeTest.EchoModule) w3.modules.get(ECHO)).cleaned);
        invoke(root, "md", "closeToWin", "{name:'w2'}");
        assertEquals("w2", windows.get(0).getName());
        assertEquals(1, windows.size());
        invoke(page(activity, "w2"), "md", "openWin", "{name:'w4'}");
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
        invoke(root, "md", "setWinAttr", "{bgColor:'#ff0000'}");
        assertEquals(0xFFFF0000, ((ColorDrawable) root.getMDWindow().getBackground()).getColor());
        invoke(root, "md", "setScreenOrientation", "{orientation:'landscape'}");
        assertEquals(0, activity.getRequestedOrientation());
        ViewGroup container = (ViewGroup) root.getMDWindow().getParent();
        invoke(root, "md", "removeLaunchView", "");
        assertEquals(1, container.getChildCount());
        invoke(root, "md", "rebootApp", "");
        assertNotSame(activity, controller.get());
        assertNotNull(page(controller.get(), "root"));
    }

    @Test
    public void framesOpenChangeAnimateReorderAndClose() throws Exception {
        MDWebview root = page(start().get(), "root");
        MDWindow window = root.getMDWindow();
        invoke(root, "md", "openFrame", "{name:'f',url:'about:f',rect:{x:5,y:6,w:90,h:0},bgColor:'#00ff00'}");
        FrameLayout f = window.getFrame("f");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) f.getLayoutParams();
        assertArrayEquals(new int[] {5, 6, 90, -1}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals("about:f", shadowOf(window.getFrame("f").getWebview()).getLastLoadedUrl());
        invoke(root, "md", "setFrameAttr", "{name:'f',hidden:true}");
        assertEquals(View.GONE, f.getVisibility());
        invoke(root, "md", "doFrameAnimation", "{name:'f',translation:{x:30},alpha:0.5,duration:100,cbId:'an'}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30, f.getTranslationX(), 0);
        assertEquals("mdCallback(\"an\",\"{}\",null)", lastScript(root));
        invoke(root, "md", "openFrame", "{name:'g',url:'about:g'}");
        invoke(root, "md", "bringFrameToFront", "{name:'f'}");
        assertSame(f, window.getChildAt(2));
        invoke(root, "md", "sendFrameToBack", "{name:'f'}");
        assertSame(f, window.getChildAt(1));
        invoke(root, "md", "closeFrame", "{name:'g'}");
        invoke(root, "md", "setFrameAttr", "{name:'g',hidden:true}");
        invoke(window.getFrame("f").getWebview(), "md", "closeFrame", "");
        assertEquals(1, window.getChildCount());
    }

    @Test
    public void frameGroupsShowOneFrameAndReportTheIndex() throws Exception {
        MDWebview root = page(start().get(), "root");
        invoke(root, "md", "openFrameGroup", "{name:'g',index:1,frames:[{name:'a',url:'about:a'},{name:'b'}],cbId:'c'}");
        ViewGroup group = root.getMDWindow().getFrameGroup("g");
        assertEquals(View.GONE, group.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, group.getChildAt(1).getVisibility());
        assertTrue(lastScript(root).contains("\\\"index\\\":1"));
        invoke(root, "md", "setFrameGroupIndex", "{name:'g',index:0}");
        assertEquals(View.VISIBLE, group.getChildAt(0).getVisibility());
        assertTrue(lastScript(root).contains("\\\"index\\\":0"));
        invoke(root, "md", "setFrameGroupAttr", "{name:'g',hidden:true}");
        assertEquals(View.GONE, group.getVisibility());
        invoke(root, "md", "closeFrameGroup", "{name:'g'}");
        assertNull(root.getMDWindow().getFrameGroup("g"));
    }

    @Test
    public void execScriptRunsInTheNamedWindowOrFrame() throws Exception {
        MDActivity activity = start().get();
        MDWebview root = page(activity, "root");
        invoke(root, "md", "openWin", "{name:'w2',url:'about:blank'}");
        MDWebview w2 = page(activity, "w2");
        invoke(w2, "md", "openFrame", "{name:'f',url:'about:f'}");
        invoke(root, "md", "execScript", "{name:'w2',script:'a()'}");
        invoke(root, "md", "execScript", "{name:'w2',frameName:'f',script:'b()'}");
        assertEquals("a()", lastScript(w2));
        assertEquals("b()", lastScript(w2.getMDWindow().getFrame("f").getWebview()));
    }

    @Test
    public void historyAnswersAndMovesTheCallersPage() throws Exception {
        MDWebview root = page(start().get(), "root");
        shadowOf(root).pushEntryToHistory("about:a");
        shadowOf(root).pushEntryToHistory("about:b");
        invoke(root, "md", "canGoForward", "{cbId:'f'}");
        assertEquals("mdCallback(\"f\",\"{\\\"status\\\":false}\",null)", lastScript(root));
        invoke(root, "md", "canGoBack", "{cbId:'b'}");
        assertTrue(lastScript(root).contains("true"));
        invoke(root, "md", "goBack", "");
        assertEquals(1, shadowOf(root).getGoBackInvocations());
        invoke(root, "md", "canGoForward", "{cbId:'f'}");
        assertTrue(lastScript(root).contains("true"));
        invoke(root, "md", "goForward", "");
        assertEquals(1, shadowOf(root).getGoForwardInvocations());
    }
}
