/*
 * Dialog for changing the logged-in user's login password (type 0) or payment password (type 1).
 * The constructor sets up the fields for the chosen type. onClick reads the new, confirm and old
 * password fields and validates them, then calls changePwd or changePayPwd. Each of these sends an
 * UpdatePwdBean with MD5-hashed passwords. httpSuccess parses the BaseRsp reply and reports the
 * outcome to the hosting Context through UserPwdChangedCallBack, while onDismiss keeps the dialog
 * open until a status-200 reply sets exitFlag.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.callback.UserPwdChangedCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class ChangePwdDialog extends BaseDialog {

    /**
     * Chooses the validation rules in onClick, the request method, and the field layout set up by
     * the constructor.
     */
    int type = 0;//修改类型 0：登录密码 1：支付密码


    /**
     * Set only on a status-200 reply, just before dismiss(), so onDismiss closes the dialog
     * instead of showing it again.
     */
    Boolean exitFlag = false;

    /**
     * 修改密码
     *
     * @param context
     */
    public ChangePwdDialog(Context context, int type) {
        super(context);
        view = inflater.inflate(R.layout.dialog_change_pwd, null);
        fullWindowW(1.0f);
        setContentView(view);

        this.type = type;

        // Payment passwords get a numeric masked keyboard. The login case hides the old-password
        // field because the source password comes from DBUtils.getSavePass() instead.
        if (type == 1) {
            ViewUtils.setContent(this, R.id.tv_dialogTitle, "支付密码修改");

            EditText editUserPwd = (EditText) findViewById(R.id.editUserPwd);
            editUserPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            EditText editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
            editConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        } else {
            findViewById(R.id.oldEditUserPwd).setVisibility(View.GONE);

            ViewUtils.setContent(this, R.id.tv_dialogTitle, "密码修改");
        }

        findViewById(R.id.btnLogin).setOnClickListener(this);

        // The Context must implement UserPwdChangedCallBack, otherwise this cast throws
        // ClassCastException.
        userPwdChangedCallBack = (UserPwdChangedCallBack) context;

        if (StringUtils.isNull(DBUtils.getSavePass())) {
            dismiss();

            AppUtils.showMessage(context, "用户信息获取错误");
        }
    }

    UserPwdChangedCallBack userPwdChangedCallBack;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismiss without the flag, such as a back press, re-shows the dialog. A flagged
        // dismiss closes it and resets the flag for the next time.
        if (exitFlag == false) {
            this.show();
        } else exitFlag = false;
    }

    String pwd;
    String confirmPwd;
    String oldPwd;


    /**
     * 请求修改密码
     */
    private void changePwd() {

        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();

        if (sysAccount != null) {
            GYBean.UpdatePwdBean.Builder params = GYBean.UpdatePwdBean.newBuilder();

            params.setAccid(sysAccount.getAccid());

            // The saved value is sent unchanged; onClick compares it with an MD5 digest of the new
            // password.
            params.setSourcepw(DBUtils.getSavePass());

            params.setPw(AppUtils.MD5(pwd));
            params.setConfirmpw(AppUtils.MD5(confirmPwd));

            // The reply is delivered to httpSuccess through baseHttpHandler, which matches on this
            // same URL string.
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/updateloginpw", params.build().toByteArray(), baseHttpHandler);
        }

    }

    /**
     * 支付密码修改
     */
    private void changePayPwd() {

        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();

        if (sysAccount != null) {
            GYBean.UpdatePwdBean.Builder params = GYBean.UpdatePwdBean.newBuilder();

            params.setAccid(sysAccount.getAccid());

            // Unlike the login case, the old payment password is typed by the user and hashed
            // here.
            params.setSourcepw(AppUtils.MD5(oldPwd));

            params.setPw(AppUtils.MD5(pwd));
            params.setConfirmpw(AppUtils.MD5(confirmPwd));

            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/updatepaypw",
                    params.build().toByteArray(), baseHttpHandler);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The old-password field is read for both types but only checked when type is not 0.
        pwd = ViewUtils.getContent(this, R.id.editUserPwd);
        confirmPwd = ViewUtils.getContent(this, R.id.editConfirmPassword);
        oldPwd = ViewUtils.getContent(this, R.id.oldEditUserPwd);

        // The mismatch check runs first, so two empty fields pass it and are then caught by the
        // emptiness check.
        if (!confirmPwd.equals(pwd)) {
            AppUtils.showMessage(context, "两次密码不一致");
            return;
        }

        if (StringUtils.isNull(pwd) || StringUtils.isNull(confirmPwd)) {
            AppUtils.showMessage(context, "密码不能为空");
            return;
        }

        // Lengths below 6 are rejected, so "12345" fails while "123456" passes.
        if (type == 0 && pwd.length() < 6) {
            AppUtils.showMessage(context, "密码必须大于6位");
            return;
        }

        if (type == 0 && DBUtils.getSavePass().equals(AppUtils.MD5(pwd))) {
            AppUtils.showMessage(context, "新密码不能和旧密码相同");
            return;
        }

        if (type != 0 && oldPwd.equals(pwd)) {
            AppUtils.showMessage(context, "新密码不能和旧密码相同");
            return;
        }

        if (type != 0 && StringUtils.isNull(oldPwd)) {
            AppUtils.showMessage(context, "原密码不能为空");
            return;
        }

        // Payment passwords must be exactly 6 characters, so "1234567" is rejected.
        if (type != 0 && pwd.length() != 6) {
            AppUtils.showMessage(context, "支付密码长度为6位");
            return;
        }

        if (type == 0) {
            changePwd();
        } else {
            changePayPwd();
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();

        GYBean.BaseRsp response = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (response.getStatus()) {
            case 200:

                if (url.equals("https://app1.shop.example/app/account/updateloginpw") || url.equals("https://app1.shop.example/app/account/updatepaypw")) {
                    // The plaintext new password goes to the callback. exitFlag is set before
                    // dismiss() so that onDismiss lets the dialog close.
                    userPwdChangedCallBack.pwdChangeCallBack(true, pwd);

                    exitFlag = true;

                    dismiss();

                    AppUtils.showMessage(context, "密码修改成功");
                }

                break;

            case 400:

                if (url.equals("https://app1.shop.example/app/account/updateloginpw") || url.equals("https://app1.shop.example/app/account/updatepaypw")) {
                    // The server's message is shown, and the dialog stays open because exitFlag
                    // remains false.
                    AppUtils.showMessage(context, response.getMsg());

                    userPwdChangedCallBack.pwdChangeCallBack(false, null);
                }
                break;
            case 405:

                // Unlike 200 and 400, failure is reported here whatever the request URL.
                userPwdChangedCallBack.pwdChangeCallBack(false, null);
                break;
        }
    }
}
