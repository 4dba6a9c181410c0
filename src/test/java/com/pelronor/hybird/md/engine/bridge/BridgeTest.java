package com.pelronor.hybird.md.engine.bridge;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    public static class EchoModule extends MDModule {
        int resultCode;

        public EchoModule(Context context, MDWebview webview) {
            super(context, webview);
        }

        public String echo(String json, String moduleName) {
            return moduleName + json;
        }

        public void ping(String json, String moduleName) {
            excuteCallback("m1", json, null);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
        }
    }

    private static final String ECHO = EchoModule.class.getName();

    @Test
    public void engineCallsReturnAtOnceOnlyForTypeOne() throws Exception {
        MDWebview page = page(start().get(), "root");
        MDWebview md = (MDWebview) shadowOf(page).getJavascriptInterface("md");
        assertNull(md.invoke("md", "addEventListener", "{\"name\":\"a\",\"cbId\":\"1\"}"));
        assertEquals("[]", md.invoke("md", "getEventList", "{}"));
        idle();
        assertEquals("[\"a\"]", md.invoke("md", "getEventList", "{}"));
        assertNull(invoke(page, "md", "noSuchMethod", "{}"));
    }

    @Test
    public void callbacksRunMdCallbackInThePage() throws Exception {
        MDWebview page = page(start().get(), "root");
        CallbackInfo info = new CallbackInfo();
        info.callbackId = "7";
        info.data = "{\"a\":\"b\"}";
        page.executeCallback(info);
        assertEquals("mdCallback(\"7\",\"{\\\"a\\\":\\\"b\\\"}\",null)", lastScript(page));
        info.error = "bad";
        page.executeCallbackOnMainThread(info);
        assertFalse(lastScript(page).contains("bad"));
        idle();
        assertTrue(lastScript(page).endsWith(",\"bad\")"));
    }

    @Test
    public void eventsReachTheListeningPagesOfEveryWindow() throws Exception {
        MDActivity activity = start().get();
        MDWebview root = page(activity, "root");
        MDWebview other = activity.getMdFragmentManager().openWin("other", "about:blank").getWebview();
        invoke(root, "md", "addEventListener", "{\"name\":\"go\",\"cbId\":\"r\"}");
        invoke(other, "md", "addEventListener", "{\"name\":\"go\",\"cbId\":\"o\"}");
        invoke(root, "md", "sendEvent", "{\"name\":\"go\",\"extra\":{\"k\":1}}");
        assertEquals("mdCallback(\"r\",\"{\\\"k\\\":1}\",null)", lastScript(root));
        assertEquals("mdCallback(\"o\",\"{\\\"k\\\":1}\",null)", lastScript(other));
        invoke(other, "md", "removeEventListener", "{\"name\":\"go\"}");
        assertEquals("[]", invoke(other, "md", "getEventList", "{}"));
    }

    @Test
    public void modulesAreCreatedOncePerPageAndCalledByMethodName() throws Exception {
        MDWebview page = page(start().get(), "root");
        assertEquals(ECHO + "{}", invoke(page, ECHO, "echo", "{}"));
        MDModule module = page.modules.get(ECHO);
        assertEquals(ECHO, module.getModuleName());
        assertNull(invoke(page, ECHO, "ping", "x"));
        assertSame(module, page.modules.get(ECHO));
        assertEquals("mdCallback(\"m1\",\"x\",null)", lastScript(page));
        assertNull(invoke(page, ECHO, "missing", "{}"));
        assertNull(invoke(page, "no.such.Module", "echo", "{}"));
        assertNull(invoke(page, String.class.getName(), "echo", "{}"));
    }

    @Test
    public void moduleViewsEventsAndResultsGoThroughItsWindow() throws Exception {
        MDActivity activity = start().get();
        MDWebview page = page(activity, "root");
        MDWindow window = page.getMDWindow();
        invoke(page, "md", "addEventListener", "{\"name\":\"shown\",\"cbId\":\"s\"}");
        invoke(page, ECHO, "echo", "{}");
        EchoModule module = (EchoModule) page.modules.get(ECHO);
        View inWindow = new View(activity);
        View inPage = new View(activity);
        module.insertViewToCurWindow(inWindow, new FrameLayout.LayoutParams(10, 10));
        module.insertViewToCurWebview(inPage, new FrameLayout.LayoutParams(10, 10), "shown");
        idle();
        assertSame(window, inWindow.getParent());
        assertSame(page, inPage.getParent());
        assertEquals("mdCallback(\"s\",\"\",null)", lastScript(page));
        module.removeViewFromCurWindow(inWindow);
        assertNull(inWindow.getParent());
        module.sendEvent("shown", "again");
        idle();
        assertEquals("mdCallback(\"s\",\"again\",null)", lastScript(page));
        module.startActivityForResult(new Intent("pick"), 3);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, module.resultCode);
    }
}
