/*
 * Wraps the map returned by Alipay's PayTask.payV2 by copying three keys from it. resultStatus
 * falls back to "" so it is never null, while result and memo stay null when absent.
 */
package shop.ganyou.pay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的返回结果
 */
public class PayResult {

    private String resultStatus = "";
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves every field at its default.
        if (rawResult == null) {
            return;
        }
        if (rawResult.get("resultStatus") != null) {
            resultStatus = rawResult.get("resultStatus");
        }
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /** "9000" 表示支付成功，无结果时为空串 */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
