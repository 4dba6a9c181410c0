package com.pelronor.hybird.md.engine;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.util.MDUncatchExHandler;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.solmenex.WidgetDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startOpensRootWindowOnTheUnpackedWidgetUnderTheLaunchView() throws Exception {
        MDActivity activity = start().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MDUncatchExHandler);
        String index = WidgetDirs.getWidgetPath() + "/index.html";
        assertTrue(new File(index).isFile());
        MDWindow root = activity.getMdFragmentManager().getWindow("root");
        MDWebview page = root.getWebview();
        assertTrue(page.getParent() instanceof MDBrowser);
        assertSame(root, page.getMDWindow());
        assertEquals("file://" + index, shadowOf(page).getLastLoadedUrl());
        ViewGroup container = (ViewGroup) root.getParent();
        View top = container.getChildAt(container.getChildCount() - 1);
        assertNotSame(root, top);
        assertEquals(View.class, top.getClass());
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToThePreviousHandler() {
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
        MDUncatchExHandler.getAppExceptionHandler().init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, ShadowLog.getLogsForTag("MDEngine").get(0).throwable);
        assertEquals(List.of(crash), handed);
    }

    @Test
    public void backgroundAndForegroundReachEveryWindowAsPauseAndResume() throws Exception {
        ActivityController<MDActivity> controller = start();
        MDWebview page = page(controller.get(), "root");
        invoke(page, "md", "addEventListener", "{name:'pause',cbId:'p1'}");
        invoke(page, "md", "addEventListener", "{name:'resume',cbId:'r1'}");
        controller.pause().stop();
        idle();
        assertEquals("mdCallback(\"p1\",\"\",null)", lastScript(page));
        controller.restart().resume();
        idle();
        assertEquals("mdCallback(\"r1\",\"\",null)", lastScript(page));
    }
}
