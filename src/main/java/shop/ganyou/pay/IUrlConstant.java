/*
 * Server endpoint URLs for Alipay and WeChat Pay, covering creating app, QR-code, bar-code and H5
 * trades, querying a trade's status and cancelling it. Each constant is a full absolute URL on the
 * same host, so moving the server means changing every entry.
 */
package shop.ganyou.pay;

public class IUrlConstant {

    public static final String WECHAT_CANCLE_PAY_URL = "https://app1.shop.example/api/wxpay/cancelOrder";//微信取消交易请求URL
    //二维码支付
    public static final String ALIPAY_QR_CODE_PAY_URL = "https://app1.shop.example/api/alipay/alipayForScanCode";// 支付宝订单二维码接口地址
    public static final String ALIPAY_SCAN_PAY_URL = "https://app1.shop.example/api/alipay/alipayForBarCode";// 支付宝订单条形码接口地址
    public static final String ALIPAY_APP_PAY_URL = "https://app1.shop.example/api/alipay/alipayForApp";//支付宝新建交易-APP支付
    public static final String ALIPAY_QUERY_PAY_STATUS_URL = "https://app1.shop.example/api/alipay/queryOrder";//支付宝查询交易状态URL
    public static final String ALIPAY_CANCLE_PAY_URL = "https://app1.shop.example/api/alipay/cancelOrder";//支付宝取消交易请求URL


    public static final String WECHAT_APP_PAY_URL = "https://app1.shop.example/api/wxpay/wxPayForApp";//微信APP交易请求URL
    public static final String WECHAT_QUERY_PAY_STATUS_URL = "https://app1.shop.example/api/wxpay/queryOrder";  //微信查询交易状态
   //微信二维码支付
    public static final String WECHAT_QR_CODE_PAY_URL = "https://app1.shop.example/api/wxpay/wxPayForScanCode";//微信订单二维码接口地址
    public static final String WECHAT_SCAN_PAY_URL = "https://app1.shop.example/api/wxpay/wxPayForBarCode";//微信订单条形码接口地址
    /**
     * The H5 trade endpoint exists only for WeChat; there is no Alipay counterpart here.
     */
    public static final String WECHAT_H5_PAY_URL = "https://app1.shop.example/api/wxpay/wxPayForH5";//微信新建交易-H5支付


}
