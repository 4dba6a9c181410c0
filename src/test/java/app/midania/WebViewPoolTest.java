/*
 * Checks that after app start the page pool holds five pages, that obtain hands out a page bound
 * to the given window and drops the count to four, and that the pool is back to five once the main
 * looper runs its posted work.
 */
package app.midania;

import static org.junit.Assert.*;

import com.pelronor.hybird.md.engine.AppHarness;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPoolTest {
    @Test
    public void obtainBindsTheWindowAndThePoolFillsBackToFive() throws Exception {
        MDWindow window = AppHarness.page(AppHarness.start().get(), "root").getMDWindow();
        WebViewPool pool = WebViewPool.getInstance();
        assertEquals(5, pool.webViews.size());
        assertSame(window, pool.obtain(window).getMDWindow());
        assertEquals(4, pool.webViews.size());
        AppHarness.idle();
        assertEquals(5, pool.webViews.size());
    }
}
