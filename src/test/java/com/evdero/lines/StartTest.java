/*
 * Robolectric tests of startup and of the message channel between the page and the app. A new
 * Bridge starts the activity, whose WebView loads index.html from an HTTP server on localhost with
 * the locale in the query. The first test fetches from that server with HttpURLConnection and then
 * sends showgame. The second checks two things: a message with _callback gets its answer as a
 * javascript URL calling Host.callResult, and a log message reaches the Android log under tag
 * Wrapper.
 */
package com.evdero.lines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the stream to its end in 4096-byte chunks, so the asset and the served body can be
     * compared byte for byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void startsServesThePageAndShowsTheGame() throws Exception {
        Bridge bridge = new Bridge();

        String url = shadowOf(bridge.webView).getLastLoadedUrl();
        assertTrue(url, url.matches("http://localhost:\\d+/index\\.html\\?locale=en&.*"));
        String origin = url.substring(0, url.indexOf("/index.html"));

        HttpURLConnection page = (HttpURLConnection) new URL(origin + "/index.html").openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html", page.getContentType());
        assertArrayEquals(read(bridge.activity.getAssets().open("index.html")), read(page.getInputStream()));
        HttpURLConnection missing = (HttpURLConnection) new URL(origin + "/missing.js").openConnection();
        // A path with no matching asset answers 404.
        assertEquals(404, missing.getResponseCode());

        // The device's layout pass sizes the WebView; the resize check sees it after 100 ms.
        bridge.webView.setRight(bridge.webView.getLeft() + bridge.webView.getMeasuredWidth());
        bridge.webView.setBottom(bridge.webView.getTop() + bridge.webView.getMeasuredHeight());
        // 150 is more than the 100 ms check needs, so the new size is seen before showgame is
        // sent.
        bridge.results(150);
        bridge.postMessage("json1:{\"_method\":\"showgame\"}");
        bridge.results(0);

        assertEquals(View.VISIBLE, bridge.webView.getVisibility());
        // After showgame neither image view is in the layout any more.
        assertNull(bridge.activity.findViewById(R.id.imageView));
        assertNull(bridge.activity.findViewById(R.id.imageView2));
    }

    @Test
    public void answersCallbacksAndLogs() throws Exception {
        Bridge bridge = new Bridge();

        // The callback name holds a quote, which must come back escaped as \' because the answer
        // sits inside single quotes in the javascript URL.
        bridge.postMessage("json1:{\"_method\":\"android.firstInstall\",\"_callback\":\"it's\"}");
        assertEquals("javascript:Host.callResult('json1:{\"_callback\":\"it\\'s\",\"result\":true}')",
                shadowOf(bridge.webView).getLastLoadedUrl());
        // The same answer, result true, is also read back through results(0).
        assertEquals(true, bridge.results(0).get(0).get("result"));

        List<JSONObject> results = bridge.send("log", "message", "hello from the page");
        // A log message gets no answer. Its text reaches the log with a three-space arrow prefix,
        // and every Wrapper item is searched since other lines may share the tag.
        assertTrue(results.isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Wrapper")) {
            logged |= item.msg.equals("   -> hello from the page");
        }
        assertTrue(logged);
    }
}
