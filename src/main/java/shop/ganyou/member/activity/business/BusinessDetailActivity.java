/*
 * Loads one shop's details from the server using the account id passed in the bundle, and fills
 * the header, square image pager, intro photo list and favourite label from the reply. Every
 * request shares baseHttpHandler, so httpSuccess tells replies apart by request URL: a detail
 * reply replaces sysShop and redraws everything, while a collect or cancel reply only flips the
 * cached collect status and the button text. The detail request is re-sent on every onResume, and
 * button clicks do nothing until the first detail reply has set sysShop.
 */
package shop.ganyou.member.activity.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.activity.ShowLocationActivity;
import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.business.BusinessIntroImageAdapter;
import shop.ganyou.member.views.ImagePagerView;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Shows one shop, loaded by the account id passed in IConstant.BUNDLE_PARAMS. The favourite, pay,
 * navigation and dial buttons all act on the last loaded shop.
 */
public class BusinessDetailActivity extends BaseActivity {

    /**
     * Shop account id read from IConstant.BUNDLE_PARAMS; it is both the detail request key and the
     * objid of favourite requests.
     */
    String id;

    /**
     * Last shop parsed from a detail reply, or a rebuilt copy after a favourite change; null until
     * the first successful load.
     */
    GYBean.SysShop sysShop;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = bundle.getString(IConstant.BUNDLE_PARAMS);

        setContentView(R.layout.activity_business_detail);

        imagePagerView = (ImagePagerView) ViewUtils.findViewById(this, R.id.imagePagerView);
        imagePagerView.setCanTouch(true);

        findViewById(R.id.add_fav_btn).setOnClickListener(this);
        findViewById(R.id.online_pay_btn).setOnClickListener(this);
        findViewById(R.id.to_nav_btn).setOnClickListener(this);
        findViewById(R.id.call_phone_btn).setOnClickListener(this);

