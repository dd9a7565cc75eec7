/*
 * Shows a payment-method picker for one order and carries the chosen payment through to the server
 * or to the WeChat or Alipay SDK. A caller first calls update (shop payment) or mallPay (mall
 * order, online only) to set the amount and which options are visible, and activeType records the
 * choice in type and specPayType. The submit click either opens a gold-password or bean-count
 * dialog, switches the view to online options for a second submit, or posts a payOrder request.
 * httpSuccess then routes each response by its request URL, and Alipay results arrive through
 * handler while WeChat results arrive through DynamicReceiver. The outcome and payMethod text go
 * back through callBack.
 */
package shop.ganyou.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import shop.ganyou.dialog.callback.ChoosePayTypeCallBack;
import shop.ganyou.dialog.callback.InputNumCallBack;
import shop.ganyou.dialog.callback.InputPassCallBack;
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

public class ChoosePayTypeDialog extends BaseDialog implements InputPassCallBack, InputNumCallBack {
    /**
     * Told whether payment finished (true) or the user closed the dialog (false), together with
     * the payMethod text.
     */
    ChoosePayTypeCallBack callBack;
    PayGlodInputPassDialog payGlodInputPassDialog;
    String sid;
    /**
     * Set to 4 by update and to 3 by mallPay. The value 3 makes submit skip order creation and
     * call WeChat or Alipay directly with mOrderNo.
     */
    int orderType;
    /**
     * amount is reduced in place when part of the price is paid with beans. specNum holds the bean
     * count sent as num in the payOrder request.
     */
    double amount, specNum = 0;
    /**
     * Payment code sent as paytype: 0 gold, 1 WeChat, 2 Alipay, 3 cash, 4 cash plus 20% silver, 5
     * cash with gifted gold, 6 cash plus chosen silver.
     */
    int type = 0;
    /**
     * Selects the order type sent to the server: 1, 2 and 3 become 3, 4 and 5, and 0 leaves type 1
     * or 2. Only the cash radios set it, so it survives the later switch to the WeChat or Alipay
     * radio.
     */
    int specPayType = 0;
    LoadingDialog loadingDialog;
    EditBeanNumDialog editBeanNumDialog = null;
    /**
     * Bill number passed to the WeChat and Alipay request helpers. It comes from mallPay or from
     * the payOrder response.
     */
    String mOrderNo;
    DynamicReceiver dynamicReceiver;

    /**
     * Pending Alipay status query. It is cancelled before a new query starts and when the dialog
     * is dismissed.
     */
    Future future;
    /**
     * Order number returned by the Alipay app-pay response and used for the later status query.
     */
    String orderNo;
    IWXAPI iwxapi;

    String title;
    /**
     * Text describing the chosen method, returned through callBack. It stays empty if the user
     * closes the dialog before submitting.
     */
    String payMethod = "";

