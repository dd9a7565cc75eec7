/*
 * First registration step: it collects mobile, referrer id and login password, checks them when
 * the next-step button is pressed, and passes a serialized SysAccount to RegisterFinishActivity in
 * the intent extras. The agreement button opens the agreement page in a browser.
 */
package shop.ganyou.member.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class RegisterActivity extends BaseActivity {
    /**
     * Reused across clicks and cleared before each fill, so values from an earlier attempt never
     * carry over.
     */
    GYBean.SysAccount.Builder builder = GYBean.SysAccount.newBuilder();
    CheckBox checkBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.next_step).setOnClickListener(this);
        checkBox = (CheckBox) ViewUtils.findViewById(this, R.id.checkbox);
        findViewById(R.id.to_read).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read on every click, including the agreement button, where it goes unused.
        String mobile = ViewUtils.getContent(this, R.id.user_mobile);
        switch (v.getId()) {
            case R.id.next_step:
                // Checks run in order: agreement, mobile, password, repeat, then match. The first
                // failure shows its message, using the field's hint for empty inputs, and stops.
                if (!checkBox.isChecked()){
                    AppUtils.showMessage(context,"请同意聚惠会员注册协议");
                    break;
                }
                // The referrer id is optional and is passed on without any check, even when empty.
                String recommandId=ViewUtils.getContent(this,R.id.recommand_id);
                if (StringUtils.isNull(mobile)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.user_mobile));
                    break;
                }
                String loginPass = ViewUtils.getContent(this, R.id.login_pass);
                if (StringUtils.isNull(loginPass)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.login_pass));
                    break;
                }
                String loginPassAgain = ViewUtils.getContent(this, R.id.login_pass_again);
                if (StringUtils.isNull(loginPassAgain)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.login_pass_again));
                    break;
                }
                if (!loginPass.equals(loginPassAgain)) {
                    AppUtils.showMessage(context, "两次密码不一致");
                    break;
                }
                builder.clear();
                builder.setRefereeid(recommandId);
                builder.setMobile(mobile);
                // Only the MD5 hash of the login password goes into the account, not the typed
                // text.
                builder.setLoginpw(AppUtils.MD5(loginPass));
                Intent intent = new Intent(context, RegisterFinishActivity.class);
                intent.putExtra(IConstant.BUNDLE_PARAMS, builder.build().toByteArray());
                // Finishing first means back from the next step does not return to this form.
                finish();
                startActivity(intent);
                break;
            case R.id.to_read:
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://app1.mall.example/xieyi.html")));
                break;
        }
    }
}
