/*
 * Robolectric tests of the HTTP request pool against a local MockWebServer. A request is added to
 * the pool, and its reply reaches the HttpHandler callbacks through BaseHttpHandler. Each test
 * records the success or error model in fields and polls by idling the main looper. The static
 * session cookie is cleared before and after every test, so one test's cookie cannot leak into the
 * next.
 */
package shop.ganyou.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPoolTest {
    private final MockWebServer server = new MockWebServer();
    private HttpResponseModel ok, err;
    /**
     * Captures the last model each callback saw; tests null a field before a new request so that
     * awaitReply waits for the fresh answer.
     */
    private final BaseHttpHandler handler = new BaseHttpHandler(new HttpHandler() {
        public void httpSuccess(HttpResponseModel m) { ok = m; }
        public void httpErr(HttpResponseModel m) { err = m; }
    });

    @Before
    public void start() throws Exception {
        BaseHttpConstant.SESSION = null;
        // Port 0 lets the system choose a free port, which url() reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        BaseHttpConstant.SESSION = null;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private void awaitReply() throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, idling the main looper each time because the
        // callbacks are delivered through it.
        for (int i = 0; i < 500 && ok == null && err == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no reply", ok != null || err != null);
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    @Test
    public void successCarriesUrlBodyWhichAndAttachAndKeepsSession() throws Exception {
        server.enqueue(new MockResponse().setBody("pong").addHeader("Set-Cookie", "JSESSIONID=abc; Path=/"));
        server.enqueue(new MockResponse().setBody("again"));
        String u = url("/app/login?x=1");
        Map<String, Object> attach = Collections.<String, Object>singletonMap("k", "v");
        // This form carries a which code, 7, and an attach map; the reply must return both, with
        // the very same map instance.
        BaseHttpConnectPool.getInstance().addRequest(u, "ping".getBytes(), handler, 7, attach, true);
        awaitReply();
        assertNull(err);
        assertEquals(u, ok.getRequestUrl());
        assertEquals("pong", text(ok.getResponse()));
        assertEquals(7, ok.getWhich());
        assertSame(attach, ok.getAttachParams());
        RecordedRequest first = server.takeRequest();
        assertEquals("POST", first.getMethod());
        assertEquals("ping", first.getBody().readUtf8());
        // The first request carries no cookie because SESSION was cleared; the reply's Set-Cookie
        // is then stored without its attributes, as JSESSIONID=abc.
        assertNull(first.getHeader("Cookie"));
        assertEquals("JSESSIONID=abc", BaseHttpConstant.SESSION);

        ok = null;
        // The three-argument form with a null body; this checks that the stored session goes out
        // as the Cookie header on a later request.
        BaseHttpConnectPool.getInstance().addRequest(url("/next"), null, handler);
        awaitReply();
        assertEquals("again", text(ok.getResponse()));
        assertEquals("JSESSIONID=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void httpErrorAndUnreachableServerReachHttpErr() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        BaseHttpConnectPool.getInstance().addRequest(url("/e"), null, handler, 3);
        awaitReply();
        assertNull(ok);
        assertEquals(3, err.getWhich());
        // An HTTP 500 reaches httpErr, not httpSuccess, and its response text contains the status
        // code; the same text serves as the assertion's failure message.
        assertTrue(text(err.getResponse()), text(err.getResponse()).contains("500"));

        String dead = url("/gone");
        // With the server shut down the next connection fails, which checks that transport errors
        // also reach httpErr with the request URL and a non-empty message.
        server.shutdown();
        err = null;
        BaseHttpConnectPool.getInstance().addRequest(dead, null, handler);
        awaitReply();
        assertNull(ok);
        assertEquals(dead, err.getRequestUrl());
        assertTrue(text(err.getResponse()).length() > 0);
    }

    @Test
    public void nullHandlerDropsReplyWithoutFailing() throws Exception {
        final Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on a worker thread while handling a reply for a null handler would
        // be caught here rather than pass unseen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            server.enqueue(new MockResponse().setBody("x"));
            BaseHttpConnectPool.getInstance().addRequest(url("/n"), null, null);
            // Waits until the server has actually received the request, then gives the reply time
            // to be processed and drains the main looper.
            assertNotNull(server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(thrown[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
