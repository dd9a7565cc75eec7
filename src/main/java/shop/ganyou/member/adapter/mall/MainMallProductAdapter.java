/*
 * Feeds the mall's home list, whose items are typed Object. It is built around two row kinds: type
 * 0 expects a list of categories shown in a paged GridViewPager, and any other type expects a
 * single product. getItemViewType returns 1 for every position, so onCreateViewHolder builds only
 * MainMallProductHolder. A product tap starts MainMallProductDetailActivity with the product's
 * code and id. A category tap in the grid goes to the OnCategoryClickListener given to the
 * constructor.
 */
package shop.ganyou.member.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.mall.MainMallProductDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.GridViewPager;

public class MainMallProductAdapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * May be null; the grid click handler checks before calling it.
     */
    OnCategoryClickListener onCategoryClickListener;

    public MainMallProductAdapter(Context context, OnCategoryClickListener onCategoryClickListener) {
        super(context);
        this.onCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainMallProductHolder(inflater.inflate(R.layout.item_main_mall_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        // The type is worked out again here, and the cast below must match the holder that
        // onCreateViewHolder built for that same type.
        int type = getItemViewType(position);
        if (type == 0) {
            List<GYBean.StoGcate> stoGcates = (List<GYBean.StoGcate>) getPosition(position);
            HeadHolder holder = (HeadHolder) mHolder;
            // The grid is cleared first so a rebound header doesn't keep categories from an
            // earlier bind.
            holder.gvp.clear();
            // A null list leaves the grid empty but still refreshed.
            if (stoGcates != null) {
                int count = stoGcates.size();
                for (int i = 0; i < count; i++) {
                    holder.gvp.add(stoGcates.get(i));
                }
            }
            holder.gvp.notifyDataSetChanged();
            holder.gvp.setOnitemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The index handed to the grid is page * 8 + position. Example: page 2,
                    // position 3 gives 19.
                    int page = holder.gvp.getPage();
                    GYBean.StoGcate stoGcate = (GYBean.StoGcate) holder.gvp.getPosition(page * 8 + position);
                    if (onCategoryClickListener != null)
                        onCategoryClickListener.onCategoryClick(stoGcate);
                }
            });
        } else {
            MainMallProductHolder holder = (MainMallProductHolder) mHolder;
            GYBean.StoGoods item = (GYBean.StoGoods) getPosition(position);
            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getGlogo()), holder.productImg, AppUtils.options);
            holder.productName.setText(item.getSubname());
            // Shows the cash and silver prices summed through AppUtils.formatDouble with 1,
            // followed by the silver price. Example: cash 12.5 and silver 3.0 give "￥15.5 赠金豆3.0".
            holder.productPrice.setText("￥" + AppUtils.formatDouble(item.getCashprice() + item.getSilverprice(), 1) + " 赠金豆" + item.getSilverprice());
            // The same prices split out, e.g. "￥12.5+3.0银豆".
            holder.productPrice1.setText("￥" + item.getCashprice() + "+" + item.getSilverprice()+"银豆");
            holder.productSaleCount.setText("销量" + item.getTotalsales());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            int position = (int) v.getTag();
            // An item that is not a StoGoods throws ClassCastException here; the catch logs it and
            // nothing opens.
            GYBean.StoGoods item = (GYBean.StoGoods) getPosition(position);
            Intent intent = new Intent(context, MainMallProductDetailActivity.class);
            // The detail screen receives the product code under BUNDLE_PARAMS and the id under
            // BUNDLE_PARAMS1, so both keys must match what that activity reads.
            intent.putExtra(IConstant.BUNDLE_PARAMS, item.getCode());
            intent.putExtra(IConstant.BUNDLE_PARAMS1, item.getId());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部
     */
    final static class HeadHolder extends RecyclerView.ViewHolder {
        GridViewPager gvp;

        public HeadHolder(View itemView) {
            super(itemView);
            gvp = ViewUtils.findViewById(itemView, R.id.gvp);
        }
    }

    public static final class MainMallProductHolder extends RecyclerView.ViewHolder {
        ImageView productImg;
        TextView productName, productPrice, productPrice1, productSaleCount;

        public MainMallProductHolder(View itemView) {
            super(itemView);
            productImg = ViewUtils.findViewById(itemView, R.id.item_main_mall_product_img);
            productName = ViewUtils.findViewById(itemView, R.id.item_main_mall_product_name);
            productPrice = ViewUtils.findViewById(itemView, R.id.item_main_mall_product_price);
            productPrice1 = ViewUtils.findViewById(itemView, R.id.item_main_mall_product_price1);
            productSaleCount = ViewUtils.findViewById(itemView, R.id.item_main_mall_product_sale_count);

        }
    }

    /**
     * Set through the constructor and called with the category tapped in the header grid.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(GYBean.StoGcate item);
    }
}
