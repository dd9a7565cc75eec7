/*
 * Common envelope returned by the payment endpoints. returnStatus flags success and message
 * carries the text to show. value holds the business payload as a JSON string, which has to be
 * parsed a second time into its own type.
 */
package shop.ganyou.pay.model;

/**
 * 支付接口（/api/*）的通用JSON返回
 */
public class BaseRsp {

    private boolean returnStatus;
    /** 业务数据（JSON字符串） */
    private String value;
    private String message;

    public boolean isReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
