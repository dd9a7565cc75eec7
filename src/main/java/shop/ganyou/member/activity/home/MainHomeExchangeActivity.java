/*
 * Shows the logged-in user's photo and gold balance and opens the two exchange screens. onCreate
 * draws from the stored account at once. Each resume requests fresh account info, and a 200 reply
 * overwrites the stored user through DBUtils and redraws. Both buttons pass the stored account,
 * serialized, as an intent extra.
 */
package shop.ganyou.member.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainHomeExchangeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_exchange);
        findViewById(R.id.exchange_silver_btn).setOnClickListener(this);
        findViewById(R.id.withdraw_btn).setOnClickListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * 加载数据
     */
    final void loadData() {
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        // The id comes from the stored user, the same record that the reply below replaces.
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/findaccinfo", params.build().toByteArray(), baseHttpHandler);
    }

    /**
     * 初始化数据
     */
    final void initData(){
        // Reads DBUtils each time it is called, so after saveLoginedUser it shows the new data.
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        GYBean.SysMember sysMember = sysAccount.getMember();
        ImageView userLogo = (ImageView) ViewUtils.findViewById(this, R.id.user_logo);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysMember.getPhoto()), userLogo, AppUtils.options_usr);
        ViewUtils.setContent(this, R.id.user_glod_count, sysAccount.getGoldleft() + "粒");
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if(url.equals("https://app1.shop.example/app/account/findaccinfo")){
                    // The reply's data bytes are stored as they are; other statuses leave the
                    // stored copy and the view unchanged.
                    DBUtils.saveLoginedUser(rsp.getData().toByteArray());
                    initData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The extra is built before the switch, so the exchange screens get the stored account as
        // of this tap, including any refresh already saved.
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        Intent intent = new Intent();
        intent.putExtra(IConstant.BUNDLE_PARAMS, sysAccount.toByteArray());
        switch (v.getId()) {
            case R.id.exchange_silver_btn:
                intent.setClass(context, ExchangeSilverActivity.class);
                startActivity(intent);
                break;
            case R.id.withdraw_btn:
                // The withdraw button opens ExchangeGlodActivity with the same extra.
                intent.setClass(context, ExchangeGlodActivity.class);
                startActivity(intent);
                break;
        }
    }
}
