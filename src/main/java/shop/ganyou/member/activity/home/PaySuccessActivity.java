/*
 * Shows a shop name, an amount and a result text passed in by the caller, and closes when the OK
 * button is tapped.
 */
package shop.ganyou.member.activity.home;

import android.os.Bundle;
import android.view.View;

import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.ViewUtils;

/**
 * 购物成功页
 */
public class PaySuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        String name = bundle.getString(IConstant.BUNDLE_PARAMS);
        // getDouble gives 0.0 when the key is missing, and String.valueOf then renders 12.5 as
        // "12.5" and 10 as "10.0".
        Double price = bundle.getDouble(IConstant.BUNDLE_PARAMS1);
        String result = bundle.getString(IConstant.BUNDLE_PARAMS2);

        ViewUtils.setContent(baseActivity, R.id.paysuccess_store_name, name);
        ViewUtils.setContent(baseActivity, R.id.paysuccess_store_price, String.valueOf(price));
        ViewUtils.setContent(baseActivity, R.id.paysuccess_store_result, result);

        findViewById(R.id.paysuccess_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click routed here, which is only the OK button, closes the screen.
        finish();
    }
}
