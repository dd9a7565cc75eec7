/*
 * ArrayAdapter that renders product entries, reusing each row view through a holder kept in its
 * tag. getView loads the logo from a merged image URL and fills the name, two price texts and the
 * sales count from the StoGoods item. The adapter starts with no items and no layout id, so items
 * must be added through the ArrayAdapter methods, and getView inflates its own layout instead of
 * relying on the default one.
 */
package shop.ganyou.member.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class ProductNewAdapter extends ArrayAdapter<GYBean.StoGoods> {

    /**
     * Built once from the constructor's context and used for every new row.
     */
    LayoutInflater inflater;

    public ProductNewAdapter(@NonNull Context context) {
        super(context, -1);
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ProductNewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder is
        // read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_mall_product, parent, false);
            holder = new ProductNewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductNewHolder) convertView.getTag();
        }

        GYBean.StoGoods data = getItem(position);
        // Relative logo paths are joined into a full URL before loading with the shared display
        // options.
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(data.getGlogo()), holder.productImg, AppUtils.options);
        holder.productName.setText(data.getSubname());
        // Shows the sum of cash and silver prices, then the silver part again. For example, 12.5
        // and 3 give the total 15.5 passed to formatDouble, followed by "赠金豆3.0".
        holder.productPrice.setText("￥" + AppUtils.formatDouble(data.getCashprice() + data.getSilverprice(), 1) + " 赠金豆" + data.getSilverprice());
        // Shows the same price split into its parts, for example "￥12.5+3.0银豆".
        holder.productPrice1.setText("￥" + data.getCashprice() + "+" + data.getSilverprice() + "银豆");
        // Sales count is shown after the fixed prefix, for example "销量42".
        holder.productSaleCount.setText("销量" + data.getTotalsales());
        // itemView is convertView, so this replaces the holder tag set above with the position.
        holder.itemView.setTag(position);

        return convertView;
    }

    class ProductNewHolder {
        View itemView;
        ImageView productImg;
        TextView productName;
        TextView productPrice;
        TextView productPrice1;
        TextView productSaleCount;

        /**
         * Looks up each child once, so rebinding does not search the view tree again.
         */
        public ProductNewHolder(View itemView) {
            this.itemView = itemView;
            productImg = (ImageView) ViewUtils.findViewById(itemView, R.id.item_main_mall_product_img);
            productName = (TextView) ViewUtils.findViewById(itemView, R.id.item_main_mall_product_name);
            productPrice = (TextView) ViewUtils.findViewById(itemView, R.id.item_main_mall_product_price);
            productPrice1 = (TextView) ViewUtils.findViewById(itemView, R.id.item_main_mall_product_price1);
            productSaleCount = (TextView) ViewUtils.findViewById(itemView, R.id.item_main_mall_product_sale_count);
        }
    }
}
