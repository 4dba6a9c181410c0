/*
 * Runs a local HTTP server whose handler answers status 201 with the request method, the X-A
 * header and the body, after 400 ms for /slow. The tests call ajax, download and their cancel
 * methods through the bridge, then poll the page's last script for the mdCallback with a given
 * cbId.
 */
package com.pelronor.hybird.md.engine.bridge;

import static com.pelronor.hybird.md.engine.AppHarness.*;
import static org.junit.Assert.*;

import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private String url;
    private MDWebview page;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the url prefix.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The delay on /slow gives a cancel sent right after the request time to arrive
                // before the answer.
                Thread.sleep(exchange.getRequestURI().getPath().equals("/slow") ? 400 : 0);
            } catch (InterruptedException ignored) {
            }
            // A missing X-A header prints as null, which the GET case checks.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-A") + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // url is an unclosed JSON fragment, and each test appends the path, the closing quote, its
        // other fields and the brace.
        url = "{url:'http://127.0.0.1:" + server.getAddress().getPort();
        page = page(start().get(), "root");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String await(String cbId) throws Exception {
        // Polls up to 100 times, 20 ms apart, running posted work each round; String.valueOf keeps
        // a null script from failing. The last script is returned even if cbId never showed up.
        for (int i = 0; i < 100 && !String.valueOf(lastScript(page)).contains(cbId); i++) {
            Thread.sleep(20);
            idle();
        }
        return lastScript(page);
    }

    @Test
    public void ajaxSendsMethodHeadersAndBodyAndAnswersStatusAndBody() throws Exception {
        md(page, "ajax", url + "/a',cbId:'get'}");
        assertTrue(await("get").contains("GET null "));
        md(page, "ajax", url + "/a',method:'POST',headers:{'X-A':'1'},data:'hi',cbId:'post'}");
        assertTrue(await("post").contains("POST 1 hi"));
        // The status code sits in the escaped JSON string passed to mdCallback, hence the
        // backslash before the quote.
        assertTrue(lastScript(page).contains("statusCode\\\":201"));
        server.stop(0);
        md(page, "ajax", url + "/a',cbId:'off'}");
        // With the server stopped, the callback has null data and a non-empty error string as
        // third argument.
        assertTrue(await("off").matches("mdCallback\\(\"off\",null,\".+\"\\)"));
    }

    @Test
    public void cancelledRequestsCallNobodyBack() throws Exception {
        md(page, "ajax", url + "/slow',tag:'a',cbId:'a'}");
        md(page, "cancelAjax", "{tag:'a'}");
        md(page, "download", url + "/slow',tag:'d',cbId:'d'}");
        md(page, "cancelDownload", "{tag:'d'}");
        // Sleeping past the 400 ms delay lets both requests end; polling for a cbId that never
        // comes then returns the last script, still null because no callback ran.
        Thread.sleep(600);
        assertNull(await("never"));
    }

    @Test
    public void downloadWritesTheFileAndAnswersPathAndSize() throws Exception {
        md(page, "download", url + "/f.txt',cbId:'d'}");
        // The body is "GET null " with an empty request body: 3 + 1 + 4 + 1 = 9 bytes, the
        // reported fileSize.
        assertTrue(await("d").contains("fileSize\\\":9"));
        assertTrue(lastScript(page).contains("download\\\\\\/f.txt"));
        // The file lands at download/f.txt under the app's sdcard path.
        assertEquals(9, new File(MDFileUtil.getAppSdcardPath(), "download/f.txt").length());
    }
}
