/*
 * Each test starts a MockWebServer on the loopback address, drives the shared AsyncHttpClient with
 * a form post, a pair post, a JSON post or a GET, and then checks two things: the request the
 * server recorded and the outcome string the handler stored. Handler callbacks are run through the
 * main looper, so await pumps Robolectric's main looper until an outcome appears or the time runs
 * out. Each test pairs its server.enqueue calls with client calls in the same order, because the
 * mock server answers requests with its queued responses first in, first out.
 */
package com.alvaza.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's HTTP client against a server on 127.0.0.1: posts of each body kind, and cancel by
 * Context.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

    private final MockWebServer server = new MockWebServer();
    private final AsyncHttpClient client = new AsyncHttpClient();
    private Context context;

    /** Records the one outcome a handler receives. */
    private static class Result extends AsyncHttpResponseHandler {
        /**
         * Stays null until a callback runs. await reads null as "no answer yet", so a handler that
         * never hears back reads as null, which is what the cancel test checks for.
         */
        String outcome;

        @Override
        public void onSuccess(int statusCode, String content) {
            // For example, a 200 reply with body "ok" gives "200 ok".
            outcome = statusCode + " " + content;
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // The pool-overflow and dead-server tests expect a status of 0 here, so their outcome
            // begins with "failed 0".
            outcome = "failed " + statusCode + " " + content;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port each run; every URL is built from server.url, so
        // none is written into the tests.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The application context is the key that cancelRequests matches on in the cancel test.
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        client.shutdown();
        server.shutdown();
    }

    /**
     * Loops until the handler has an outcome or ms milliseconds pass, idling the main looper each
     * round so posted callbacks run and sleeping 20 ms so the client's threads can progress.
     * Returns the outcome, or null on timeout.
     */
    private static String await(Result result, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (result.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.outcome;
    }

    @Test
    public void postsAFormWithItsHeadersAndHandsTheReplyToTheHandler() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Result result = new Result();
        ArrayList<NameValuePair> header = new ArrayList<>();
        header.add(new NameValuePair("X-App", "voicesprite"));
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "a b");

        client.AsyncPost(context, server.url("/form").toString(), result, header, params);

        // takeRequest with a timeout returns null if no request arrives within 5 s, so a request
        // that was never sent makes the next line fail instead of hanging the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("voicesprite", request.getHeader("X-App"));
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The space in "a b" is sent as %20 rather than a plus sign.
        assertEquals("name=a%20b", request.getBody().readUtf8());
        assertEquals("200 ok", await(result, 5000));
    }

    @Test
    public void postsNameValuePairsJsonAndAMethodWithQueryFields() throws Exception {
        server.enqueue(new MockResponse().setBody("pairs"));
        server.enqueue(new MockResponse().setBody("json"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        Result pairs = new Result();
        Result json = new Result();
        Result get = new Result();

        // Headers may be null; the varargs pairs become a url-encoded body joined with & in
        // argument order.
        client.AsyncPost(context, server.url("/pairs").toString(), pairs, null,
                new NameValuePair("a", "1"), new NameValuePair("b", "2"));
        assertEquals("a=1&b=2", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("200 pairs", await(pairs, 5000));

        // The argument order here differs from AsyncPost: the header list comes before the
        // handler.
        client.AsyncPostJson(context, server.url("/json").toString(), null, json, "{\"k\":1}");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"k\":1}", request.getBody().readUtf8());
        assertEquals("200 json", await(json, 5000));

        ArrayList<NameValuePair> fields = new ArrayList<>();
        fields.add(new NameValuePair("id", "7"));
        // With GET the fields are appended to the path as a query string, not sent as a body.
        client.sendRequest(context, server.url("/get").toString(), fields, "GET", null, get);
        request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("/get?id=7", request.getPath());
        // A 404 goes to onFailure with the reply body as its content, which gives "failed 404
        // missing".
        assertEquals("failed 404 missing", await(get, 5000));
    }

    @Test
    public void cancelByContextStopsThatContextsRequestsOnly() throws Exception {
        // A ContextWrapper is a separate Context object, so cancelling by the application context
        // must not touch the request made with it.
        Context other = new ContextWrapper(context);
        // The 1.5 s header delay keeps the first request in flight while cancelRequests runs.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1500, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("kept"));
        Result canceled = new Result();
        Result kept = new Result();

        client.AsyncPost(context, server.url("/slow").toString(), canceled, null, new NameValuePair("a", "1"));
        // Waiting until the server has received the slow request means it is already on the wire
        // when it is cancelled.
        server.takeRequest(5, TimeUnit.SECONDS);
        client.cancelRequests(context, true);
        client.AsyncPost(other, server.url("/other").toString(), kept, null, new NameValuePair("b", "2"));

        assertEquals("200 kept", await(kept, 5000));
        // The 2.5 s wait outlasts the 1.5 s delay, so null here means the cancelled handler got no
        // callback even after its reply could have arrived.
        assertNull(await(canceled, 2500));
    }

    @Test
    public void aRequestBeyondAFullPoolReachesOnFailure() throws Exception {
        List<Result> results = new ArrayList<>();
        // 15 threads busy and 8 requests queued: the 24th cannot be taken
        for (int i = 0; i < 24; i++) {
            // Each reply is held for 500 ms, which keeps the busy workers occupied while the loop
            // queues the remaining requests.
            server.enqueue(new MockResponse().setBody("ok").setHeadersDelay(500, TimeUnit.MILLISECONDS));
            Result result = new Result();
            results.add(result);
            client.AsyncPost(context, server.url("/busy").toString(), result, null, new NameValuePair("a", "1"));
        }
        // Index 23 is the 24th request. It fails within 200 ms, before any delayed reply, while
        // the first request still succeeds once its delay passes.
        assertTrue(await(results.get(23), 200).startsWith("failed 0"));
        assertEquals("200 ok", await(results.get(0), 5000));
    }

    @Test
    public void aFailedConnectionReachesOnFailure() throws Exception {
        String url = server.url("/gone").toString();
        // The URL is taken before shutdown, so the request targets a port with nothing listening
        // and the connection fails.
        server.shutdown();
        Result result = new Result();

        client.AsyncPost(context, url, result, null, new NameValuePair("a", "1"));

        assertTrue(await(result, 5000).startsWith("failed 0"));
    }
}
