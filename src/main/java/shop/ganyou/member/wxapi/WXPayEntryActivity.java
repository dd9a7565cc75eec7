/*
 * Receives WeChat Pay results through the open SDK's IWXAPI handler, both when the screen starts
 * and when a new intent reaches a running instance. On success it asks the server to confirm the
 * order number carried in the response's extData, via PayReqUtils.weChatResultReq with
 * baseHttpHandler, and shows a loading dialog while that Future runs. The httpSuccess and httpErr
 * overrides handle the reply. A true return status shows a message, broadcasts
 * IConstant.WX_PAY_SUCCESS_ACTION under IConstant.BROADCAST_PERMISSION and closes the screen.
 */
package shop.ganyou.member.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.Future;

import shop.ganyou.dialog.LoadingDialog;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.pay.model.BaseRsp;
import shop.ganyou.pay.utils.PayReqUtils;
import shop.ganyou.utils.AppUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    Future future;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent reads the result from the intent and calls back onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
        Logger.log("开启>>>>>>>>微信支付回调>>>");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest result rather than the first
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        PayResp response=new PayResp(bundle);
        String orderNo = response.extData;
        Logger.log("附加数据（订单号）>>>>" + orderNo);

        switch (baseResp.getType()) {
            // WeChat pay response
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                int code = baseResp.errCode;
                Logger.log("支付返回码:::" + code);
                switch (code) {

                    case BaseResp.ErrCode.ERR_OK:
                        // Cancels an earlier confirmation so a repeated success callback leaves
                        // only one request in flight.
                        if (future != null)
                            future.cancel(true);
                        future = PayReqUtils.weChatResultReq(orderNo, baseHttpHandler);
                        // Created lazily once and reused across callbacks.
                        if (loadingDialog == null)
                            loadingDialog = new LoadingDialog(context);
                        AppUtils.showDialog(loadingDialog);
                        break;
                    // A general error and a user cancel both end the screen with a failure
                    // message; any other code leaves the screen as it is.
                    case BaseResp.ErrCode.ERR_COMM:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        AppUtils.showMessage(context, "支付失败");
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending confirmation once the screen is gone.
        if (future != null)
            future.cancel(true);
    }

    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        super.httpErr(message);
        // On a failed request the dialog closes but the screen stays open.
        AppUtils.closeDialog(loadingDialog);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        BaseRsp rsp = JSON.parseObject(message.getResponse(), BaseRsp.class);
        // Only a true returnStatus closes the dialog and the screen.
        if (rsp.isReturnStatus()) {
            AppUtils.showMessage(context, "支付成功");
            sendBroadcast(new Intent(IConstant.WX_PAY_SUCCESS_ACTION), IConstant.BROADCAST_PERMISSION);
            AppUtils.closeDialog(loadingDialog);
            finish();
        }
    }
}
