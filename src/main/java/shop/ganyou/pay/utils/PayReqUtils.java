/*
 * Builds JSON bodies for payment calls and posts them through BaseHttpConnectPool; results arrive
 * on the handler the caller passes in. Order requests are sent once. Status queries are scheduled
 * on IConstant.SCHEDULED_EXECUTOR_SERVICE, starting at once and repeating until the caller cancels
 * the returned Future.
 */
package shop.ganyou.pay.utils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.BaseHttpHandler;
import shop.ganyou.member.IConstant;
import shop.ganyou.pay.IUrlConstant;

/**
 * 支付下单与支付结果查询，返回 JSON（pay.model.BaseRsp）
 */
public final class PayReqUtils {

    /** 支付结果查询间隔（秒） */
    private static final int QUERY_INTERVAL = 3;

    /** 支付宝APP支付下单 */
    public static void aliPayAppReq(String orderNo, double amount, String subject, String body, BaseHttpHandler handler) {
        appPayReq(IUrlConstant.ALIPAY_APP_PAY_URL, orderNo, amount, subject, body, handler);
    }

    /** 微信APP支付下单 */
    public static void weChatAppReq(String orderNo, double amount, String subject, String body, BaseHttpHandler handler) {
        appPayReq(IUrlConstant.WECHAT_APP_PAY_URL, orderNo, amount, subject, body, handler);
    }

    /** 定时查询支付宝支付结果，直到返回的 Future 被取消 */
    public static Future<?> aliPayResultReq(String orderNo, BaseHttpHandler handler) {
        return queryReq(IUrlConstant.ALIPAY_QUERY_PAY_STATUS_URL, orderNo, handler);
    }

    /** 定时查询微信支付结果，直到返回的 Future 被取消 */
    public static Future<?> weChatResultReq(String orderNo, BaseHttpHandler handler) {
        return queryReq(IUrlConstant.WECHAT_QUERY_PAY_STATUS_URL, orderNo, handler);
    }

    private static void appPayReq(String url, String orderNo, double amount, String subject, String body,
                                  BaseHttpHandler handler) {
        // The keys are orderNo, amount, subject and body; amount is written as a JSON number.
        JSONObject json = new JSONObject().fluentPut("orderNo", orderNo).fluentPut("amount", amount)
                .fluentPut("subject", subject).fluentPut("body", body);
        // The three-argument addRequest sends a POST with which 0.
        BaseHttpConnectPool.getInstance().addRequest(url, toBytes(json), handler);
    }

    private static Future<?> queryReq(final String url, String orderNo, final BaseHttpHandler handler) {
        // The body is encoded once and reused for every poll.
        final byte[] body = toBytes(new JSONObject().fluentPut("orderNo", orderNo));
        // The delay counts from the end of the task, which only queues a request, so queries go
        // out about every QUERY_INTERVAL seconds even while earlier ones are unanswered. Their
        // answers can therefore overlap.
        return IConstant.SCHEDULED_EXECUTOR_SERVICE.scheduleWithFixedDelay(
                () -> BaseHttpConnectPool.getInstance().addRequest(url, body, handler),
                0, QUERY_INTERVAL, TimeUnit.SECONDS);
    }

    private static byte[] toBytes(JSONObject json) {
        // UTF-8 keeps Chinese subject and body text intact.
        return json.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
