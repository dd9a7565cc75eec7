package shop.ganyou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Locale;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Shows a shop's name, address and coordinates, and hands navigation to any installed map app
 * through a geo: intent. The shop arrives as SysShop bytes in IConstant.BUNDLE_PARAMS.
 */
public class ShowLocationActivity extends BaseActivity {
    GYBean.SysShop sysShop = GYBean.SysShop.getDefaultInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        // A parse failure is only logged; the screen then shows an empty shop.
        try {
            sysShop = GYBean.SysShop.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewUtils.setContent(this, R.id.location_shop_name, name());
        ViewUtils.setContent(this, R.id.location_shop_addr, "地址：" + sysShop.getAddr());
        ViewUtils.setContent(this, R.id.location_lat_lng, String.format(Locale.US, "经度：%.6f  纬度：%.6f",
                sysShop.getLongitude(), sysShop.getLatitude()));
        findViewById(R.id.location_nav_btn).setOnClickListener(this);
    }

    String name() {
        return sysShop.getFullname().isEmpty() ? sysShop.getShortname() : sysShop.getFullname();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.location_nav_btn) return;
        double lat = sysShop.getLatitude(), lng = sysShop.getLongitude();
        if (lat == 0 && lng == 0) {
            AppUtils.showMessage(context, "暂无商家位置");
            return;
        }
        // The marker query carries the coordinates and the shop name as its label.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q="
                + lat + "," + lng + "(" + Uri.encode(name()) + ")"));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppUtils.showMessage(context, "未找到可用的地图应用");
        }
    }
}
