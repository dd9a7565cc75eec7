/*
 * Carries one request's identity and outcome from the pool's worker thread to the handler. Only
 * response changes; BaseHttpConnectPool writes it before the message is sent.
 */
package shop.ganyou.http;

import java.util.Map;

/**
 * 一次请求的结果，作为 Message.obj 交给 BaseHttpHandler。
 */
public final class HttpResponseModel {

    private final String requestUrl;
    private final int which;
    private final Map<String, Object> attachParams;
    private byte[] response;

    HttpResponseModel(String requestUrl, int which, Map<String, Object> attachParams) {
        this.requestUrl = requestUrl;
        this.which = which;
        this.attachParams = attachParams;
    }

    /** 请求地址，与 addRequest 传入的字符串完全相同 */
    public String getRequestUrl() {
        return requestUrl;
    }

    /** 成功时为响应体，失败时为可读的错误提示（UTF-8） */
    public byte[] getResponse() {
        return response;
    }

    /**
     * Package-private, so only the http package can fill in the result.
     */
    void setResponse(byte[] response) {
        this.response = response;
    }

    /** 调用方自定义的请求标识 */
    public int getWhich() {
        return which;
    }

    /** 调用方附带的参数，可能为 null */
    public Map<String, Object> getAttachParams() {
        return attachParams;
    }
}
