package app.midania;

import static org.junit.Assert.*;

import com.pelronor.hybird.md.engine.AppHarness;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPoolTest {
    @Test
    public void obtainBindsTheWindowAndThePoolFillsBackToFive() throws Exception {
        MDActivity activity = AppHarness.start().get();
        WebViewPool pool = WebViewPool.getInstance();
        assertEquals(5, pool.webViews.size());
        MDWindow window = activity.getMdFragmentManager().getWindow("root");
        MDWebview webview = pool.obtain(window);
        assertSame(window, webview.getMDWindow());
        assertEquals(4, pool.webViews.size());
        AppHarness.idle();
        assertEquals(5, pool.webViews.size());
    }
}
