/*
 * Login screen that first tries a silent login with the stored account's mobile and saved password
 * hash, leaving the form for manual entry. A successful login stores the account and password
 * hash, then sends a CHECK_SIMPLE_PWD request; if that succeeds the screen finishes and opens
 * MainActivity, otherwise it shows the message and a ChangePwdDialog, and a confirmed change
 * through pwdChangeCallBack saves the new hash and opens MainActivity. A session check request
 * leads to MainActivity as well, falling back to the silent login on 400 or 405.
 */
package shop.ganyou.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.ChangePwdDialog;
import shop.ganyou.dialog.callback.UserPwdChangedCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements UserPwdChangedCallBack {
    /**
     * Kept from the form so httpSuccess can store its MD5 hash once the server accepts the login.
     */
    String loginPass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_submit_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.forget_pass).setOnClickListener(this);
        // Prefills the mobile field before login() tries the stored credentials, so the form is
        // ready if that attempt is rejected.
        initLoginedUser();
        login();
    }

    final void initLoginedUser() {
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        if (sysAccount != null) {
            ViewUtils.setContent(this, R.id.user_mobile, sysAccount.getMobile());
        }
    }

    /**
     * 直接登录
     */
    final void autoLogin() {
        // Sends no body; the reply reaches httpSuccess under SESSION_STATUS_VALIDATA_URL.
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.SESSION_STATUS_VALIDATA_URL, null, baseHttpHandler);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_submit_btn:
                String userMobile = ViewUtils.getContent(this, R.id.user_mobile);
                if (StringUtils.isNull(userMobile)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.user_mobile));
                    return;
                }
                loginPass = ViewUtils.getContent(this, R.id.login_pass);
                if (StringUtils.isNull(loginPass)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.login_pass));
                    return;
                }
                GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
                params.setMobile(userMobile);
                params.setLoginpw(AppUtils.MD5(loginPass));
                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.MEMBER_LOGIN_URL,
                        params.build().toByteArray(), baseHttpHandler);
                break;
            case R.id.register_btn:
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            case R.id.forget_pass:
                startActivity(new Intent(context, ForgetPassActivity.class));
                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200://业务处理成功
                if (url.equals(IUrlConstant.MEMBER_LOGIN_URL)) {
                    // The account returned by the server is re-serialized as the body of the
                    // simple-password check.
                    GYBean.SysAccount params = GYBean.SysAccount.parseFrom(rsp.getData());
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.CHECK_SIMPLE_PWD,
                            params.toByteArray(), baseHttpHandler);
                    // Stores the MD5 of the typed password, the form login() later sends
                    // unchanged.
                    DBUtils.saveLoginedUser(rsp.getData().toByteArray(), AppUtils.MD5(loginPass));
                } else if (url.equals(IUrlConstant.SESSION_STATUS_VALIDATA_URL)) {//是否已登录
                    // Finishing first removes the login screen from the back stack, so back from
                    // MainActivity does not return here.
                    finish();
                    startActivity(new Intent(context, MainActivity.class));
                } else if (url.equals(IUrlConstant.CHECK_SIMPLE_PWD)) {//检查密码是否已修改
                    finish();
                    startActivity(new Intent(context, MainActivity.class));
                }
                break;
            case 400: //失败
                if (url.equals(IUrlConstant.MEMBER_LOGIN_URL)) {
                    AppUtils.showMessage(context, rsp.getMsg());
                } else if (url.equals(IUrlConstant.SESSION_STATUS_VALIDATA_URL)) {//是否已登录
                    // An invalid session falls back to the silent login with stored credentials.
                    login();
                } else if (url.equals(IUrlConstant.CHECK_SIMPLE_PWD)) {
                    AppUtils.showMessage(context, rsp.getMsg());
                    ChangePwdDialog changePwdDialog = new ChangePwdDialog(context, 0);
                    AppUtils.showDialog(changePwdDialog);
                }
                break;
            case 405:
                if (url.equals(IUrlConstant.SESSION_STATUS_VALIDATA_URL)) {//是否已登录
                    login();
                }
                break;
        }
    }

    /**
     * 登录到首页
     */
    final void login() {
        // The stored password is already an MD5 hash, so it is sent as loginpw without hashing
        // again; nothing is sent when no user is stored or the isNull check rejects the mobile or
        // password.
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        if (sysAccount != null) {
            String name = sysAccount.getMobile();
            String pass = DBUtils.getSavePass();
            if (!StringUtils.isNull(name, pass)) {
                GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
                params.setMobile(name);
                params.setLoginpw(pass);
                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.MEMBER_LOGIN_URL,
                        params.build().toByteArray(), baseHttpHandler);
            }
        }
    }

    @Override
    public void pwdChangeCallBack(boolean comfirm, String newPwd) {
        if (comfirm) {
            // Re-saves the stored account with the MD5 of the new password so the next silent
            // login sends it.
            DBUtils.saveLoginedUser(DBUtils.getLoginedUser().toByteArray(), AppUtils.MD5(newPwd));
            finish();
            startActivity(new Intent(context, MainActivity.class));
        }
    }
}
