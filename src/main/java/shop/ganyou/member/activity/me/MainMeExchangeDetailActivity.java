/*
 * Fills the exchange screen once, in onCreate, from the parsed record: name, date, gold used,
 * silver received and fee.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.ViewUtils;

/**
 * Shows one exchange record passed under IConstant.BUNDLE_PARAMS. Nothing is fetched, so the fields show
 * exactly what the caller sent.
 */
public class MainMeExchangeDetailActivity extends BaseActivity {

    GYBean.BusExchg busExchg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed parse is only logged; busExchg stays null, initData writes nothing, and the
            // layout keeps its default contents.
            busExchg = GYBean.BusExchg.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main_me_exchange_detail);
        initData();
    }

    final void initData() {
        if (busExchg != null) {
            ViewUtils.setContent(this, R.id.apply_user_name, busExchg.getName());
            ViewUtils.setContent(this, R.id.apply_time, busExchg.getChgdate());
            // The numeric fields are converted with String.valueOf before display.
            ViewUtils.setContent(this, R.id.apply_glod_count, String.valueOf(busExchg.getUsegold()));
            ViewUtils.setContent(this, R.id.apply_silver_count, String.valueOf(busExchg.getChgsilver()));
            ViewUtils.setContent(this, R.id.servont_count, String.valueOf(busExchg.getCounterfee()));
        }
    }
}
