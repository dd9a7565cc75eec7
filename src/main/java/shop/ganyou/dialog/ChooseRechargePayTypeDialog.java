/*
 * Lets the user choose WeChat or Alipay for a recharge and carries the payment from order creation
 * through the payment SDK. Submit posts a serialized GYBean order that holds the chosen type.
 * httpSuccess then routes each reply by its request URL. The order reply asks PayReqUtils for a
 * payment request on that channel. The Alipay reply runs PayTask on a background executor and
 * returns its result through handler, which starts a status query whose success dismisses the
 * dialog and notifies the callback. The WeChat reply is turned into a PayReq for the WeChat SDK.
 * update must run before submit, because submit reads amount and glodCount from the fields update
 * sets.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.concurrent.Future;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.callback.RechargeCallBack;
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
import shop.ganyou.utils.ViewUtils;

public class ChooseRechargePayTypeDialog extends BaseDialog {
    /**
     * 1微信
     * 2支付宝
     */
    int type = 1;

    double amount;//充值金额
    double glodCount;//数量

    LoadingDialog loadingDialog;//加载提示框的dialog
    /**
     * The what code for messages that carry the Alipay SDK result map from the worker thread back
     * to handler.
     */
    public static final int ALIPAY_RESULT = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
     * Alipay result posted from the executor is handled on that thread and can touch views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALIPAY_RESULT:
                    PayResult payResult = new PayResult((Map) msg.obj);
                    // Only result status 9000 starts the server-side status query and shows the
                    // loading dialog; any other status only shows the failure toast.
                    if (payResult.getResultStatus().equals("9000")) {
                        // Cancels any earlier query so that at most one status request is pending;
                        // the new Future is kept so onDismiss can cancel it.
                        if (future != null) {
                            future.cancel(true);
                        }
                        future = PayReqUtils.aliPayResultReq(orderNo, baseHttpHandler);
                        // The loading dialog is created once on first need and reused; httpErr and
                        // onDismiss close it.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(context);
                        }
                        AppUtils.showDialog(loadingDialog);
                    } else {
                        AppUtils.showMessage(context, "支付失败");
                    }
                    break;
            }
        }

    };
    /**
     * The pending Alipay status query; it is cancelled before being replaced and when the dialog
     * is dismissed.
     */
    Future future;
    /**
     * Set from the Alipay pay reply before PayTask runs, and read later by handler for the status
     * query.
     */
    String orderNo;//支付订单号
    /**
     * Called only after a successful Alipay status query; it may be null.
     */
    RechargeCallBack callBack;
    /**
     * Registered in the constructor and used in httpSuccess to hand the built PayReq to WeChat.
     */
    IWXAPI iwxapi;

    public ChooseRechargePayTypeDialog(Context context, RechargeCallBack callBack) {
        super(context);
        //初始化微信支付
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_choose_recharge_pay_type, null);
        this.fullWindowW(1f);
        setContentView(view);

        // The dialog handles all four clicks itself: the wechat and alipay rows pick the pay type,
        // and submit creates the order.
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.alipay).setOnClickListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        // Each showing resets the choice to WeChat, so type is 1 whenever the dialog opens,
        // whatever was picked last time.
        activeType(R.id.radio_wechat);
    }

    //显示
    public void update(double amount, double glodCount) {
        // The raw values are kept for submit and for the pay request texts; formatted copies with
        // unit suffixes go to the two labels.
        this.amount = amount;
        this.glodCount = glodCount;
        ViewUtils.setContent(this, R.id.value_a, AppUtils.formatDouble(amount) + "元");
        ViewUtils.setContent(this, R.id.value_b, AppUtils.formatDouble(glodCount) + "粒");
    }

    /**
     * Activates only the tapped radio and maps it to type, 1 for WeChat and 2 for Alipay; any
     * other id activates that view but leaves type unchanged.
     */
    private final void activeType(int id) {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                //创建订单
                GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
                GYBean.BusPayOrder.Builder params = GYBean.BusPayOrder.newBuilder();
                params.setAccid(sysAccount.getAccid());
                params.setName(sysAccount.getMember().getName());
                params.setOrderType(2);
                params.setType(1);
                params.setMoney(amount);
                params.setNum(glodCount);
                // The counter fee is amount * 0.006, so an amount of 100.0 sends 0.6.
                params.setCounterfee(amount * 0.006);
                params.setPaytype(type);

                // type is passed as the request tag, and httpSuccess reads it back with getWhich.
                BaseHttpConnectPool.getInstance().addRequest("https://api.shop.example/app/pay/payOrder", params.build().toByteArray(), baseHttpHandler, type);
                break;
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.wechat:
                activeType(R.id.radio_wechat);
                break;
            case R.id.alipay:
                activeType(R.id.radio_alipay);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every way of closing the dialog also closes the loading dialog and cancels a pending
        // status query.
        super.onDismiss(dialog);
        AppUtils.closeDialog(loadingDialog);
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        super.httpErr(message);
        // Closes the loading dialog so it does not stay on screen after a failed request.
        AppUtils.closeDialog(loadingDialog);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        // The order reply is parsed as GYBean messages; every other reply is parsed with fastjson
        // as BaseRsp.
        if (url.equals("https://api.shop.example/app/pay/payOrder")) {
            GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
            GYBean.BusPayOrder busPayOrder = GYBean.BusPayOrder.parseFrom(baseRsp.getData());
            // Only status 200 goes on to a pay request; other statuses are dropped without a
            // message.
            switch (baseRsp.getStatus()) {
                case 200:
                    // The pay type sent with the order (its which) picks the channel, so one switched
                    // after submit is not used.
                    switch (message.getWhich()) {
                        case 2:
                            // Both channels get the server bill number, the amount, and a subject
                            // and body built from glodCount.
                            PayReqUtils.aliPayAppReq(busPayOrder.getBillno(), amount, "充值金豆", "充值" + glodCount + "金豆", baseHttpHandler);
                            break;
                        case 1:
                            PayReqUtils.weChatAppReq(busPayOrder.getBillno(), amount, "充值金豆", "充值" + glodCount + "金豆", baseHttpHandler);
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            BaseRsp baseRsp = JSON.parseObject(message.getResponse(), BaseRsp.class);
            if (baseRsp.isReturnStatus()) {
                if (url.equals(IUrlConstant.ALIPAY_APP_PAY_URL)) {
                    // orderNo is stored before the SDK call because handler's status query needs
                    // it.
                    final AliAppPayRsp aliAppPayRsp = JSON.parseObject(baseRsp.getValue(), AliAppPayRsp.class);
                    orderNo = aliAppPayRsp.getOrderNo();
                    // PayTask.payV2 blocks while the Alipay UI runs, so it runs on the shared
                    // executor; its result map comes back through handler.
                    IConstant.EXECUTOR_SERVICE.execute(new Runnable() {
                        @Override
                        public void run() {
                            //构造PayTask 对象
                            PayTask alipay = new PayTask(baseActivity);
                            //调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(aliAppPayRsp.getOrderInfo(), true);
                            Message msg = Message.obtain(handler, ALIPAY_RESULT);
                            msg.obj = result;
                            msg.sendToTarget();
                        }
                    });
                } else if (url.equals(IUrlConstant.ALIPAY_QUERY_PAY_STATUS_URL)) {
                    // A successful status query is the only place where the recharge is reported
                    // as done: toast, dismiss, then the callback with this dialog.
                    AppUtils.showMessage(context, "充值成功");
                    dismiss();
                    if (callBack != null) {
                        callBack.rechargeCallBack(this);
                    }
                } else if (url.equals(IUrlConstant.WECHAT_APP_PAY_URL)) {
                    // Copies every field of the reply's woi into a PayReq, puts the trade number
                    // in extData, and sends the request through iwxapi.
                    WechatAppPayRsp wechatAppPayRsp = JSON.parseObject(baseRsp.getValue(), WechatAppPayRsp.class);
                    WechatWoi wechatWoi = wechatAppPayRsp.getWoi();
                    PayReq request = new PayReq();
                    request.appId = wechatWoi.getAppid();
                    request.partnerId = wechatWoi.getPartnerid();
                    request.prepayId = wechatWoi.getPrepayid();
                    request.packageValue = wechatWoi.getPackageValue();
                    request.nonceStr = wechatWoi.getNoncestr();
                    request.timeStamp = wechatWoi.getTimestamp();
                    request.sign = wechatWoi.getSign();
                    request.extData = wechatAppPayRsp.getOut_trade_no();
                    iwxapi.sendReq(request);
                }
            } else {
                // A failed status query shows no message; any other failed reply shows the
                // server's message.
                if (!url.equals(IUrlConstant.ALIPAY_QUERY_PAY_STATUS_URL)) {
                    AppUtils.showMessage(context, baseRsp.getMessage());
                }
            }
        }
    }

}
