/*
 * Order-creation result for WeChat app pay. woi nests the values needed to start payment.
 * out_trade_no keeps the snake_case name so the JSON key maps straight onto the property.
 */
package shop.ganyou.pay.model;

/**
 * 微信APP支付下单结果
 */
public class WechatAppPayRsp {

    /** 调起微信支付的参数 */
    private WechatWoi woi;
    private String out_trade_no;

    public WechatWoi getWoi() {
        return woi;
    }

    public void setWoi(WechatWoi woi) {
        this.woi = woi;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
