/*
 * Message.what codes BaseHttpHandler switches on to pick error or success.
 */
package shop.ganyou.http;

public final class HttpResponseMsgType {

    /**
     * 请求失败
     */
    public static final int RESPONSE_ERR = -1;
    /**
     * 请求成功
     */
    public static final int RESPONSE_SUCCESS = 0;

}
