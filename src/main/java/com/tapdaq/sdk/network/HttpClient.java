/*
 * Wraps a single Volley request queue, backed by a disk cache in the app's cache directory, and
 * sends JSON GET and POST requests and image GET requests through it. The asynchronous methods
 * hand results to listener objects that receive this client and the caller's handler. The
 * synchronous ones block on a RequestFuture and retry. Callers obtain the shared client from
 * getInstance, whose constructor starts the queue once. createHeaders builds the header map that
 * callers pass to the POST and synchronous methods.
 */
package com.tapdaq.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.tapdaq.sdk.analytics.AnalyticsJSONKeys;
import com.tapdaq.sdk.helpers.TLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpClient implements HttpClientBase {

    /**
     * Created lazily by getInstance; only the Context of the first call is used, and its cache
     * directory serves every later caller.
     */
    private static HttpClient instance;

    private Cache cache;
    private Network network;
    private RequestQueue requestQueue;

    private HttpClient(Context context) {
        // 1024 * 1024 bytes caps Volley's on-disk response cache at 1 MB.
        cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
        network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        // The queue's dispatcher threads start here, so requests added later are processed without
        // further setup.
        requestQueue.start();
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two clients with
     * two started queues.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient(context);
        }
        return instance;
    }

    @Override
    public void executeGET(String url, ResponseHandler responseHandler) {
        // The cast to JSONObject selects the constructor that takes a request body; null means the
        // GET sends none.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new JsonSuccessListener(this, responseHandler),
                new JsonErrorListener(this, responseHandler));
        requestQueue.add(request);
    }

    @Override
    public void executeImageGET(String url, ResponseImageHandler responseImageHandler) {
        // A maximum width and height of 0 ask Volley for the image at its decoded size without
        // scaling it down.
        ImageRequest request = new ImageRequest(url,
                new ImageSuccessListener(this, responseImageHandler),
                0, 0, ImageView.ScaleType.CENTER, null,
                new ImageErrorListener(this, responseImageHandler)
        );
        requestQueue.add(request);
    }

    @Override
    public void executePOST(String url, Map<String, String>headers, JSONObject json, ResponseHandler responseHandler) {

        // The URL, headers and body are logged before sending; headers and json must not be null,
        // or toString throws.
        TLog.debug(url);
        TLog.debug(headers.toString());
        TLog.debug(json.toString());

        JsonPostRequest request = new JsonPostRequest(this, Request.Method.POST, url, json,
                new PostSuccessListener(this, responseHandler),
                new PostErrorListener(this, responseHandler), headers);
        requestQueue.add(request);
    }

    @Override
    public JSONObject executeSyncGET(String url, Map<String, String>headers) {

        // Blocks the calling thread: each attempt waits up to 30 s and any failure then sleeps 10
        // s, so three failed attempts take at most about 120 s before null is returned.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener, so get returns the parsed
        // body or throws an ExecutionException that wraps the error.
        JsonFutureGetRequest request = new JsonFutureGetRequest(this, Request.Method.GET, url, null, future, future, headers);

        int numRetries = 0;

        // At most 3 attempts; the same request and future objects are added to the queue on each
        // one.
        while (numRetries < 3) {
            requestQueue.add(request);

            try {
                //Will block or throw exception in an error state
                return future.get(30L, TimeUnit.SECONDS);

            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    // Keeps the interrupt, so the pause below ends at once and the retries stop.
                    Thread.currentThread().interrupt();
                }
                TLog.info("Request failed, retrying in 10 seconds...");

                try {
                    // A 10 s pause follows each failed attempt, including the last.
                    Thread.sleep(10000L);
                } catch (InterruptedException interruptedException) {
                    Thread.currentThread().interrupt();
                    // An interrupt during the pause ends the retries and returns null with the
                    // interrupt flag restored for the caller.
                    break;
                }

                numRetries++;
            }
        }

        TLog.debug("Request failed.");
        return null;
    }

    @Override
    public Bitmap executeSyncImageGET(String url) {

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        ImageRequest request = new ImageRequest(url, future, 0, 0, ImageView.ScaleType.CENTER, null, future);

        int numRetries = 0;

        while (numRetries < 3) {
            requestQueue.add(request);

            try {
                //Will block or throw exception in an error state
                return future.get(30L, TimeUnit.SECONDS);

            } catch (Exception e) {
                e.printStackTrace();
                // As in executeSyncGET, the restored flag makes the following sleep throw at once,
                // so the loop breaks.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                TLog.info("Image request failed, retrying in 10 seconds...");

                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException interruptedException) {
                    Thread.currentThread().interrupt();
                    break;
                }

                numRetries++;
            }
        }

        TLog.debug("Request failed.");
        return null;
    }

    @Override
    public JSONObject executeSyncPOST(String url, Map<String, String>headers, JSONObject postBody) {

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonFuturePostRequest request = new JsonFuturePostRequest(this, Request.Method.POST, url, postBody, future, future, headers);

        int numRetries = 0;

        while (numRetries < 3) {
            requestQueue.add(request);

            try {
                //Will block or throw exception in an error state
                return future.get(30L, TimeUnit.SECONDS);

            } catch (ExecutionException e) {
                // The POST request object records the HTTP status. A 2xx status here means the
                // server accepted the post even though the future failed, so an empty JSONObject
                // is returned instead of retrying; for example, status 204 returns {} at once,
                // while status 500 is logged and retried.
                int statusCode = request.getStatusCode();

                if ((statusCode >= 200) && (statusCode < 300)) {
                    return new JSONObject();
                } else {
                    e.printStackTrace();
                }

            } catch (InterruptedException | TimeoutException e) {
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
            // Reached after a non-2xx failure, an interrupt or a timeout; here the pause and the
            // count sit outside the catch blocks.
            TLog.debug("Request failed, retrying in 10 seconds...");
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                break;
            }

            numRetries++;
        }
        TLog.debug("Request failed.");
        return null;
    }

    /**
     * The headers of every request to the ad server: the application id and client key as HTTP
     * Basic credentials, and the SDK's version.
     */
    public static Map<String, String> createHeaders(String applicationId, String clientKey) {
        // NO_WRAP keeps the Base64 text on one line, since a header value cannot hold a line
        // break; getBytes uses the platform default charset.
        Map<String, String> headers = new HashMap<>();
        String credentials = applicationId + ":" + clientKey;
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        headers.put(AnalyticsJSONKeys.SDK_VERSION_IDENTIFIER, AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
        return headers;
    }
}
