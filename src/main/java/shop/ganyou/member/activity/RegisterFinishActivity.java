/*
 * Second registration step: it restores the SysAccount from step one, collects name, sex, pay
 * password and SMS code, and registers through chained server calls. Requesting a code sends the
 * mobile to the SMS URL; a 200 reply starts a countdown that disables the code button. Submitting
 * validates the form and sends mobile and code to the validation URL; only its 200 reply sends the
 * full account to the register URL, and that 200 reply opens login. A 400 reply from any of these
 * shows the server's message.
 */
package shop.ganyou.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;

import com.google.protobuf.InvalidProtocolBufferException;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class RegisterFinishActivity extends BaseActivity {
    GYBean.SysAccount.Builder builder = GYBean.SysAccount.newBuilder();
    /**
     * Static, so the countdown outlives the activity: leaving with 42 left and coming back resumes
     * from onCreate at 41.
     */
    static int time;
    /**
     * Decrements first, then reschedules itself one second later while time is above zero.
     * Starting from 60, the label shows 59s down to 1s; at 0 it hides the label and re-enables the
     * code button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time > 0) {
                baseHttpHandler.postDelayed(this, 1000);
                ViewUtils.setContent(baseActivity, R.id.wait_time, time + "s");
                findViewById(R.id.wait_time).setVisibility(View.VISIBLE);
                findViewById(R.id.get_code).setEnabled(false);
            } else {
                findViewById(R.id.wait_time).setVisibility(View.GONE);
                findViewById(R.id.get_code).setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Bytes that cannot be parsed only print a trace and leave the builder empty; the
            // get-code button then reports the mobile hint.
            builder.mergeFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if (time > 0) {
            baseHttpHandler.post(runnable);
        }
        setContentView(R.layout.activity_register_finish);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
        ViewUtils.setContent(this, R.id.user_mobile, builder.getMobile());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code:
                if (StringUtils.isNull(builder.getMobile())) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.user_mobile));
                    break;
                }
                GYBean.SmsBean.Builder params = GYBean.SmsBean.newBuilder();
                params.setMobile(builder.getMobile());
                params.setAcctype(1);
                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.SMS_CODE_URL, params.build().toByteArray(), baseHttpHandler);
                break;
            case R.id.submit_btn:
                String userName = ViewUtils.getContent(this, R.id.user_name);
                if (StringUtils.isNull(userName)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.user_name));
                    break;
                }
                builder.setName(userName);
                RadioGroup sex = (RadioGroup) ViewUtils.findViewById(this, R.id.sex);
                // Man maps to 1 and woman to 0; with nothing checked (-1), the method returns
                // before any other field is read.
                switch (sex.getCheckedRadioButtonId()) {
                    case R.id.man:
                        builder.setSex(1);
                        break;
                    case R.id.woman:
                        builder.setSex(0);
                        break;
                    case -1:
                        AppUtils.showMessage(context, "请选择性别");
                        return;
                }

                String payPass = ViewUtils.getContent(this, R.id.pay_pass);
                if (StringUtils.isNull(payPass)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.pay_pass));
                    break;
                }
                // Pay passwords shorter than six characters are rejected; longer ones pass this
                // check.
                if (payPass.length() < 6) {
                    AppUtils.showMessage(context, "支付密码组成为6位数字");
                    break;
                }
                String payPassAgain = ViewUtils.getContent(this, R.id.pay_pass_again);
                if (StringUtils.isNull(payPassAgain)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.pay_pass_again));
                    break;
                }
                if (payPassAgain.length() < 6) {
                    AppUtils.showMessage(context, "支付密码组成为6位数字");
                    break;
                }
                if (!payPass.equals(payPassAgain)) {
                    AppUtils.showMessage(context, "两次输入密码不一致");
                    break;
                }
                String validateCode = ViewUtils.getContent(this, R.id.validate_code);
                if (StringUtils.isNull(validateCode)) {
                    AppUtils.showMessage(context, "请输入验证码");
                    break;
                }
                // The code and hashed pay password wait in the builder; the account is sent only
                // when the validation reply arrives in httpSuccess.
                builder.setCode(validateCode);
                builder.setPaypw(AppUtils.MD5(payPass));
                GYBean.SmsBean.Builder smsBuilder = GYBean.SmsBean.newBuilder();
                smsBuilder.setMobile(builder.getMobile());
                smsBuilder.setCode(validateCode);
                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.VALIDATA_SMS_CODE_URL, smsBuilder.build().toByteArray(), baseHttpHandler);
                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        Logger.log(baseRsp);
        switch (baseRsp.getStatus()) {
            case 200:
                if (url.equals(IUrlConstant.APP_MEMBER_REGISTER_URL)) {
                    AppUtils.showMessage(context, "注册成功");
                    finish();
                    startActivity(new Intent(context, LoginActivity.class));
                } else if (url.equals(IUrlConstant.SMS_CODE_URL)) {
                    AppUtils.showMessage(context, "验证码发送成功");
                    // The countdown starts only after the server confirms the code was sent.
                    time = 60;
                    baseHttpHandler.post(runnable);
                } else if (url.equals(IUrlConstant.VALIDATA_SMS_CODE_URL)) {
                    // 验证码校验通过后提交注册
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.APP_MEMBER_REGISTER_URL, builder.build().toByteArray(), baseHttpHandler);
                }
                break;
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so it cannot touch this activity's views after destruction; time
        // keeps its value for the next instance.
        baseHttpHandler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
