/*
 * Resets a password by SMS code: get_code requests a code for the typed mobile, and submit checks
 * the form and sends the mobile, code and MD5-hashed passwords to the login-password or
 * pay-password URL, chosen by the int extra. A static countdown, driven by a runnable reposted
 * every second on baseHttpHandler, keeps get_code disabled for 60 seconds after a code is sent and
 * resumes when the screen is reopened. httpSuccess dispatches replies by request URL and status.
 */
package shop.ganyou.member.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 找回密码
 */
public class ForgetPassActivity extends BaseActivity {
    /**
     * 0, also the value when the extra is absent, selects the login-password reset; any other
     * value selects the pay-password reset.
     */
    int type;
    /**
     * Static so the remaining seconds outlive this instance; it only counts down while the
     * runnable is posted, so it freezes after onDestroy and resumes from the same value in the
     * next onCreate.
     */
    static int time;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before displaying: after a send time is 60 and the first run shows 59s;
            // the run that reaches 0 stops reposting, hides the counter and re-enables get_code.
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
        type = bundle.getInt(IConstant.BUNDLE_PARAMS);
        setContentView(R.layout.activity_forget_pass);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        // Continues a countdown left by an earlier instance.
        if (time > 0) {
            baseHttpHandler.post(runnable);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read for every click, including the previous button the base class handles.
        String mobile = ViewUtils.getContent(this, R.id.mobile);
        switch (v.getId()) {
            case R.id.get_code:
                if (StringUtils.isNull(mobile)) {
                    // Each empty field is reported by showing that field's own hint text.
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.mobile));
                    return;
                }
                GYBean.SmsBean.Builder params = GYBean.SmsBean.newBuilder();
                params.setMobile(mobile);
                params.setAcctype(1);
                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.SMS_CODE_COMMON_URL,
                        params.build().toByteArray(), baseHttpHandler);
                break;
            case R.id.submit:
                if (StringUtils.isNull(mobile)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.mobile));
                    return;
                }
                String code = ViewUtils.getContent(this, R.id.sourse_mobile_code);
                if (StringUtils.isNull(code)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.sourse_mobile_code));
                    return;
                }
                String pass = ViewUtils.getContent(this, R.id.login_pass);
                if (StringUtils.isNull(pass)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.login_pass));
                    return;
                }
                String passAgain = ViewUtils.getContent(this, R.id.login_pass_again);
                if (StringUtils.isNull(passAgain)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.login_pass_again));
                    return;
                }
                // Compared as plain text before hashing; both hashed values are still sent.
                if (!pass.equals(passAgain)) {
                    AppUtils.showMessage(context, "两次密码输入不一致");
                    return;
                }
                GYBean.UpdatePwdBean.Builder pwdParams = GYBean.UpdatePwdBean.newBuilder();
                pwdParams.setMobile(mobile);
                pwdParams.setCode(code);
                pwdParams.setPw(AppUtils.MD5(pass));
                pwdParams.setConfirmpw(AppUtils.MD5(passAgain));
                pwdParams.setAccountType(1);
                if (type == 0) {
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.FORGET_PASS_URL,
                            pwdParams.build().toByteArray(), baseHttpHandler);
                } else {
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.FORGET_PAY_PASS_URL,
                            pwdParams.build().toByteArray(), baseHttpHandler);

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops reposting before the base cleanup runs.
        baseHttpHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Statuses other than 200 and 400 are ignored; under 200, any URL other than the code and
        // login-password ones is taken as the pay-password reset.
        switch (rsp.getStatus()) {
            case 200://业务处理成功
                if (url.equals(IUrlConstant.SMS_CODE_COMMON_URL)) {
                    AppUtils.showMessage(context, "验证码发送成功");
                    time = 60;
                    baseHttpHandler.post(runnable);
                } else if (url.equals(IUrlConstant.FORGET_PASS_URL)) {
                    AppUtils.showMessage(context, "密码修改完成，请重新登录");
                } else {
                    AppUtils.showMessage(context, "支付密码修改完成");
                }
                break;
            case 400: //失败
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