    public ChoosePayTypeDialog(Context context, ChoosePayTypeCallBack callBack) {
        super(context);
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        this.callBack = callBack;

        // Every option row and the submit and close buttons route to onClick, which tells them
        // apart by view id.
        view = inflater.inflate(R.layout.dialog_choose_pay_type, null);
        fullWindowW(1.0f);
        setCancelable(false);
        setContentView(view);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.glod).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.alipay).setOnClickListener(this);
        findViewById(R.id.cash).setOnClickListener(this);
        findViewById(R.id.cash_silver).setOnClickListener(this);
        findViewById(R.id.cash_give).setOnClickListener(this);
        findViewById(R.id.cash_silver_pay).setOnClickListener(this);
    }

    /**
     * Refreshes the account each time the dialog appears and listens for the WeChat success
     * broadcast until onStop unregisters it.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        loadData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(IConstant.WX_PAY_SUCCESS_ACTION);
        if (dynamicReceiver == null) {
            dynamicReceiver = new DynamicReceiver();
        }
        // From Android 13 a runtime receiver must declare whether it is exported, and this one
        // stays app-internal. Older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(dynamicReceiver, filter, IConstant.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(dynamicReceiver, filter, IConstant.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * The response is stored by the findaccinfo branch of httpSuccess, so later balance checks
     * read the refreshed account.
     */
    final void loadData() {
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest("https://app1.paymall.example/app/account/findaccinfo",
                params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        context.unregisterReceiver(dynamicReceiver);
    }

    /**
     * Balances are read from the locally cached user at call time. Frames that this method does
     * not touch keep their earlier visibility.
     */
    public void update(double amount, String title, String sid, String shopType) {
        orderType = 4;
        this.sid = sid;
        this.amount = amount;
        this.title = title;
        ViewUtils.setContent(view, R.id.amount, amount + "元");
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        double glodCount = sysAccount.getGoldleft();
        double silverCount = sysAccount.getSilverleft();
        // For shopType "2" with amount 50, the 20% silver share is 10. The silver row appears only
        // when the user holds at least 10 silver and the share is at least 0.1, which means an
        // amount of 0.5 or more.
        if ("2".equals(shopType)) {
            if (amount * 0.2 <= silverCount && amount * 0.2 >= 0.1) {
                findViewById(R.id.cach_silver_frame).setVisibility(View.VISIBLE);
                ViewUtils.setContent(view, R.id.silver_leave, silverCount + "粒");
                ViewUtils.setContent(view, R.id.silver_deduction, AppUtils.formatDouble3(amount * 0.2) + ")");
            }
            ViewUtils.setContent(view, R.id.glod_leave, glodCount + "粒");
            // The "not enough" notice is only a display; the balance is checked again on submit.
            if (glodCount < amount) {
                findViewById(R.id.glod_not_has).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.glod_not_has).setVisibility(View.GONE);
            }
            findViewById(R.id.cash_give_frame).setVisibility(View.GONE);
            findViewById(R.id.cash_silver_pay_frame).setVisibility(View.GONE);
            activeType(R.id.radio_glod);
        } else {
            findViewById(R.id.cash_frame).setVisibility(View.GONE);
            findViewById(R.id.glod_pay_root).setVisibility(View.GONE);
            // For other shop types with amount 50, the cash-plus-silver row is hidden when silver
            // is below 2.5 (5% of the amount), matching the minimum offered in the bean-count
            // dialog.
            if (silverCount < amount * 0.05) {
                findViewById(R.id.cash_silver_pay_frame).setVisibility(View.GONE);
            } else {
                ViewUtils.setContent(view, R.id.cash_silver_pay_silver_leave,String.valueOf(silverCount));
            }
            activeType(R.id.radio_cash_give);
        }
    }

    //商城商品支付
    public void mallPay(double amount, String title, String mOrderNo) {
        // update runs first to set the amount and balances, then orderType is overwritten with 3
        // and the view is limited to online options.
        update(amount, title, null, null);
        this.mOrderNo = mOrderNo;
        orderType = 3;
        setOnlinePayShow();
    }

    /**
     * Used for mall orders and as the second step after a cash option. It hides every bean and
     * cash row, shows WeChat and Alipay, and preselects WeChat, which sets type to 1.
     */
    private void setOnlinePayShow() {
        findViewById(R.id.cash_give_frame).setVisibility(View.GONE);
        findViewById(R.id.cash_frame).setVisibility(View.GONE);
        findViewById(R.id.glod_pay_root).setVisibility(View.GONE);
        findViewById(R.id.cach_silver_frame).setVisibility(View.GONE);
        findViewById(R.id.cash_silver_pay_frame).setVisibility(View.GONE);
        findViewById(R.id.weixin_frame).setVisibility(View.VISIBLE);
        findViewById(R.id.alipay_frame).setVisibility(View.VISIBLE);
        activeType(R.id.radio_wechat);
    }

    /**
     * The gold radio is always cleared. The other radios are cleared only when their frame is
     * visible, and then the given radio is activated and type (plus specPayType for the cash
     * options) is set from it.
     */
    private final void activeType(int id) {
        findViewById(R.id.radio_glod).setActivated(false);
        if (findViewById(R.id.weixin_frame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.radio_wechat).setActivated(false);
        }
        if (findViewById(R.id.alipay_frame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.radio_alipay).setActivated(false);
        }
        if (findViewById(R.id.cash_frame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.radio_cash).setActivated(false);
        }
        if (findViewById(R.id.cach_silver_frame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.radio_cash_silver).setActivated(false);
        }
        if (findViewById(R.id.cash_give_frame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.radio_cash_give).setActivated(false);
        }
        if (findViewById(R.id.cash_silver_pay_frame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.radio_cash_silver_pay).setActivated(false);
        }
        findViewById(id).setActivated(true);
        switch (id) {
            case R.id.radio_glod:
                type = 0;
                break;
            case R.id.radio_cash:
                type = 3;
                specPayType = 0;
                break;
            case R.id.radio_cash_give:
                type = 5;
                specPayType = 2;
                break;
            case R.id.radio_cash_silver_pay:
                type = 6;
                specPayType = 3;
                break;
            case R.id.radio_wechat:
                type = 1;
                break;
            case R.id.radio_alipay:
                type = 2;
                break;
            case R.id.radio_cash_silver:
                type = 4;
                specPayType = 1;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                // Mall orders already have a bill number, so only WeChat and Alipay are handled
                // here and every other type does nothing.
                if (orderType == 3) {
                    switch (type) {
                        case 1://微信
                            PayReqUtils.weChatAppReq(mOrderNo, amount, "支付订单", "支付" + amount + "元", baseHttpHandler);
                            break;
                        case 2://支付宝
                            PayReqUtils.aliPayAppReq(mOrderNo, amount, "支付订单", "支付" + amount + "元", baseHttpHandler);
                            break;
                    }
                    return;
                }
                if (type == 0) {//金豆
                    // Checks the cached gold balance. The actual charge happens in
                    // inputPassCallBack after the password is entered.
                    if (amount > DBUtils.getLoginedUser().getGoldleft()) {
                        AppUtils.showMessage(context, "金豆余额不足");
                        return;
                    }
                    if (payGlodInputPassDialog == null) {
                        payGlodInputPassDialog = new PayGlodInputPassDialog(context, this);
                    }
                    payGlodInputPassDialog.glodPay("金豆支付给" + title, amount);
                    AppUtils.showDialog(payGlodInputPassDialog);
                    payMethod = "支付方式：A.金豆支付";
                    return;
                }
                // Cash only switches the view to WeChat or Alipay; the order is created on the
                // next submit, with specPayType 0.
                if (type == 3) {//现金支付
                    setOnlinePayShow();
                    payMethod = "支付方式：B.现金支付（赠送等额银豆）";
                    return;
                }
                if (type == 4) {//现金+银豆支付
                    setOnlinePayShow();
                    // Example: amount 50 gives specNum 10 silver and amount 40 cash, both rounded
                    // by formatDouble3. The next submit sends the order with specPayType 1.
                    specNum = Double.valueOf(AppUtils.formatDouble3(amount * 0.2));
                    amount = Double.valueOf(AppUtils.formatDouble3(amount * 0.8));
                    ViewUtils.setContent(view, R.id.amount_txt, "待支付金额：");
                    ViewUtils.setContent(view, R.id.amount, amount + "元");
                    payMethod = "支付方式：C.现金+银豆支付（80%现金+20%银豆）";
                    return;
                }
                // The user's count returns through inputNumCallBack with type 1. For amount 100
                // the bounds shown are 5 to 90 gold.
                if (type == 5) {//现金加金豆
                    if (editBeanNumDialog == null) {
                        editBeanNumDialog = new EditBeanNumDialog(context, this);
                    }
                    editBeanNumDialog.updateAmount(amount);
                    editBeanNumDialog.updateTitle("赠送金豆确认");
                    editBeanNumDialog.updateLabel("金豆数量:");
                    editBeanNumDialog.updateType(1);
                    editBeanNumDialog.updateMaxNum(amount * 0.9);
                    editBeanNumDialog.updateInfo("请输入需要赠的金豆（最少为" + AppUtils.formatDouble3(amount * 0.05) + "金豆，最大为" + AppUtils.formatDouble3(amount * 0.9) + "金豆）:");
                    AppUtils.showDialog(editBeanNumDialog);
                    payMethod = "支付方式：D.现金支付赠送金豆";
                    return;
                }
                if (type == 6) {//现金加银豆
                    if (editBeanNumDialog == null) {
                        editBeanNumDialog = new EditBeanNumDialog(context, this);
                    }
                    GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
                    double silverCount = sysAccount.getSilverleft();
                    // The maximum is capped at 90% of the amount. With amount 100, a silver
                    // balance of 30 allows 30 and a balance of 200 allows 90.
                    if (silverCount > amount * 0.9) {
                        silverCount = amount * 0.9;
                    }
                    editBeanNumDialog.updateAmount(amount);
                    editBeanNumDialog.updateTitle("使用银豆抵扣确认");
                    editBeanNumDialog.updateLabel("本次可使用银豆数量:");
                    editBeanNumDialog.updateType(2);
                    editBeanNumDialog.updateMaxNum(silverCount);
                    editBeanNumDialog.updateInfo("请输入需要使用的银豆数量（最少为" + AppUtils.formatDouble3(amount * 0.05) + "银豆，最大为" + AppUtils.formatDouble3(silverCount) + "银豆）:");
                    AppUtils.showDialog(editBeanNumDialog);
                    payMethod = "支付方式：E.现金加银豆支付";
                    return;
                }
                // Reached only for type 1 or 2, after a cash option has switched the view. It
                // creates the server order and waits for its bill number in httpSuccess.
                GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
                GYBean.BusPayOrder.Builder params = GYBean.BusPayOrder.newBuilder();
                params.setAccid(sysAccount.getAccid());
                params.setName(sysAccount.getMember().getName());
                params.setOrderType(orderType);
                params.setMoney(amount);
                params.setNum(specNum);
                params.setCounterfee(0);
                params.setPaytype(type);

                // Order type 1 is the default, Alipay uses 2, and any earlier cash split chosen
                // through specPayType overrides both.
                params.setType(1);

                if (type == 2 || type == 3) {
                    params.setType(2);
                }
                if (specPayType == 1) {
                    params.setType(3);
                    payMethod = "支付方式：C.现金+银豆支付（80%现金+20%银豆，现金 " + amount + " 元，银豆 " + specNum + " 粒）";
                } else if (specPayType == 2) {
                    params.setType(4);
                    payMethod = "支付方式：D.现金支付赠送金豆（赠送金豆 " + specNum + " 粒）";
                } else if (specPayType == 3) {
                    params.setType(5);
                    payMethod = "支付方式：E.现金+银豆支付（现金 " + amount + " 元，银豆 " + specNum + " 粒）";
                }
                // sid is the receiving shop account set by update. mallPay passes null, but mall
                // orders never reach this line.
                if (StringUtils.isNotNull(sid)) {
                    params.setSaccid(sid);
                }
                BaseHttpConnectPool.getInstance().addRequest("https://app1.paymall.example/app/pay/payOrder",
                        params.build().toByteArray(), baseHttpHandler);
                Log.d("参数：", params.build().toString());
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }
                // The loading dialog stays up until httpErr or the payOrder response closes it.
                AppUtils.showDialog(loadingDialog);
                break;
            case R.id.close_btn:
                // Closing counts as not paid. payMethod reports whatever was chosen before the
                // close.
                dismiss();
                if (callBack != null)
                    callBack.choosePayTypeCallBack(this, false, payMethod);
                break;
            case R.id.glod:
                activeType(R.id.radio_glod);
                break;
            case R.id.cash:
                activeType(R.id.radio_cash);
                break;
            case R.id.cash_give:
                activeType(R.id.radio_cash_give);
                break;
            case R.id.cash_silver_pay:
                activeType(R.id.radio_cash_silver_pay);
                break;
            case R.id.wechat:
                activeType(R.id.radio_wechat);
                break;
            case R.id.alipay:
                activeType(R.id.radio_alipay);
                break;
            case R.id.cash_silver:
                activeType(R.id.radio_cash_silver);
                break;
        }
    }

    /**
     * Called by EditBeanNumDialog after the user confirms a bean count. The view then moves to
     * WeChat or Alipay for the second submit.
     */
    @Override
    public void inputNumCallBack(Dialog dialog, int type, Double num) {
        setOnlinePayShow();
        specNum = num;
        // Type 1 (gifted gold) leaves the cash amount unchanged. Type 2 (silver) deducts the beans
        // from the cash: for example 100 minus 30 becomes 70.
        if (type == 1) {
            specPayType = 2;
        } else {
            specPayType = 3;
            amount -= num;
            amount = Double.valueOf(AppUtils.formatDouble3(amount));
            ViewUtils.setContent(view, R.id.amount_txt, "待支付金额：");
            ViewUtils.setContent(view, R.id.amount, amount + "元");
        }
    }

    /**
     * Only type 3 from the password dialog is handled. It charges amount in gold from the
     * logged-in account to shop sid, sending the MD5 of the password.
     */
    @Override
    public void inputPassCallBack(Dialog dialog, int type, String pass) {
        if (type == 3) {
            GYBean.BusShopbill.Builder params = GYBean.BusShopbill.newBuilder();
            params.setMaccid(DBUtils.getLoginedUser().getAccid());
            params.setSaccid(sid);
            params.setPaypw(AppUtils.MD5(pass));
            params.setPaygold(amount);
            BaseHttpConnectPool.getInstance().addRequest("https://app1.paymall.example/app/order/callbackbusshopbillforgold",
                    params.build().toByteArray(), baseHttpHandler);
        }
    }

    /**
     * Closes the loading dialog so a failed request does not leave the screen blocked.
     */
    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        super.httpErr(message);
        AppUtils.closeDialog(loadingDialog);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        if (url.equals("https://app1.paymall.example/app/pay/payOrder")) {
            AppUtils.closeDialog(loadingDialog);
            // The order data is parsed before the status is checked, so mOrderNo is overwritten
            // even on a 400 response.
            GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
            GYBean.BusPayOrder busPayOrder = GYBean.BusPayOrder.parseFrom(rsp.getData());
            mOrderNo = busPayOrder.getBillno();
            switch (rsp.getStatus()) {
                case 200:
                    // Only WeChat and Alipay continue from here; the next step starts in the JSON
                    // branch below.
                    switch (type) {
                        case 1://微信
                            PayReqUtils.weChatAppReq(mOrderNo, amount, "支付订单", "支付" + amount + "元", baseHttpHandler);
                            break;
                        case 2://支付宝
                            PayReqUtils.aliPayAppReq(mOrderNo, amount, "支付订单", "支付" + amount + "元", baseHttpHandler);
                            break;
                    }
                    break;
                case 400:
                    AppUtils.showMessage(context, rsp.getMsg());
                    break;
            }
        } else if (url.equals("https://app1.paymall.example/app/order/callbackbusshopbillforgold")) {
            GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
            switch (rsp.getStatus()) {
                case 200:
                    // A successful gold payment closes both dialogs and reports success straight
                    // away, with no SDK step.
                    AppUtils.closeDialog(payGlodInputPassDialog);
                    AppUtils.showMessage(context, "支付完成");
                    dismiss();
                    if (callBack != null) {
                        callBack.choosePayTypeCallBack(this, true, payMethod);
                    }
                    break;
                case 400:
                    AppUtils.showMessage(context, rsp.getMsg());
                    break;
            }
        } else if (url.equals("https://app1.paymall.example/app/account/findaccinfo")) {
            GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
            switch (rsp.getStatus()) {
                case 200:
                    DBUtils.saveLoginedUser(rsp.getData().toByteArray());
                    break;
                case 400:
                    AppUtils.showMessage(context, rsp.getMsg());
                    break;
            }
        } else {
            // The JSON responses share a returnStatus flag, and the payload is parsed again per
            // URL from the value string.
            BaseRsp rsp = JSON.parseObject(message.getResponse(), BaseRsp.class);
            if (rsp.isReturnStatus()) {
                if (url.equals(IUrlConstant.ALIPAY_APP_PAY_URL)) {
                    final AliAppPayRsp aliAppPayRsp = JSON.parseObject(rsp.getValue(), AliAppPayRsp.class);
                    orderNo = aliAppPayRsp.getOrderNo();
                    // PayTask.payV2 blocks while the Alipay app runs, so it runs on the executor.
                    // The result map is posted to handler with what 0.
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
                    // A successful server-side status query is the only Alipay path that reports
                    // the payment as done.
                    dismiss();
                    if (callBack != null) {
                        callBack.choosePayTypeCallBack(this, true, payMethod);
                    }
                    AppUtils.closeDialog(loadingDialog);
                } else if (url.equals(IUrlConstant.WECHAT_APP_PAY_URL)) {
                    // The signed fields from the server are copied into a PayReq and sent to
                    // WeChat. The result then comes back as the WX_PAY_SUCCESS_ACTION broadcast
                    // handled by DynamicReceiver.
                    WechatAppPayRsp wechatAppPayRsp = JSON.parseObject(rsp.getValue(), WechatAppPayRsp.class);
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
                // A failed status query stays silent while other failures show the server message.
                if (!url.equals(IUrlConstant.ALIPAY_QUERY_PAY_STATUS_URL)) {
                    AppUtils.showMessage(context, rsp.getMessage());
                }
            }
        }
    }

    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs the
     * dialog. That is how the Alipay result gets back off the executor thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // Only one status query is kept: a pending one is cancelled before the new
                        // Future replaces it.
                        if (future != null) {
                            future.cancel(true);
                        }
                        future = PayReqUtils.aliPayResultReq(orderNo,baseHttpHandler);
                        if (loadingDialog == null)
                            loadingDialog = new LoadingDialog(context);
                        AppUtils.showDialog(loadingDialog);
                    } else {
                        AppUtils.showMessage(context, "支付失败");
                    }
                    break;
            }
        }
    };

    //监听是否支付成功
    class DynamicReceiver extends BroadcastReceiver {
        /**
         * Any broadcast with the registered action counts as a successful WeChat payment. It
         * reports to callBack but does not dismiss the dialog itself.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callBack != null) {
                callBack.choosePayTypeCallBack(ChoosePayTypeDialog.this, true, payMethod);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AppUtils.closeDialog(loadingDialog);
        if (future != null) {
            future.cancel(true);
        }
    }
}
