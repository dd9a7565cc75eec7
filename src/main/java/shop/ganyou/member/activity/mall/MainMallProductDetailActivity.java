/*
 * Shows one mall product and lets the user pick a color, size and quantity, add it to the cart or
 * buy it at once, and toggle it as a favorite. Each onResume sends a detail request built from the
 * code and id in the launch bundle. httpSuccess parses the reply into stoGoods, and initData then
 * fills the labels, the color and size grids, the image pager and the detail image list. Click
 * handlers build protobuf requests from stoGoods and the current choices, and the same httpSuccess
 * handles each reply by matching its request URL. The immediately flag carries the buy-now choice
 * from the click to the cart reply.
 */
package shop.ganyou.member.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.mall.ColorAdapter;
import shop.ganyou.member.adapter.mall.ProductIntroImageAdapter;
import shop.ganyou.member.adapter.mall.SizeAdapter;
import shop.ganyou.member.views.ImagePagerView;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMallProductDetailActivity extends BaseActivity {

    ImagePagerView imagePagerView;

    /**
     * Units sent as buynum; item_remove never lets it drop below 1, and loadData does not reset
     * it, so it survives a reload.
     */
    int quantity = 1;

    ProductIntroImageAdapter productIntroImageAdapter;

    /**
     * Product code from the launch bundle, sent with the detail request and reused as objid when
     * collecting.
     */
    String code;
    /**
     * Stays null until the first successful detail reply; onClick ignores every click while it is
     * null.
     */
    GYBean.StoGoods stoGoods;
    int id;
    /**
     * Set by the add-to-cart and buy-now clicks, and read and cleared when the cart reply arrives.
     */
    boolean immediately;

    ColorAdapter colorAdapter;
    SizeAdapter sizeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // bundle is inherited from BaseActivity and must carry both keys, because loadData sends
        // these values on every resume.
        code = bundle.getString(IConstant.BUNDLE_PARAMS);
        id = bundle.getInt(IConstant.BUNDLE_PARAMS1);

        setContentView(R.layout.activity_main_mall_product_detail);

        findViewById(R.id.add_to_shop_cart).setOnClickListener(this);
        findViewById(R.id.immediately_buy).setOnClickListener(this);
        findViewById(R.id.item_add).setOnClickListener(this);
        findViewById(R.id.item_remove).setOnClickListener(this);
        findViewById(R.id.add_fav_btn).setOnClickListener(this);
        findViewById(R.id.main_mall_shop_cart).setOnClickListener(this);

        imagePagerView = (ImagePagerView) ViewUtils.findViewById(this,R.id.imagePagerView);
        imagePagerView.setCanTouch(true);

        //图文详情
        RecyclerView productImages = (RecyclerView) ViewUtils.findViewById(this,R.id.productImages);
        ViewUtils.cantScroll(productImages);
        productIntroImageAdapter = new ProductIntroImageAdapter(context);
        productImages.setAdapter(productIntroImageAdapter);
        productImages.setLayoutManager(new LinearLayoutManager(context));

        FrameLayout fl = (FrameLayout) ViewUtils.findViewById(this,R.id.fl);
        // Makes the image area square at the screen width, so a 1080-pixel-wide screen gives a
        // 1080 by 1080 frame.
        fl.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels,displayMetrics.widthPixels));

        //颜色
        RecyclerView colors = (RecyclerView) ViewUtils.findViewById(this,R.id.colors);
        colorAdapter = new ColorAdapter(context);
        colors.setAdapter(colorAdapter);
        // Colors are laid out four per row and sizes five per row.
        colors.setLayoutManager(new GridLayoutManager(context,4));

        //尺寸
        RecyclerView sizes = (RecyclerView) ViewUtils.findViewById(this,R.id.sizes);
        sizeAdapter = new SizeAdapter(context);
        sizes.setAdapter(sizeAdapter);
        sizes.setLayoutManager(new GridLayoutManager(context,5));


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // This check comes after super.onClick but before the switch, so every button here, the
        // cart shortcut included, does nothing until the detail has loaded.
        if (stoGoods == null){
            return;
        }

        GYBean.BusShopCar.Builder bscBuilder;
        GYBean.StoGcolor stoGcolor;
        GYBean.StoGsize stoGsize;

        switch (v.getId()) {
            case R.id.add_to_shop_cart:
            case R.id.immediately_buy:
                // Both buttons share the request-building code; only this flag differs, and
                // httpSuccess uses it to decide whether to open order confirmation.
                immediately = v.getId() == R.id.immediately_buy;
                bscBuilder = GYBean.BusShopCar.newBuilder();
                bscBuilder.setAccid(DBUtils.getLoginedUser().getAccid());
                bscBuilder.setGlogo(stoGoods.getGlogo());
                bscBuilder.setGcode(stoGoods.getCode());
                bscBuilder.setGname(stoGoods.getFullname());
                bscBuilder.setCashprice(stoGoods.getCashprice());
                bscBuilder.setSilverprice(stoGoods.getSilverprice());
                bscBuilder.setCostprice(stoGoods.getCostprice());
                bscBuilder.setBuynum(quantity);
                // A null choice leaves the color code unset in the cart request; sizes below are
                // handled the same way.
                stoGcolor = colorAdapter.getCheckedPosition();
                if (stoGcolor != null){//选中颜色
                    bscBuilder.setColorcode(stoGcolor.getColorcode());
                }
                stoGsize = sizeAdapter.getCheckedPosition();
                if (stoGsize != null){//选中尺码
                    bscBuilder.setSizecode(stoGsize.getSizecode());
                }

                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.ADD_PRODUCT_TO_SHOP_CART_URL,bscBuilder.build().toByteArray(),baseHttpHandler);
                break;
            case R.id.item_add:
                quantity+=1;
                ViewUtils.setContent(this,R.id.item_quantity,String.valueOf(quantity));
                break;
            case R.id.item_remove:
                // For example, a quantity of 1 drops to 0 and is put back to 1, so the label never
                // shows less than 1.
                quantity-=1;
                if (quantity<1){
                    quantity = 1;
                }
                ViewUtils.setContent(this,R.id.item_quantity,String.valueOf(quantity));
                break;
            case R.id.main_mall_shop_cart:
                startActivity(new Intent(context, MainMallShopCartActivity.class));
                break;
            case R.id.add_fav_btn:
                GYBean.BusCollect.Builder  params = GYBean.BusCollect.newBuilder();
                params.setAccid(DBUtils.getLoginedUser().getAccid());
                params.setType(2);
                params.setObjid(code);
                params.setLogo(stoGoods.getGlogo());
                params.setName(stoGoods.getFullname());
                // A collectStatus of 0 sends the collect request; any other value sends the cancel
                // request. stoGoods is updated only when the reply succeeds.
                BaseHttpConnectPool.getInstance().addRequest(stoGoods.getCollectStatus() == 0? IUrlConstant.COLLECT_SHOP_OR_PRODUCT_URL : IUrlConstant.CANCLE_COLLECT_SHOP_OR_PRODUCT_URL,params.build().toByteArray(),baseHttpHandler);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the cart refreshes prices and collect status;
        // initData then puts the size and color choice back on the first entry.
        loadData();
    }

    final void loadData(){
        GYBean.StoGoods.Builder params = GYBean.StoGoods.newBuilder();
        params.setCode(code);
        params.setId(id);
        params.setOptAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_PRODUCT_DETAIL_URL,params.build().toByteArray(),baseHttpHandler);
    }

    final void initData(){
        if (stoGoods != null){
            ViewUtils.setContent(this,R.id.product_name,stoGoods.getFullname());
            // The first price line shows the sum of cash and silver prices, passed through
            // formatDouble. For example, cash 10 and silver 5 give a sum of 15, followed by the
            // silver amount.
            ViewUtils.setContent(this,R.id.product_price,"￥"+AppUtils.formatDouble(stoGoods.getCashprice()+stoGoods.getSilverprice(),1)+" 赠金豆"+stoGoods.getSilverprice());
            ViewUtils.setContent(this,R.id.product_price1,"￥"+stoGoods.getCashprice()+"+"+stoGoods.getSilverprice()+"银豆");
            ViewUtils.setContent(this,R.id.product_sale_count,"销量"+stoGoods.getTotalsales());
            ViewUtils.setContent(this,R.id.add_fav_btn,stoGoods.getCollectStatus() == 0? "+收藏" : "取消收藏");


            if (stoGoods.getSizesCount() > 0){
                sizeAdapter.clear();
                // Checks the first entry again after each reload, before the new list is added.
                sizeAdapter.setCheckIdx(0);
                sizeAdapter.addAll(stoGoods.getSizesList());
                sizeAdapter.notifyDataSetChanged();
                findViewById(R.id.sizes_root).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.sizes_root).setVisibility(View.GONE);
            }

            if (stoGoods.getColorsCount() > 0){
                colorAdapter.clear();
                colorAdapter.setCheckIdx(0);
                colorAdapter.addAll(stoGoods.getColorsList());
                colorAdapter.notifyDataSetChanged();
                findViewById(R.id.colors_root).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.colors_root).setVisibility(View.GONE);
            }


            ViewUtils.setContent(this,R.id.intro,stoGoods.getIntro());

            //图文详情
            final List<String> pics = new ArrayList<>();
            productIntroImageAdapter.clear();
            // Photos of type 1 become pager URLs through mergeImageUrl. Every other type goes to
            // the detail image list, which is cleared first so reloads do not duplicate it.
            for (int i = 0; i < stoGoods.getPhotosCount(); i++) {
                GYBean.StoGoodsPhoto stoGoodsPhoto = stoGoods.getPhotos(i);
                if (stoGoodsPhoto.getType() == 1){//轮播图
                    pics.add(AppUtils.mergeImageUrl(stoGoods.getPhotos(i).getPic()));
                }else{//图文详情
                    productIntroImageAdapter.add(stoGoods.getPhotos(i));
                }
            }
            // refreshData takes an array, so the collected URLs are copied into one of the same
            // size.
            String[] picUrls = new String[pics.size()];
            pics.toArray(picUrls);
            imagePagerView.refreshData(picUrls);
            productIntroImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();
        // Every reply is parsed as a BaseRsp. Status 200 is handled by request URL, 400 shows the
        // server message, and other statuses are ignored.
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (baseRsp.getStatus()){
            case 200:
                if (url.equals(IUrlConstant.LOAD_PRODUCT_DETAIL_URL)){
                    stoGoods = GYBean.StoGoods.parseFrom(baseRsp.getData());
                    initData();
                }else if (url.equals(IUrlConstant.COLLECT_SHOP_OR_PRODUCT_URL)){
                    // Protobuf messages are immutable, so a copy with the new status replaces
                    // stoGoods, which makes the next favorite click choose the opposite URL.
                    stoGoods = GYBean.StoGoods.newBuilder(stoGoods).setCollectStatus(1).build();
                    ViewUtils.setContent(this,R.id.add_fav_btn,"取消收藏");
                }else if (url.equals(IUrlConstant.CANCLE_COLLECT_SHOP_OR_PRODUCT_URL)){
                    stoGoods = GYBean.StoGoods.newBuilder(stoGoods).setCollectStatus(0).build();
                    ViewUtils.setContent(this,R.id.add_fav_btn,"+收藏");
                }else if (url.equals(IUrlConstant.ADD_PRODUCT_TO_SHOP_CART_URL)){
                    // For buy-now, opens order confirmation and closes this screen. The success
                    // message is shown and the flag cleared in both cases.
                    if (immediately){
                        startActivity(new Intent(context,ComfirmOrderActivity.class));
                        finish();
                    }
                    immediately = false;
                    AppUtils.showMessage(context,"添加成功");
                }
                break;
            case 400:
                AppUtils.showMessage(context,baseRsp.getMsg());
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image pager.
        imagePagerView.destroy();
    }



}
