/*
 * Settings screen that shows the user's name, mobile number and app version, and routes each row
 * to its screen. The row for checking updates asks the server for version info and compares it
 * with the installed version code, offering an app-store page when the server's is higher. Logging
 * out sends a permission-guarded broadcast and closes the screen. Profile fields are refreshed in
 * onResume, so edits made on sub-screens appear on return.
 */
package shop.ganyou.member.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alibaba.fastjson.JSON;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.me.MainMeUserInfoActivity;
import shop.ganyou.service.UpdateBean;
import shop.ganyou.service.UpdateUtils;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.user_info_btn).setOnClickListener(this);
        findViewById(R.id.change_pass_btn).setOnClickListener(this);
        findViewById(R.id.change_pay_pass_btn).setOnClickListener(this);
        findViewById(R.id.change_mobile_btn).setOnClickListener(this);
        findViewById(R.id.check_update_btn).setOnClickListener(this);
        // About_btn gets this listener, but onClick has no case for its id.
        findViewById(R.id.about_btn).setOnClickListener(this);
        findViewById(R.id.login_out).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is re-read from the database on each resume to show the latest name and
        // mobile number.
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        ViewUtils.setContent(this, R.id.user_name, sysAccount.getMember().getName());
        ViewUtils.setContent(this, R.id.user_mobile, sysAccount.getMobile());
        ViewUtils.setContent(this, R.id.v_name, UpdateUtils.getInfo(this).versionName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_info_btn:
                startActivity(new Intent(context, MainMeUserInfoActivity.class));
                break;

            case R.id.change_pass_btn:
                startActivity(new Intent(context, ChangeLoginPassActivity.class));
                break;

            case R.id.change_pay_pass_btn:
                startActivity(new Intent(context, ChangePayPassActivity.class));
                break;

            case R.id.change_mobile_btn:
                startActivity(new Intent(context, ChangeMobileActivity.class));
                break;

            case R.id.check_update_btn:
                // The extra arguments select a different addRequest overload from the other
                // requests in this document, and the body is null.
                BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/softupdate/member.html", null, baseHttpHandler, -1, null, false);
                break;

            case R.id.login_out:
                // Only receivers holding BROADCAST_PERMISSION receive the logout action.
                sendBroadcast(new Intent(IConstant.LOGIN_OUT_ACTION), IConstant.BROADCAST_PERMISSION);
                finish();
                break;
        }

    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        // This response is JSON parsed with fastjson, unlike the protobuf replies elsewhere, and
        // only this URL is handled.
        if(message.getRequestUrl().equals("https://app1.shop.example/softupdate/member.html")) {
            UpdateBean updateBean =  JSON.parseObject(message.getResponse(), UpdateBean.class);
            if(updateBean != null) {
                // An equal code counts as current: a server code of 12 against an installed 12
                // shows the message, while 13 opens the update dialog.
                if(updateBean.getVersionCode() <= UpdateUtils.getInfo(this).versionCode){
                    AppUtils.showMessage(context, "已是最新版");
                }else {
                    AlertDialog.Builder builder  = new AlertDialog.Builder(context);
                    builder.setMessage("有新的版本，是否更新？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The confirm action sits on the neutral button, not the positive one.
                    builder.setNeutralButton("确定",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The market details URI is built from this app's own package
                                // name.
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AppUtils.showDialog(builder.create());
                }
            }
        }
    }
}
