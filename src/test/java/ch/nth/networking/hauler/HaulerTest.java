/*
 * Robolectric tests of Hauler and HurlRequest against a JDK HttpServer bound to a free port for
 * each test. The handler counts hits, answers 404 for paths starting with /missing, echoes the
 * method, the X-Test header and the body for /echo, and answers "hello <path>" otherwise. Blocking
 * Hauler.get runs on a worker thread, and async Hauler.request is awaited with Phone.idleUntil.
 * Some tests stop the server partway through to make the network fail and expose the cache path.
 */
package ch.nth.networking.hauler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import ch.nth.networking.hauler.toolbox.StringParser;
import ch.nth.saq.Phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hauler and HurlRequest against a small HTTP server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HaulerTest {

    private HttpServer mServer;
    private String mBase;
    /**
     * Counts every request that reaches the server, so tests can prove how many went out, or that
     * none did.
     */
    private final AtomicInteger mHits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and mBase is built from the port actually
        // bound.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", (HttpExchange exchange) -> {
            mHits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = path.startsWith("/missing") ? 404 : 200;
            // The echo format is METHOD, header and body separated by spaces; a missing header
            // prints as "null".
            String answer = code == 404 ? "no such thing" : path.startsWith("/echo")
                    ? exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + body
                    : "hello " + path;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the answer is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * The given requests go to Hauler.get with a StringParser, run on a worker thread.
     */
    private static Result<String> get(final Request... requests) throws Exception {
        return inBackground(() -> Hauler.get(new StringParser(), requests));
    }

    private HurlRequest.Builder request(String path) {
        return new HurlRequest.Builder().setUrl(mBase + path);
    }

    @Test
    public void getParsesAndCachesThenFallsBackToTheCacheWhenTheServerIsDown() throws Exception {
        // The first GET succeeds and is cached. After stop, the result has two infos: the network
        // attempt with an error, then a cache read without one.
        HurlRequest request = request("/text").build();
        Result<String> online = get(request);
        assertTrue(online.isSuccess());
        assertEquals("hello /text", online.getData());
        assertEquals(200, ((HurlRequestInfo) online.getRequestsInfo().get(0)).getResponseCode());

        mServer.stop(0);
        Result<String> offline = get(request);
        assertEquals("hello /text", offline.getData());
        List<RequestInfo> infos = offline.getRequestsInfo();
        assertEquals(2, infos.size());
        assertTrue(infos.get(0).getError() != null);
        assertNull(infos.get(1).getError());

        // useOnlyCache serves the cached copy with the server down; with cacheFallback off the
        // request fails; /other was never fetched, so it has no cached copy.
        assertEquals("hello /text", get(request("/text").setUseOnlyCache(true).build()).getData());
        assertFalse(get(request("/text").setCacheFallback(false).build()).isSuccess());
        assertFalse(get(request("/other").build()).isSuccess());
    }

    @Test
    public void postSendsBodyAndHeadersAndIsNeverCached() throws Exception {
        // The body holds a non-ASCII character, and the echo shows it arrives intact.
        HurlRequest post = request("/echo").setRequestMethod("POST").addHeader("X-Test", "yes")
                .setBody("{\"a\":\"ä\"}").build();
        assertEquals("POST yes {\"a\":\"ä\"}", get(post).getData());
        HurlRequest bytes = request("/echo").setRequestMethod("PUT").setBody(new byte[] {'o', 'k'}).build();
        // No X-Test header is set, so the echo shows null.
        assertEquals("PUT null ok", get(bytes).getData());

        mServer.stop(0);
        // With the server down, the POST fails and /echo has no cached copy, so POST answers were
        // not stored.
        assertFalse(get(post).isSuccess());
        assertFalse(get(request("/echo").setUseOnlyCache(true).build()).isSuccess());
    }

    @Test
    public void anErrorAnswerFailsWithItsBodyWhenAskedFor() throws Exception {
        // By default the error body of a 404 is not kept; setDumpErrorStream(true) stores it in
        // the info.
        Result<String> quiet = get(request("/missing").setCacheFallback(false).build());
        HurlRequestInfo info = (HurlRequestInfo) quiet.getRequestsInfo().get(0);
        assertFalse(quiet.isSuccess());
        assertEquals(404, info.getResponseCode());
        assertNull(info.getErrorResponse());

        Result<String> dumped = get(request("/missing").setCacheFallback(false).setDumpErrorStream(true).build());
        assertEquals("no such thing", ((HurlRequestInfo) dumped.getRequestsInfo().get(0)).getErrorResponse());
    }

    @Test
    public void getReturnsTheFirstSuccessOrEveryAttemptsFailure() throws Exception {
        // /missing fails and /one succeeds, so /two is never requested: two hits in all.
        Result<String> first = get(request("/missing").setCacheFallback(false).build(),
                request("/one").build(), request("/two").build());
        assertEquals("hello /one", first.getData());
        assertEquals(2, mHits.get());

        // A cache-only request for a URL never stored fails as well, and each request adds its own
        // info, the second a SimpleRequestInfo.
        Result<String> none = get(request("/missing").setCacheFallback(false).build(),
                CacheRequest.create(mBase + "/never-cached"));
        assertFalse(none.isSuccess());
        assertEquals(2, none.getRequestsInfo().size());
        assertTrue(none.getRequestsInfo().get(1) instanceof SimpleRequestInfo);

        // With no requests at all, the failure is an IllegalArgumentException. Calling on the test
        // thread works here because nothing goes to the network.
        Result<String> empty = Hauler.get(new StringParser());
        assertFalse(empty.isSuccess());
        assertTrue(empty.getRequestsInfo().get(0).getError() instanceof IllegalArgumentException);
    }

    @Test
    public void requestDeliversOnTheMainThreadUnlessCancelled() {
        final AtomicReference<Result<String>> delivered = new AtomicReference<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        Listener<String> listener = result -> {
            looper.set(Looper.myLooper());
            delivered.set(result);
        };
        // The result is delivered to the listener on the main looper.
        Hauler.request(listener, new StringParser(), request("/async").build());
        Phone.idleUntil("the result", () -> delivered.get() != null);
        assertEquals("hello /async", delivered.get().getData());
        assertEquals(Looper.getMainLooper(), looper.get());

        delivered.set(null);
        // The marker from request identifies it for cancel. The test waits for the server to see
        // the request, then idles 500 ms more to show that nothing is delivered.
        int marker = Hauler.request(listener, new StringParser(), request("/cancelled").build());
        Hauler.cancel(marker);
        Phone.idleUntil("the request", () -> mHits.get() == 2);
        long end = System.currentTimeMillis() + 500;
        Phone.idleUntil("a while", () -> System.currentTimeMillis() > end);
        assertNull(delivered.get());
    }

    @Test
    public void networkIsRefusedOnTheMainThread() {
        // execute on the test's main thread is refused with an IllegalStateException before any
        // request, so the hit count stays 0.
        Result<String> result = request("/main").setCacheFallback(false).build().execute(new StringParser());
        assertFalse(result.isSuccess());
        assertTrue(result.getRequestsInfo().get(0).getError() instanceof IllegalStateException);
        assertEquals(0, mHits.get());
    }

    @Test
    public void diskCacheKeepsCommittedEntriesOnly() throws Exception {
        // The editor's stream is read to the end before commit or cancel. Only a committed entry
        // becomes readable, and a cancelled edit leaves "first" in place.
        DiskCache cache = HurlCache.get();
        Editor editor = cache.newEditor(new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)), "key");
        assertEquals("first", new StringParser().parse(editor.getInputStream()));
        assertTrue(editor.commit());
        assertEquals("first", cache.get("key", new StringParser()));

        Editor cancelled = cache.newEditor(new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)), "key");
        new StringParser().parse(cancelled.getInputStream());
        assertTrue(cancelled.cancel());
        assertEquals("first", cache.get("key", new StringParser()));

        // delete reports whether the entry existed, so the second call gives false.
        assertTrue(cache.delete("key"));
        assertFalse(cache.delete("key"));
        try {
            cache.get("key", new StringParser());
            throw new AssertionError("a missing entry reads");
        } catch (IOException expected) {
            // a miss is reported as an IOException
        }
    }
}
