/*
 * Runs HTTP requests on one shared thread pool and reports each outcome to a BaseHttpHandler as a
 * Message whose obj is the request's HttpResponseModel. The addRequest overloads fill in defaults
 * and all end in the six-argument form. Its worker calls execute, which either stores the response
 * body in the model and returns null, or returns an error text that then becomes the response. A
 * session cookie is shared by all requests through the static BaseHttpConstant.SESSION, read
 * before each request and replaced whenever a response carries Set-Cookie.
 */
package shop.ganyou.http;

import android.os.Message;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求池：每个请求在后台线程执行，结果以 HttpResponseModel 发给 BaseHttpHandler。
 */
public final class BaseHttpConnectPool {

    /**
     * Eager singleton, so every caller queues onto the same executor and shares its concurrency
     * limit.
     */
    private static final BaseHttpConnectPool INSTANCE = new BaseHttpConnectPool();

    /** 最多 HTTP_MAX_REQUESTS 个并发请求，多余的排队 */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(BaseHttpConstant.HTTP_MAX_REQUESTS,
            BaseHttpConstant.HTTP_MAX_REQUESTS, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private BaseHttpConnectPool() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past that size; this call lets even the core threads end after 60 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public static BaseHttpConnectPool getInstance() {
        return INSTANCE;
    }

    /**
     * Defaults: which 0, no attached params, sent as POST.
     */
    public void addRequest(String url, byte[] body, BaseHttpHandler handler) {
        addRequest(url, body, handler, 0, null, true);
    }

    /**
     * Same as above but with a caller-chosen which, returned in the model to tell responses apart.
     */
    public void addRequest(String url, byte[] body, BaseHttpHandler handler, int which) {
        addRequest(url, body, handler, which, null, true);
    }

    /**
     * Defaults which to 0 and keeps POST; the map is returned to the handler unchanged in the
     * model.
     */
    public void addRequest(String url, byte[] body, BaseHttpHandler handler, Map<String, Object> attachParams) {
        addRequest(url, body, handler, 0, attachParams, true);
    }

    /**
     * @param post true 以 POST 发送 body（null 时发送空内容），false 以 GET 请求
     */
    public void addRequest(final String url, final byte[] body, final BaseHttpHandler handler, int which,
                           Map<String, Object> attachParams, final boolean post) {
        // The model is built on the calling thread so the url, which and attachParams travel with
        // the result back to the handler.
        final HttpResponseModel model = new HttpResponseModel(url, which, attachParams);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String err = execute(url, body, post, model);
                // An error text replaces whatever the model holds, so on RESPONSE_ERR getResponse
                // is always the readable message.
                if (err != null) {
                    model.setResponse(err.getBytes(StandardCharsets.UTF_8));
                }
                // With a null handler the request still runs but its result is dropped; what is
                // RESPONSE_SUCCESS only when execute returned null.
                if (handler != null) {
                    Message.obtain(handler, err == null ? HttpResponseMsgType.RESPONSE_SUCCESS
                            : HttpResponseMsgType.RESPONSE_ERR, model).sendToTarget();
                }
            }
        });
    }

    /** 执行请求，成功时把响应体写入 model 并返回 null，否则返回错误提示 */
    private static String execute(String url, byte[] body, boolean post, HttpResponseModel model) {
        HttpURLConnection conn = null;
        try {
            Logger.log((post ? "POST " : "GET ") + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(BaseHttpConstant.TIME_OUT);
            conn.setReadTimeout(BaseHttpConstant.TIME_OUT);
            String session = BaseHttpConstant.SESSION;
            // The stored cookie goes out as-is; null or empty means no Cookie header.
            if (session != null && session.length() > 0) {
                conn.setRequestProperty("Cookie", session);
            }
            if (post) {
                // A null body becomes a zero-length POST instead of failing.
                byte[] data = body == null ? new byte[0] : body;
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Fixed-length mode sends Content-Length and must be set before getOutputStream is
                // called.
                conn.setFixedLengthStreamingMode(data.length);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = conn.getResponseCode();
            String cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Only the part before the first ';' is kept, e.g. "sid=abc; Path=/" is stored as
                // "sid=abc"; this runs before the status check, so error responses can replace the
                // session too.
                BaseHttpConstant.SESSION = cookie.split(";", 2)[0].trim();
            }
            // Any code other than 200, including other 2xx codes, is reported as an error with the
            // code in the text.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.log(url + " 响应码: " + code);
                return "服务器繁忙(" + code + ")，请稍后重试";
            }
            InputStream in = conn.getInputStream();
            model.setResponse(IOUtils.toByteArray(in));
            in.close();
            return null;
        } catch (Exception e) {
            Logger.log(url + " " + e);
            // Any exception, such as a malformed URL, a timeout or a read failure, yields the same
            // generic network message.
            return "网络连接失败，请稍后重试";
        } finally {
            if (conn != null) {
                // Runs on every path, including early returns and exceptions.
                conn.disconnect();
            }
        }
    }
}
