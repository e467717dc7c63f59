/*
 * Checks HttpClient against a JDK HttpServer that is started once for the class on a local port.
 * Each asynchronous GET, image GET or POST gets its own Recorder, and Recorder.await polls until
 * one of the handler callbacks has stored a result. The synchronous calls run inside a
 * TDTaskManager task while the test thread waits for their results. The image request goes to
 * TestAdServer's server; every other request goes to the local one, whose base URL exists only
 * after startServer has bound a port.
 */
package com.tapdaq.sdk.network;

import static com.tapdaq.sdk.TestAdServer.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tapdaq.sdk.TestAdServer;
import com.tapdaq.sdk.tasks.TDTaskManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Answers GET /json with a fixed object, POST /echo with the body and the SDK header, /empty with nothing. */
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> answer(exchange, "{\"answer\":42}"));
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String version = exchange.getRequestHeaders().getFirst("Tapdaq-SDK-Version");
            // The request body goes in unquoted, so it must itself be JSON for the reply to parse;
            // a missing header comes back as the string "null".
            answer(exchange, "{\"body\":" + body + ",\"version\":\"" + version + "\"}");
        });
        server.createContext("/empty", exchange -> answer(exchange, ""));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer a length of -1 means no body at all, while 0 would announce a chunked
        // body, so /empty answers 200 with nothing after the headers.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * One recorder serves both handler interfaces; whichever callback fires stores its argument,
     * and the AtomicReference makes that value visible to the polling test thread.
     */
    private static class Recorder implements ResponseHandler, ResponseImageHandler {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override public void onSuccess(JSONObject response) { result.set(response); }
        @Override public void onSuccess(Bitmap image) { result.set(image); }
        @Override public void onError(VolleyError error) { result.set(error); }

        Object await() {
            TestAdServer.await(() -> result.get() != null);
            return result.get();
        }
    }

    @Test
    public void asyncCallsReachTheirHandlers() throws Exception {
        HttpClient client = HttpClient.getInstance(RuntimeEnvironment.getApplication());

        Recorder get = new Recorder();
        client.executeGET(base + "/json", get);
        assertEquals(42, ((JSONObject) get.await()).getInt("answer"));

        Recorder missing = new Recorder();
        client.executeGET(base + "/no-such-path", missing);
        // No context matches this path, so the server answers 404, and that status must come back
        // through onError in networkResponse.
        assertEquals(404, ((VolleyError) missing.await()).networkResponse.statusCode);

        Recorder image = new Recorder();
        client.executeImageGET(TestAdServer.SERVER.getBaseUrl().replace("/v2", "/images/icon.png"), image);
        assertEquals(64, ((Bitmap) image.await()).getWidth());

        Recorder post = new Recorder();
        // The echo reply holds the sent body under "body" and the Tapdaq-SDK-Version header the
        // request carried under "version".
        client.executePOST(base + "/echo", HttpClient.createHeaders("app", "key"), new JSONObject().put("sent", 1), post);
        JSONObject echoed = (JSONObject) post.await();
        assertEquals(1, echoed.getJSONObject("body").getInt("sent"));
        assertEquals("unity-android-sdk_2.5.5", echoed.getString("version"));
    }

    @Test
    public void syncCallsReturnTheAnswerAndAnEmpty2xxPostAsAnEmptyObject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<JSONObject> get = new AtomicReference<>();
        AtomicReference<JSONObject> post = new AtomicReference<>();
        TDTaskManager.getInstance().executeInQueue(() -> {
            get.set(HttpClient.getInstance(context).executeSyncGET(base + "/json", HttpClient.createHeaders("app", "key")));
            post.set(HttpClient.getInstance(context).executeSyncPOST(base + "/empty", HttpClient.createHeaders("app", "key"), new JSONObject()));
        });
        // Waiting on post is enough: it is set after get in the same task, so get is already
        // filled by then.
        await(() -> post.get() != null);

        assertEquals(42, get.get().getInt("answer"));
        // /empty replies 200 with no body, which executeSyncPOST must turn into an empty
        // JSONObject.
        assertEquals(0, post.get().length());
    }
}
