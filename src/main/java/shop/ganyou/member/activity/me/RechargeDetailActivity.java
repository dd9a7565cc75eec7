/*
 * Shows one recharge record that the caller passes as protobuf bytes under BUNDLE_PARAMS. onCreate
 * parses it and inflates the layout, and each onResume copies its fields into the views.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.ViewUtils;

public class RechargeDetailActivity extends BaseActivity {
    GYBean.BusRec busRec;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If parsing fails, busRec stays null, so initData shows nothing and the layout text
            // stays.
            busRec = GYBean.BusRec.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_recharge_detail);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has set the layout, so the views exist; each resume redraws the same
        // parsed record.
        initData();
    }

    final void initData() {
        if (busRec != null) {
            ViewUtils.setContent(this, R.id.rec_suer_name, busRec.getName());
            ViewUtils.setContent(this, R.id.rec_time, busRec.getRecdate());
            // Numeric fields go through String.valueOf, so they show with no formatting or unit.
            ViewUtils.setContent(this, R.id.rec_amount, String.valueOf(busRec.getMoney()));
            ViewUtils.setContent(this, R.id.rec_glod_count, String.valueOf(busRec.getNum()));
            ViewUtils.setContent(this, R.id.rec_conver_count, String.valueOf(busRec.getCounterfee()));
        }
    }
}