        introImageAdapter = new BusinessIntroImageAdapter(context);
        RecyclerView imageList = (RecyclerView) ViewUtils.findViewById(this, R.id.imageList);
        // The intro list is set up once here and refilled by initData on each detail reply.
        ViewUtils.cantScroll(imageList);
        imageList.setAdapter(introImageAdapter);
        imageList.setLayoutManager(new LinearLayoutManager(context));
        FrameLayout fl = (FrameLayout) ViewUtils.findViewById(this, R.id.fl);
        // Width and height are both the screen width, so the pager frame is square, e.g. 1080×1080
        // on a 1080-pixel-wide screen.
        fl.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, also refreshes the shop and its collect status
        // when the user returns from another screen.
        loadData();
    }

    ImagePagerView imagePagerView;

    BusinessIntroImageAdapter introImageAdapter;
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Guards every button, because all of them read fields of the loaded shop.
        if (sysShop != null) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.add_fav_btn:
                    GYBean.BusCollect.Builder params = GYBean.BusCollect.newBuilder();
                    params.setAccid(DBUtils.getLoginedUser().getAccid());
                    params.setType(1);
                    // The request uses the bundle id, not sysShop's own accid.
                    params.setObjid(id);
                    params.setLogo(sysShop.getLogo());
                    params.setName(sysShop.getFullname());
                    // Collect when not yet collected, otherwise cancel the collection
                    BaseHttpConnectPool.getInstance().addRequest(sysShop.getCollectStatus() == 0 ?
                            IUrlConstant.COLLECT_SHOP_OR_PRODUCT_URL : IUrlConstant.CANCLE_COLLECT_SHOP_OR_PRODUCT_URL, params.build().toByteArray(), baseHttpHandler);
                    break;

                // The pay screen receives the shop's accid, short name and type under
                // BUNDLE_PARAMS, BUNDLE_PARAMS1 and BUNDLE_PARAMS2.
                case R.id.online_pay_btn:
                    intent.setClass(context, BusinessDetailOnlinePayActivity.class);
                    intent.putExtra(IConstant.BUNDLE_PARAMS, sysShop.getAccid());
                    intent.putExtra(IConstant.BUNDLE_PARAMS1, sysShop.getShortname());
                    intent.putExtra(IConstant.BUNDLE_PARAMS2, sysShop.getType());
                    startActivity(intent);
                    break;

                case R.id.to_nav_btn:
                    intent.setClass(context, ShowLocationActivity.class);
                    // The whole shop is passed as protobuf bytes, so the location screen must
                    // parse a SysShop from this extra.
                    intent.putExtra(IConstant.BUNDLE_PARAMS, sysShop.toByteArray());
                    startActivity(intent);

                    break;

                case R.id.call_phone_btn:
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + sysShop.getTel()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                    break;
            }
        }
    }

    final void loadData() {
        GYBean.SysShop.Builder params = GYBean.SysShop.newBuilder();
        params.setAccid(id);
        // Sends the logged-in user's account id with the shop id, so the server's reply is for
        // this user.
        params.setOptAccid(DBUtils.getLoginedUser().getAccid());
        Logger.log(params.build());
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_SHOP_DETAIL_URL, params.build().toByteArray(), baseHttpHandler);
    }

    final void initData() {

        if (sysShop != null) {
            ImageView logo = (ImageView) ViewUtils.findViewById(this, R.id.business_logo);

            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysShop.getLogo()), logo, AppUtils.options);

            ViewUtils.setContent(this, R.id.business_name, sysShop.getFullname());
            ViewUtils.setContent(this, R.id.business_location, sysShop.getAddr());

            ViewUtils.setContent(this, R.id.business_connect_type, "联系电话 " + sysShop.getTel());
            ViewUtils.setContent(this, R.id.business_consumer_time, "营业时间 " + sysShop.getSbusiness() + "-" + sysShop.getEbusiness());


            // Clearing first stops photos from building up across repeated reloads.
            introImageAdapter.clear();
            List<String> pics = new ArrayList<>();

            // Sorts photos by type: type 1 become pager URLs and type 2 become intro list rows.
            // Other types are dropped. For example, types [1,2,1,3] give 2 pager images and 1
            // intro row.
            for (int i = 0; i < sysShop.getPhotosCount(); i++) {
                GYBean.SysShopPhoto photo = sysShop.getPhotos(i);

                if (photo.getType() == 1) {
                    pics.add(AppUtils.mergeImageUrl(photo.getPic()));
                }

                if (photo.getType() == 2) {
                    introImageAdapter.add(photo);
                }
            }

            String[] picUrls = new String[pics.size()];

            pics.toArray(picUrls);
            imagePagerView.refreshData(picUrls);

            introImageAdapter.notifyDataSetChanged();
            ViewUtils.setContent(this, R.id.intro, sysShop.getIntro());
            ViewUtils.setContent(this, R.id.business_type, sysShop.getBtypename());

            // The label follows the same rule as the click handler: status 0 shows "+收藏" and any
            // other value shows "取消收藏".
            ViewUtils.setContent(this, R.id.add_fav_btn, sysShop.getCollectStatus() == 0 ? "+收藏" : "取消收藏");

        }
    }
    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        String url = message.getRequestUrl();

        // Only status 200 is handled here; any other status changes nothing in this screen.
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals(IUrlConstant.LOAD_SHOP_DETAIL_URL)) {
                    sysShop = GYBean.SysShop.parseFrom(rsp.getData());
                    initData();
                } else if (url.equals(IUrlConstant.COLLECT_SHOP_OR_PRODUCT_URL)) {
                    // Protobuf messages cannot be changed in place, so a copy is rebuilt with the
                    // new status. This lets the next click send the opposite request without
                    // reloading the shop.
                    sysShop = GYBean.SysShop.newBuilder(sysShop).setCollectStatus(1).build();
                    ViewUtils.setContent(this, R.id.add_fav_btn, "取消收藏");
                } else if (url.equals(IUrlConstant.CANCLE_COLLECT_SHOP_OR_PRODUCT_URL)) {
                    sysShop = GYBean.SysShop.newBuilder(sysShop).setCollectStatus(0).build();
                    ViewUtils.setContent(this, R.id.add_fav_btn, "+收藏");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pager from keeping work going after the activity is gone.
        imagePagerView.destroy();
    }
}
