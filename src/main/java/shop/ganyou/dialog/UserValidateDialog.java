/*
 * Runs paid member verification: the user picks an amount and a payment channel, submits an order,
 * then pays through the WeChat or Alipay SDK. onShow fills in the user's details and wires the
 * buttons, and submit posts a BusPayOrder built from money and type. httpSuccess handles every
 * reply. A 200 order reply starts the channel's request via PayReqUtils; the Alipay reply launches
 * PayTask on a background executor, whose result returns through handler. A successful Alipay
 * status query closes the dialog and notifies the callback, while the WeChat reply is turned into
 * a PayReq sent through iwxapi.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.concurrent.Future;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.callback.UserValidateCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.pay.IUrlConstant;
import shop.ganyou.pay.PayResult;
import shop.ganyou.pay.model.AliAppPayRsp;
import shop.ganyou.pay.model.BaseRsp;
import shop.ganyou.pay.model.WechatAppPayRsp;
import shop.ganyou.pay.model.WechatWoi;
import shop.ganyou.pay.utils.PayReqUtils;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class UserValidateDialog extends BaseDialog implements RadioGroup.OnCheckedChangeListener {

    UserValidateCallBack callBack;
    IWXAPI iwxapi;

    public UserValidateDialog(Context context, UserValidateCallBack callBack) {
        super(context);
        // Created and registered once per dialog and kept for sending the PayReq in httpSuccess.
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_user_validate, null);
        setContentView(view);
        findViewById(R.id.close_btn).setOnClickListener(this);
        RadioGroup rg = ViewUtils.findViewById(this, R.id.rg);
        rg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        GYBean.SysAccount user = DBUtils.getLoginedUser();
        // The details and the submit and channel listeners are set up only when a logged-in user
        // exists; without one the buttons stay unwired.
        if (user != null) {
            {
                ImageView userIcon = ViewUtils.findViewById(this, R.id.user_icon);
                ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(user.getMember().getPhoto()), userIcon,
                        AppUtils.options);
                ViewUtils.setContent(this, R.id.user_name, user.getMember().getName());
                ViewUtils.setContent(this, R.id.user_id, "ID：" + user.getAccid());
                // The referee field is prefilled only when the member already has one, and it
                // stays editable only while getValidto is empty.
                if (StringUtils.isNotNull(user.getMember().getRefereeid())) {
                    ViewUtils.setContent(this, R.id.ref_id, user.getMember().getRefereeid());
                }

                findViewById(R.id.ref_id).setEnabled(StringUtils.isNull(user.getMember().getValidto()));
            }
            // Each show resets the channel to WeChat, so type returns to 1 even if Alipay was
            // picked before.
            activeType(R.id.radio_wechat);
            findViewById(R.id.submit).setOnClickListener(this);
            findViewById(R.id.wechat).setOnClickListener(this);
            findViewById(R.id.alipay).setOnClickListener(this);
        }
    }

    /**
     * Payment channel, sent as paytype and used to pick the SDK: 1 for WeChat, 2 for Alipay;
     * activeType keeps it in step with the activated radio.
     */
    int type = 1;

    private final void activeType(int id) {
        // Both radios are cleared first so only the view for id ends up activated; an id other
        // than the two radios activates that view but leaves type unchanged.
        findViewById(R.id.radio_wechat).setActivated(false);
        findViewById(R.id.radio_alipay).setActivated(false);
        findViewById(id).setActivated(true);
        switch (id) {
            case R.id.radio_wechat:
                type = 1;
                break;
            case R.id.radio_alipay:
                type = 2;
                break;
        }
    }

    /**
     * Alipay order number taken from the pay reply; the status query uses it once PayTask reports
     * success.
     */
    String orderNo;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wechat:
                activeType(R.id.radio_wechat);
                break;
            case R.id.alipay:
                activeType(R.id.radio_alipay);
                break;
            case R.id.submit: {
                // The order carries orderType 1, the current money and type, and the referee id
                // only when the field is non-empty.
                String refereeid = ViewUtils.getContent(this, R.id.ref_id);
                GYBean.SysAccount user = DBUtils.getLoginedUser();
                GYBean.BusPayOrder.Builder params = GYBean.BusPayOrder.newBuilder();
                params.setAccid(user.getAccid());
                params.setName(user.getMember().getName());
                params.setMoney(money);
                params.setPaytype(type);
                params.setOrderType(1);
                if (StringUtils.isNotNull(refereeid))
                    params.setRefereeid(refereeid);
                BaseHttpConnectPool.getInstance().addRequest("https://api.shop.example/app/pay/payOrder",
                        params.build().toByteArray(), baseHttpHandler);
            }
            break;
            case R.id.close_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the Alipay status query future, if one was started, with interruption allowed.
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Handle from PayReqUtils.aliPayResultReq; replaced on each successful Alipay payment and
     * cancelled on dismiss.
     */
    Future future;

    /**
     * Starts at 300, the amount checked in the layout; each radio button sets its own amount.
     */
    double money = 300;

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        // Order replies are protobuf BaseRsp messages; every other URL is parsed as a JSON BaseRsp
        // from the pay package.
        if (url.equals("https://api.shop.example/app/pay/payOrder")) {
            GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
            GYBean.BusPayOrder busPayOrder = GYBean.BusPayOrder.parseFrom(baseRsp.getData());
            switch (baseRsp.getStatus()) {
                case 400:
                case 405:
                    AppUtils.showMessage(context, baseRsp.getMsg());
                    break;
                case 200:
                    // The server's billno becomes the payment order id, and the description text
                    // includes the amount; e.g. money 300 prints as 300.0 because it is a double.
                    switch (type) {
                        case 1:
                            PayReqUtils.weChatAppReq(busPayOrder.getBillno(), money,"认证", "认证金额" + money + "元", baseHttpHandler);
                            break;
                        case 2:
                            PayReqUtils.aliPayAppReq(busPayOrder.getBillno(), money,"认证", "认证金额" + money + "元", baseHttpHandler);
                            break;
                    }
                    break;
            }
        } else {
            BaseRsp baseRsp = JSON.parseObject(message.getResponse(), BaseRsp.class);
            if (baseRsp.isReturnStatus()) {
                if (url.equals(IUrlConstant.ALIPAY_APP_PAY_URL)) {
                    final AliAppPayRsp aliAppPayRsp = JSON.parseObject(baseRsp.getValue(), AliAppPayRsp.class);
                    orderNo = aliAppPayRsp.getOrderNo();
                    // payV2 blocks until the Alipay flow ends, so it runs on the shared executor,
                    // and its result map is posted to handler with what 0.
                    IConstant.EXECUTOR_SERVICE.execute(new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(baseActivity);
                            Map<String, String> result = alipay.payV2(aliAppPayRsp.getOrderInfo(), true);
                            Message msg = Message.obtain(handler, 0);
                            msg.obj = result;
                            msg.sendToTarget();
                        }
                    });
                } else if (url.equals(IUrlConstant.ALIPAY_QUERY_PAY_STATUS_URL)) {
                    dismiss();
                    if (callBack != null)
                        callBack.userValidateCallBack(this);
                } else if (url.equals(IUrlConstant.WECHAT_APP_PAY_URL)) {
                    WechatAppPayRsp payRsp = JSON.parseObject(baseRsp.getValue(), WechatAppPayRsp.class);
                    WechatWoi woi = payRsp.getWoi();
                    PayReq req = new PayReq();
                    req.appId = woi.getAppid();
                    req.partnerId = woi.getPartnerid();
                    req.prepayId = woi.getPrepayid();
                    req.packageValue = woi.getPackageValue();  //数据包
                    req.nonceStr = woi.getNoncestr();  //随机字符串
                    req.timeStamp = woi.getTimestamp();   //时间戳
                    req.sign = woi.getSign();   //签名
                    req.extData = payRsp.getOut_trade_no();
                    iwxapi.sendReq(req);
                }
            } else if (!url.equals(IUrlConstant.ALIPAY_QUERY_PAY_STATUS_URL)) {
                AppUtils.showMessage(context, baseRsp.getMessage());
            }
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the dialog;
     * messages with what 0 carry the Alipay result map.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        AppUtils.showMessage(context, "支付成功");
                        // Any earlier status query is cancelled before a new one starts for
                        // orderNo, so only one query future is held.
                        if (future != null)
                            future.cancel(true);
                        future = PayReqUtils.aliPayResultReq(orderNo, baseHttpHandler);
                    } else {
                        AppUtils.showMessage(context, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps the three amount radios to 50, 300 or 600; any other id keeps the previous money.
        // The label is refreshed either way, e.g. 600 shows 600.0 in the text.
        switch (checkedId) {
            case R.id.validate_50:
                money = 50;
                break;
            case R.id.validate_300:
                money = 300;
                break;
            case R.id.validate_600:
                money = 600;
                break;
        }
        ViewUtils.setContent(this, R.id.v_text, "认证需支付：" + money + "元");
    }
}
