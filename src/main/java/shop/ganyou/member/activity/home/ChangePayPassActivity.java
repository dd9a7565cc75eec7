/*
 * Lets the logged-in user change the payment password, and links to the forgotten-password screen.
 * The current password and the new password entered twice are read from the form and checked in
 * order. The first empty field shows its hint, and a mismatch between the two new entries stops
 * the request. The three values are sent as MD5 hashes, and on a 200 reply to that request the
 * screen closes.
 */
package shop.ganyou.member.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.ForgetPassActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class ChangePayPassActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_pass);
        findViewById(R.id.forget_pass).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; this method then handles only the submit and
        // forget-password buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                String sourcePass = ViewUtils.getContent(this, R.id.sourse_pay_pass);
                if (StringUtils.isNull(sourcePass)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.sourse_pay_pass));
                    return;
                }
                String newPass = ViewUtils.getContent(this, R.id.new_pay_pass);
                if (StringUtils.isNull(newPass)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.new_pay_pass));
                    return;
                }
                String newPassAgain = ViewUtils.getContent(this, R.id.new_pay_pass_again);
                if (StringUtils.isNull(newPassAgain)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.new_pay_pass_again));
                    return;
                }
                // The two new entries must match exactly (case-sensitive string equality) before
                // anything is sent.
                if(!newPass.equals(newPassAgain)){
                    AppUtils.showMessage(context,"两次新密码输入不一致");
                    return;
                }
                // Each password is MD5-hashed by AppUtils before being placed in the request, so
                // plain text is not put in the message body.
                GYBean.UpdatePwdBean.Builder params = GYBean.UpdatePwdBean.newBuilder();
                params.setAccid(DBUtils.getLoginedUser().getAccid());
                params.setSourcepw(AppUtils.MD5(sourcePass));
                params.setPw(AppUtils.MD5(newPass));
                params.setConfirmpw(AppUtils.MD5(newPassAgain));
                BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/account/updatepaypw",
                        params.build().toByteArray(), baseHttpHandler);
                return;
            case R.id.forget_pass:
                Intent intent = new Intent(context, ForgetPassActivity.class);
                // The extra value 1 is passed under BUNDLE_PARAMS to ForgetPassActivity; what it
                // selects there is decided by that activity.
                intent.putExtra(IConstant.BUNDLE_PARAMS,1);
                startActivity(intent);
                return;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Only status 200 for the update URL closes the screen; 400 shows the server's message and
        // other statuses are ignored.
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.member.example/app/account/updatepaypw")) {
                    AppUtils.showMessage(context,"修改支付密码成功");
                    finish();
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
