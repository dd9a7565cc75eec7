/*
 * Order-creation result for Alipay app pay, filled through its getter and setter pairs. orderNo
 * identifies the order for later status queries.
 */
package shop.ganyou.pay.model;

/**
 * 支付宝APP支付下单结果
 */
public class AliAppPayRsp {

    private String orderNo;
    /** 签名后的订单信息，交给 PayTask.payV2 */
    private String orderInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
