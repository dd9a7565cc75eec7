/*
 * Shows a user's saved products and businesses in one list, picking a row layout from each item's
 * type value. Binding stores each row's position as the tag of its root and remove views. onClick
 * reads that tag back and either opens a detail screen with the item's objid or sends a cancel
 * request built from the item. The request carries the item's id as an attach parameter. When the
 * server answers 200, httpSuccess uses that id to find and drop the row; a 400 answer shows the
 * server's message.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.business.BusinessDetailActivity;
import shop.ganyou.member.activity.mall.MainMallProductDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 我的收藏：包括商品和商家的收藏
 *
 */

public class MeCollectionsAdapter extends BaseRecyclerAdapter<GYBean.BusCollect,
        RecyclerView.ViewHolder> {

    public MeCollectionsAdapter(Context context) {
        super(context);
    }

    /**
     * View type values returned by getItemViewType; both onCreateViewHolder and onBindViewHolder
     * branch on them, so they must stay distinct.
     */
    public static final int PRODUCT_TYPE = 0;

    public static final int BUSINESS_TYPE = 1;

    /**
     * Looks up a product row's views once, when the holder is created, so binding only fills them
     * in.
     */
    public static final class MeCollectionProductHolder extends RecyclerView.ViewHolder {
        View productRoot;
        ImageView productImg;
        TextView productName;
        TextView productPrice;
        View productRemove;

        public MeCollectionProductHolder(View itemView) {
            super(itemView);
            productRoot = ViewUtils.findViewById(itemView, R.id.item_product_root);
            productImg = ViewUtils.findViewById(itemView, R.id.item_product_img);
            productName = ViewUtils.findViewById(itemView, R.id.item_product_name);
            productPrice = ViewUtils.findViewById(itemView, R.id.item_product_price);
            productRemove = ViewUtils.findViewById(itemView, R.id.item_product_remove);
        }
    }

    /**
     * Business counterpart of the product holder; businessRemove is a TextView here, where the
     * product row uses a plain View.
     */
    public static final class MeCollectionsBusinessHolder extends RecyclerView.ViewHolder {
        View businessRoot;
        ImageView businessImg;
        TextView businessName;
        TextView businessId;
        TextView businessRemove;

        public MeCollectionsBusinessHolder(View itemView) {
            super(itemView);
            businessRoot = ViewUtils.findViewById(itemView, R.id.item_business_root);
            businessImg = ViewUtils.findViewById(itemView, R.id.item_business_img);
            businessName = ViewUtils.findViewById(itemView, R.id.item_business_name);
            businessId = ViewUtils.findViewById(itemView, R.id.item_business_id);
            businessRemove = ViewUtils.findViewById(itemView, R.id.item_business_remove);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 2 selects the product layout; every other value, including unknown ones, gets
        // the business layout.
        return getPosition(position).getType() == 2 ? PRODUCT_TYPE : BUSINESS_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder created here has to match the cast in onBindViewHolder.
        return viewType == PRODUCT_TYPE ? new MeCollectionProductHolder(
                inflater.inflate(R.layout.item_main_me_collections_product, parent, false))
                : new MeCollectionsBusinessHolder(
                inflater.inflate(R.layout.item_main_me_collections_business, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the same item, so the cast below matches the holder
        // built in onCreateViewHolder.
        int viewType = getItemViewType(position);
        GYBean.BusCollect item = getPosition(position);
        if (viewType == PRODUCT_TYPE) {
            MeCollectionProductHolder mHolder = (MeCollectionProductHolder) holder;
            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getLogo())
                    , mHolder.productImg, AppUtils.options);
            mHolder.productName.setText(item.getName());
            // Cash and silver prices are joined into one string; cash 12.5 and silver 30 read
            // "￥12.5+30银豆".
            mHolder.productPrice.setText("￥" + item.getCashprice()
                    + "+" + item.getSilverprice() + "银豆");

            // The bind-time position becomes the click tag. Removal calls notifyDataSetChanged,
            // which rebinds every row and refreshes these tags.
            mHolder.productRoot.setTag(position);
            mHolder.productRoot.setOnClickListener(this);
            mHolder.productRemove.setTag(position);
            mHolder.productRemove.setOnClickListener(this);
        } else {
            MeCollectionsBusinessHolder mHolder = (MeCollectionsBusinessHolder) holder;
            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getLogo())
                    , mHolder.businessImg, AppUtils.options);
            mHolder.businessName.setText(item.getName());
            mHolder.businessId.setText("ID:" + item.getObjid());
            mHolder.businessRoot.setTag(position);
            mHolder.businessRoot.setOnClickListener(this);
            mHolder.businessRemove.setTag(position);
            mHolder.businessRemove.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this adapter dispatches on the clicked
        // view's id.
        super.onClick(v);
        // All four views that get this listener were given an Integer position tag during binding,
        // so the cast holds for them.
        int position = (int) v.getTag();
        GYBean.BusCollect item = getPosition(position);
        Intent intent = new Intent();
        // Both detail screens read the item's objid from the same extra key; the remove cases
        // ignore the intent.
        intent.putExtra(IConstant.BUNDLE_PARAMS, item.getObjid());
        switch (v.getId()) {
            case R.id.item_business_root:
                intent.setClass(context, BusinessDetailActivity.class);
                context.startActivity(intent);
                break;
            case R.id.item_product_root:
                intent.setClass(context, MainMallProductDetailActivity.class);
                context.startActivity(intent);
                break;
            // Both remove buttons share one cancel path, whether the row is a product or a
            // business.
            case R.id.item_business_remove:
            case R.id.item_product_remove:
                Map<String, Object> attachParams = new HashMap<>();
                // The row's id travels with the request, so the response can find the row even if
                // positions have shifted meanwhile.
                attachParams.put(IConstant.BUNDLE_PARAMS, item.getId());
                GYBean.BusCollect.Builder params = GYBean.BusCollect.newBuilder();
                // The request body is a BusCollect holding the logged-in user's accid plus the
                // item's type, objid, logo and name, serialized to bytes.
                params.setAccid(DBUtils.getLoginedUser().getAccid());
                params.setType(item.getType());
                params.setObjid(item.getObjid());
                params.setLogo(item.getLogo());
                params.setName(item.getName());
                BaseHttpConnectPool.getInstance().addRequest("https://app1.store.example/app/shop/cancelcollect",
                        params.build().toByteArray(), baseHttpHandler, attachParams);
                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        // Several requests can answer through this handler, so the request URL tells which one
        // this response belongs to.
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.store.example/app/shop/cancelcollect")) {
                    Map<String, Object> attachParams = message.getAttachParams();
                    // Without attach parameters there is no id to match, so no row is removed.
                    if (attachParams == null || attachParams.isEmpty()) {
                        return;
                    }
                    int id = (int) attachParams.get(IConstant.BUNDLE_PARAMS);
                    // The list is searched for the matching id; the loop stops at the first hit,
                    // so only one row is removed even if ids repeat.
                    for (int i = 0; i < getItemCount(); i++) {
                        if (getPosition(i).getId() == id) {
                            remove(i);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            // A 400 shows the server's message; any other status is ignored.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }

}
