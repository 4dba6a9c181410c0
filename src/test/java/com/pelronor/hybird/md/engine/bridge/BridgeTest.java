/*
 * Drives the JavaScript bridge, where a page's md interface reaches built-in engine methods under
 * module name md, or MDModule subclasses named by class name. EchoModule is a small module whose
 * methods take the JSON argument and the module name, and whose clean and onActivityResult hooks
 * record that they ran. The tests cover results returned at once versus posted, prefs, scheme URL
 * mapping, events across windows, module caching and a module's access to its window.
 */
package com.pelronor.hybird.md.engine.bridge;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.solmenex.WidgetDirs;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    public static class EchoModule extends MDModule {
        int resultCode;
        boolean cleaned;

        public EchoModule(Context context, MDWebview webview) {
            super(context, webview);
        }

        /**
         * Module methods are found by name, with the JSON argument first and the module name
         * second; the returned string goes straight back to the page.
         */
        public String echo(String json, String moduleName) {
            return moduleName + json;
        }

        public void ping(String json, String moduleName) {
            // Answers later through excuteCallback, which the page sees as mdCallback("m", json,
            // null).
            excuteCallback("m", json, null);
        }

        @Override
        public void clean() {
            cleaned = true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
        }
    }

    /**
     * Modules are named by fully qualified class name, so ECHO is what pages pass to invoke.
     */
    static final String ECHO = EchoModule.class.getName();

    @Test
    public void engineCallsReturnAtOnceOnlyForTypeOne() throws Exception {
        MDWebview page = page(start().get(), "root");
        MDWebview md = (MDWebview) shadowOf(page).getJavascriptInterface("md");
        // Calling the interface directly skips idle: addEventListener answers null and its effect
        // is posted, so getEventList still gives [] until the looper runs.
        assertNull(md.invoke("md", "addEventListener", "{name:'a',cbId:'1'}"));
        assertEquals("[]", md.invoke("md", "getEventList", ""));
        idle();
        assertEquals("[\"a\"]", md.invoke("md", "getEventList", ""));
        // An unknown engine method answers null rather than throwing.
        assertNull(md(page, "noSuchMethod", ""));
    }

    @Test
    public void prefsAreSetGotAndRemoved() throws Exception {
        MDWebview page = page(start().get(), "root");
        assertEquals("true", md(page, "setPrefs", "{key:'k',value:'v'}"));
        assertEquals("v", md(page, "getPrefs", "{key:'k'}"));
        md(page, "removePrefs", "{key:'k'}");
        // After removal getPrefs answers an empty string, not null.
        assertEquals("", md(page, "getPrefs", "{key:'k'}"));
    }

    @Test
    public void schemeUrlsGiveTheirRealPaths() throws Exception {
        MDWebview page = page(start().get(), "root");
        assertEquals(WidgetDirs.getWidgetPath() + "/a.html", md(page, "getSchemeURLRealPath", "{url:'widget://a.html'}"));
        assertEquals(MDFileUtil.getAppSdcardPath() + "/b", md(page, "getSchemeURLRealPath", "{url:'fs://b'}"));
        assertEquals("http://h/c", md(page, "getSchemeURLRealPath", "{url:'http://h/c'}"));
    }

    @Test
    public void eventsReachTheListeningPagesOfEveryWindow() throws Exception {
        MDActivity activity = start().get();
        MDWebview root = page(activity, "root");
        MDWebview other = activity.getMdFragmentManager().openWin("other", "about:blank").getWebview();
        md(root, "addEventListener", "{name:'go',cbId:'r'}");
        md(other, "addEventListener", "{name:'go',cbId:'o'}");
        // sendEvent from one window reaches listeners in every window, each getting its own cbId
        // with the extra as second argument.
        md(root, "sendEvent", "{name:'go',extra:'x'}");
        assertEquals("mdCallback(\"r\",\"x\",null)", lastScript(root));
        assertEquals("mdCallback(\"o\",\"x\",null)", lastScript(other));
        md(other, "removeEventListener", "{name:'go'}");
        assertEquals("[]", md(other, "getEventList", ""));
    }

    @Test
    public void modulesAreCreatedOncePerPageAndCalledByMethodName() throws Exception {
        MDWebview page = page(start().get(), "root");
        assertEquals(ECHO + "{}", invoke(page, ECHO, "echo", "{}"));
        // The module created on first call is kept in the page's modules map under its name, and
        // later calls reuse that same instance.
        MDModule module = page.modules.get(ECHO);
        assertEquals(ECHO, module.getModuleName());
        assertNull(invoke(page, ECHO, "ping", "x"));
        assertSame(module, page.modules.get(ECHO));
        assertEquals("mdCallback(\"m\",\"x\",null)", lastScript(page));
        // A missing method, an unknown class and a class that is not an MDModule each answer null.
        assertNull(invoke(page, ECHO, "missing", ""));
        assertNull(invoke(page, "no.Such", "echo", ""));
        assertNull(invoke(page, "java.lang.String", "echo", ""));
    }

    @Test
    public void moduleViewsEventsAndResultsGoThroughItsWindow() throws Exception {
        MDActivity activity = start().get();
        MDWebview page = page(activity, "root");
        md(page, "addEventListener", "{name:'shown',cbId:'s'}");
        invoke(page, ECHO, "echo", "");
        EchoModule module = (EchoModule) page.modules.get(ECHO);
        View inWindow = new View(activity);
        View inPage = new View(activity);
        // insertViewToCurWindow adds the view to the page's window, while insertViewToCurWebview
        // adds it to the page itself and fires the named event, which reaches the shown listener
        // after idle.
        module.insertViewToCurWindow(inWindow, new LayoutParams(9, 9));
        module.insertViewToCurWebview(inPage, new LayoutParams(9, 9), "shown");
        idle();
        assertSame(page.getMDWindow(), inWindow.getParent());
        assertSame(page, inPage.getParent());
        assertEquals("mdCallback(\"s\",\"\",null)", lastScript(page));
        module.removeViewFromCurWindow(inWindow);
        assertNull(inWindow.getParent());
        // sendEvent from a module carries its extra into the listener's callback.
        module.sendEvent("shown", "again");
        idle();
        assertTrue(lastScript(page).contains("again"));
        // The result for the intent the module started is routed to its onActivityResult; -1 is
        // Activity.RESULT_OK.
        module.startActivityForResult(new Intent("pick"), 3);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, null);
        assertEquals(-1, module.resultCode);
    }
}
