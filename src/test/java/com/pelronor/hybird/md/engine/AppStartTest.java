/*
 * Starts the app through the harness and checks the start-up wiring: the default
 * uncaught-exception handler, the unpacked index.html loaded by file URL into the root window's
 * page, that page sitting inside a pull-refresh browser, and a plain launch view beside the
 * window. It also checks crash logging and chaining, and that activity pause and stop, then
 * restart and resume, reach pages listening for the pause and resume events.
 */
package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;

import com.pelronor.hybird.md.engine.util.MDUncatchExHandler;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.solmenex.WidgetDirs;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startOpensRootWindowOnTheUnpackedWidgetUnderTheLaunchView() throws Exception {
        MDActivity activity = start().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MDUncatchExHandler);
        String index = WidgetDirs.getWidgetPath() + "/index.html";
        assertTrue(new File(index).isFile());
        MDWebview page = page(activity, "root");
        assertTrue(page.getParent() instanceof MDBrowser);
        assertEquals("file://" + index, shadowOf(page).getLastLoadedUrl());
        ViewGroup container = (ViewGroup) page.getMDWindow().getParent();
        // Child 1 of the window's container is a bare View, the launch view over the window.
        assertEquals(View.class, container.getChildAt(1).getClass());
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToThePreviousHandler() {
        List<Throwable> handed = new ArrayList<>();
        // Installed before init, this recording handler is the previous handler that init keeps
        // and forwards to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
        MDUncatchExHandler.getAppExceptionHandler().init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The crash is logged under the MDEngine tag with its throwable and is then handed on
        // exactly once.
        assertSame(crash, ShadowLog.getLogsForTag("MDEngine").get(0).throwable);
        assertEquals(List.of(crash), handed);
    }

    @Test
    public void backgroundAndForegroundReachListeningPagesAsPauseAndResume() throws Exception {
        ActivityController<MDActivity> controller = start();
        MDWebview page = page(controller.get(), "root");
        md(page, "addEventListener", "{name:'pause',cbId:'p'}");
        md(page, "addEventListener", "{name:'resume',cbId:'r'}");
        // Pause then stop puts the app in the background; idle runs the posted callback, so the
        // page sees mdCallback with the pause listener's cbId, an empty extra and null.
        controller.pause().stop();
        idle();
        assertEquals("mdCallback(\"p\",\"\",null)", lastScript(page));
        controller.restart().resume();
        idle();
        assertEquals("mdCallback(\"r\",\"\",null)", lastScript(page));
    }
}
