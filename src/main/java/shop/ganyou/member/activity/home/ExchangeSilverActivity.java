/*
 * Lets a member convert gold beans into silver beans. The account is decoded from the launching
 * bundle, and a single CalculatorView bound to the quantity field recomputes the silver count on
 * each input. Submit checks the balance and a positive silver count before it opens the password
 * dialog. The dialog's callback sends the exchange request, and a 200 reply closes the dialog and
 * finishes the activity.
 */
package shop.ganyou.member.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import shop.ganyou.bean.GYBean;
import shop.ganyou.dialog.PayGlodInputPassDialog;
import shop.ganyou.dialog.callback.InputPassCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.me.MainMeExchangeListActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.CalculatorView;
import shop.ganyou.view.callback.CalculatorCallBack;

/**
 * 金豆兑换银豆
 */
public class ExchangeSilverActivity extends BaseActivity implements InputPassCallBack, CalculatorCallBack {

    /**
     * Decoded from the launch bundle; if decoding fails it stays null, the balance is not shown,
     * and submit dereferences it.
     */
    GYBean.SysAccount sysAccount;
    PayGlodInputPassDialog payGlodInputPassDialog;
    CalculatorView calculatorView;

    /**
     * Kept as a double because the calculator value and the request fields are doubles.
     */
    double glod;
    double silver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Expects the account as serialized protobuf bytes under BUNDLE_PARAMS.
            sysAccount = GYBean.SysAccount.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exchange_silver);
        findViewById(R.id.exchange_list).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        EditText editText = (EditText) ViewUtils.findViewById(this, R.id.exchange_quantity);
        findViewById(R.id.exchange_quantity).setOnClickListener(this);
        calculatorView = (CalculatorView) ViewUtils.findViewById(this, R.id.calculatorView);
        calculatorView.setCallBack(this);
        calculatorView.bindView(editText);
        initData();
    }

    final void initData() {
        if (sysAccount != null) {
            ViewUtils.setContent(this, R.id.glod_count, sysAccount.getGoldleft() + "粒");
        }
    }

    final void initSilverCount() {
        // The cap rewrites glod itself, so a larger input is submitted as 5000.
        if (glod > 5000) glod = 5000;
        if (glod >= 1) {
            // One bean is deducted and the rest convert at 4 silver per gold: 10 gives 36, and the
            // 5000 cap gives 19996.
            silver = glod - 1;
            silver *= 4;
            ViewUtils.setContent(this, R.id.exchange_silver_count, silver + "粒");
        } else {
            silver = 0;
            ViewUtils.setContent(this, R.id.exchange_silver_count, "0粒");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                if (glod > sysAccount.getGoldleft()) {
                    AppUtils.showMessage(context, "余额不足");
                    break;
                }
                // Also rejects exactly 1 bean, because 1 leaves nothing to convert after the
                // deduction.
                if (silver <= 0) {
                    AppUtils.showMessage(context, "兑换金豆数量必须大于1颗");
                    break;
                }
                if (payGlodInputPassDialog == null)
                    payGlodInputPassDialog = new PayGlodInputPassDialog(context, this);
                // The dialog shows both counts and calls back with type 0 for this flow.
                payGlodInputPassDialog.glodToSilver(glod, silver);
                AppUtils.showDialog(payGlodInputPassDialog);
                break;
            case R.id.exchange_list:
                startActivity(new Intent(context, MainMeExchangeListActivity.class));
                break;
            case R.id.exchange_quantity:
                // No rebinding is needed, because the calculator is bound only to the quantity
                // field.
                calculatorView.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void inputPassCallBack(Dialog dialog, int type, String pass) {
        // Only type 0 sends the exchange request; other types are ignored.
        if (type == 0) {
            GYBean.BusExchg.Builder params = GYBean.BusExchg.newBuilder();
            // The account id comes from the nested member here, while the second account id comes
            // from the account's toaccid.
            params.setAccid(sysAccount.getMember().getAccid());
            params.setName(sysAccount.getMember().getName());
            params.setUsegold(glod);
            params.setChgsilver(silver);
            params.setCounterfee(1);
            params.setSaccid(sysAccount.getToaccid());
            // The pay password is sent as its MD5 digest.
            params.setPaypw(AppUtils.MD5(pass));
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/pay/exchange",
                    params.build().toByteArray(),
                    baseHttpHandler);
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp result = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (result.getStatus()) {
            // Any 200 is treated as exchange success, since the exchange is the only request this
            // activity sends.
            case 200:
                AppUtils.closeDialog(payGlodInputPassDialog);
                AppUtils.showMessage(context, "兑换申请成功");
                this.finish();
                break;
            case 400:
                AppUtils.showMessage(context, result.getMsg());
                break;
            default:
                break;
        }
    }


    @Override
    public void calculatorCallBack(CalculatorView view, String content) {
        // Every calculator change recomputes the silver count immediately.
        glod = view.getDoubleValue();
        initSilverCount();
    }
}
