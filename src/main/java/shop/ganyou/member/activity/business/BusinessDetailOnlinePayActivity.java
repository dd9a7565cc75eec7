/*
 * Lets the user enter an amount through a calculator panel bound to the amount field, then choose
 * a payment type for the shop passed in by the detail screen. Submitting checks that the amount is
 * positive, closes any earlier dialog, and opens a new ChoosePayTypeDialog. Its confirm callback
 * closes this screen and opens PaySuccessActivity with the amount, shop name and the dialog's
 * description. The calculator callback keeps the submit label in step with the typed amount.
 */
package shop.ganyou.member.activity.business;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import shop.ganyou.bean.GYBean;
import shop.ganyou.dialog.ChoosePayTypeDialog;
import shop.ganyou.dialog.callback.ChoosePayTypeCallBack;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.home.PaySuccessActivity;
import shop.ganyou.member.activity.me.MainMeConsumerListActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.CalculatorView;
import shop.ganyou.view.callback.CalculatorCallBack;

public class BusinessDetailOnlinePayActivity extends BaseActivity implements CalculatorCallBack {

    String id;
    String name;
    String type;

    ChoosePayTypeDialog choosePayTypeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys match those filled by the detail screen's pay button: account id, short name and
        // shop type.
        id = bundle.getString(IConstant.BUNDLE_PARAMS);
        name = bundle.getString(IConstant.BUNDLE_PARAMS1);
        type = bundle.getString(IConstant.BUNDLE_PARAMS2);
        setContentView(R.layout.activity_business_detail_online_pay);

        ViewUtils.setContent(this, R.id.shop_name, "【ID:" + id + "】 " + name);

        EditText payAmount = (EditText) ViewUtils.findViewById(this, R.id.pay_amount);
        findViewById(R.id.pay_amount).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.consumer_list).setOnClickListener(this);

        calculatorView = (CalculatorView) ViewUtils.findViewById(this, R.id.calculatorView);
        calculatorView.setCallBack(this);
        calculatorView.bindView(payAmount);

    }
    CalculatorView calculatorView;
    /**
     * Kept as a field so the dialog callback reads the amount captured at the latest submit.
     */
    double amount;
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.consumer_list:
                startActivity(new Intent(context, MainMeConsumerListActivity.class));
                break;

            case R.id.pay_amount:
                calculatorView.show();
                break;

            case R.id.submit_btn:
                amount = calculatorView.getDoubleValue();
                // Zero, negative or empty input is rejected before any dialog is built.
                if (amount <= 0) {
                    AppUtils.showMessage(context, "请输入支付金额");
                    return;
                }

                // Closes and drops the previous dialog, so repeated submits leave only one dialog
                // open.
                if (choosePayTypeDialog != null) {
                    AppUtils.closeDialog(choosePayTypeDialog);
                    choosePayTypeDialog.cancel();
                    choosePayTypeDialog = null;
                }

                choosePayTypeDialog = new ChoosePayTypeDialog(context, new ChoosePayTypeCallBack() {
                    @Override
                    public void choosePayTypeCallBack(Dialog dialog, boolean comfirm, String dec) {
                        if (comfirm) {
                            Intent intent = new Intent(context, PaySuccessActivity.class);
                            intent.putExtra(IConstant.BUNDLE_PARAMS1, amount);
                            intent.putExtra(IConstant.BUNDLE_PARAMS, name);
                            intent.putExtra(IConstant.BUNDLE_PARAMS2, dec);
                            finish();
                            startActivity(intent);
                        }
                    }
                });
                // The dialog gets the displayed "【ID:…】 name" text, not the bare name.
                choosePayTypeDialog.update(amount, ViewUtils.getContent(this, R.id.shop_name), id, type);
                AppUtils.showDialog(choosePayTypeDialog);
                break;
        }
    }

    @Override
    public void calculatorCallBack(CalculatorView view, String value) {
        // For example, a value of "12.5" makes the button read "确认付款￥12.5"; a zero value returns
        // it to the plain label.
        if (view.getDoubleValue() > 0) {
            ViewUtils.setContent(baseActivity, R.id.submit_btn, "确认付款￥" + value);
        } else {
            ViewUtils.setContent(baseActivity, R.id.submit_btn, "确认付款");
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Status 400 shows the server's message; other statuses are ignored here.
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals(IUrlConstant.COMMIT_UNIT_ORDER_URL)) {
                    GYBean.BusShopbill.parseFrom(rsp.getData());
                }
                break;

            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
