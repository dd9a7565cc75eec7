/*
 * Single shared constant holding the app id for WeChat Pay.
 */
package shop.ganyou.pay;

public class PayConstant {
    //	微信支付AppID
public static final String WECHAT_APPID = "YOUR_WECHAT_PAY_APP_ID";
}
