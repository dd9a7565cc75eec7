/*
 * Shows one withdrawal record that the caller passes as protobuf bytes under BUNDLE_PARAMS.
 * onCreate parses it before inflating the layout, and initData copies its fields into the views
 * once.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.ViewUtils;

public class MainMeWithdrawDetailActivity extends BaseActivity {
    GYBean.BusWcash busWcash;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing or unparsable payload is only logged; busWcash then stays null and
            // initData leaves the layout text as it is.
            busWcash = GYBean.BusWcash.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main_me_withdraw_detail);

        initData();
    }

    final void initData() {
        if (busWcash != null) {
            ViewUtils.setContent(this, R.id.apply_user_name, busWcash.getName());
            ViewUtils.setContent(this, R.id.apply_time, busWcash.getApplydate());
            ViewUtils.setContent(this, R.id.apply_bank_name, busWcash.getBank());
            ViewUtils.setContent(this, R.id.apply_bank_no, busWcash.getCardno());

            ViewUtils.setContent(this, R.id.apply_glod_count, String.valueOf(busWcash.getNum()));
            ViewUtils.setContent(this, R.id.apply_conver_count, String.valueOf(busWcash.getCounterfee()));
            ViewUtils.setContent(this, R.id.apply_convert_suishou_count, String.valueOf(busWcash.getTax()));

            ViewUtils.setContent(this, R.id.act_amount, String.valueOf(busWcash.getPaymoney()));

            // The status code picks a label from WITHDRAW_STATUS, wrapped by the array length;
            // with four labels, status 5 would show label 1.
            ViewUtils.setContent(this, R.id.apply_status,
                    IConstant.WITHDRAW_STATUS[busWcash.getStatus() % IConstant.WITHDRAW_STATUS.length]);
        }
    }
}
