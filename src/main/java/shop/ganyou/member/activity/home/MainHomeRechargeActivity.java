/*
 * Collects a recharge amount through a calculator view and opens a pay-type dialog. The calculator
 * callback keeps the amount and shows an equal bean count. Submit needs at least 100, then passes
 * both figures to the dialog and shows it. The screen closes when wxPaySuccess fires or when the
 * dialog calls rechargeCallBack.
 */
package shop.ganyou.member.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import shop.ganyou.dialog.ChooseRechargePayTypeDialog;
import shop.ganyou.dialog.callback.RechargeCallBack;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.me.MainMeRechargeListActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.CalculatorView;
import shop.ganyou.view.callback.CalculatorCallBack;

public class MainHomeRechargeActivity extends BaseActivity implements CalculatorCallBack, RechargeCallBack {
    CalculatorView calculatorView;
    /**
     * Last calculator value; stays 0 until the calculator reports a value.
     */
    double amount;
    /**
     * Bean count for the amount, set 1:1 and kept only while the amount is positive.
     */
    double glodCount;
    ChooseRechargePayTypeDialog chooseRechargePayTypeDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_recharge);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.recommand_list).setOnClickListener(this);
        TextView editText = (TextView) ViewUtils.findViewById(this, R.id.recharge_amount);
        calculatorView = (CalculatorView) ViewUtils.findViewById(this, R.id.calculatorView);
        // The calculator writes into the amount field; tapping that field opens it again.
        calculatorView.bindView(editText);
        calculatorView.setCallBack(this);
        findViewById(R.id.recharge_amount).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.submit_btn:
                // Two separate prompts: 0 asks for an amount, 50 reports the 100 minimum, and 100
                // passes.
                if(amount <= 0){
                    AppUtils.showMessage(context, "请输入充值金额");
                    return;
                }
                if(amount < 100){
                    AppUtils.showMessage(context, "单笔充值最少100");
                    return;
                }
                // The dialog is created once; update refreshes its figures before each showing.
                if(chooseRechargePayTypeDialog == null){
                    chooseRechargePayTypeDialog = new ChooseRechargePayTypeDialog(context, this);
                }

                chooseRechargePayTypeDialog.update(amount, glodCount);
                AppUtils.showDialog(chooseRechargePayTypeDialog);
                break;
            case R.id.recommand_list:
                startActivity(new Intent(context, MainMeRechargeListActivity.class));
                break;
            case R.id.recharge_amount:
                calculatorView.show();
                break;
        }
    }

    @Override
    public void calculatorCallBack(CalculatorView view, String value) {
        // The local variable shadows the field and is copied into it, so a zero or negative value
        // also resets amount.
        double amount = view.getDoubleValue();
        this.amount = amount;
        if(amount > 0){
            // For example, 250 gives glodCount 250.0, shown as "250.0粒" because the double is
            // turned into text.
            glodCount = amount;
            ViewUtils.setContent(this, R.id.recharge_count, glodCount + "粒");
        }else{
            // Zero or a negative value clears the count text.
            ViewUtils.setContent(this, R.id.recharge_count, "");
        }
    }

    @Override
    protected void wxPaySuccess() {
        super.wxPaySuccess();
        // The dialog is closed before the screen finishes.
        AppUtils.closeDialog(chooseRechargePayTypeDialog);
        finish();
    }

    @Override
    public void rechargeCallBack(Dialog dialog) {
        // Any callback from the dialog ends the screen.
        finish();
    }
}
