/*
 * Shows the items of an order under confirmation, each with image, name, price and quantity. It is
 * read-only: no row has a click listener. The name line adds colour and size codes only when they
 * are present.
 */
package shop.ganyou.member.adapter.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class ComfirmOrderAdapter extends BaseRecyclerAdapter<GYBean.BusShopCar, ComfirmOrderAdapter.ComfirmOrderHolder> {
    public ComfirmOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public ComfirmOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComfirmOrderHolder(inflater.inflate(R.layout.item_comfirm_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ComfirmOrderHolder holder, int position) {
        GYBean.BusShopCar item = getPosition(position);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getGlogo()), holder.img, AppUtils.options);
        StringBuilder sb = new StringBuilder(item.getGname());
        // The full-width brackets are added only when at least one code is present. Example: name
        // "T", colour "Red", size "L" gives "T（Red,L）", and size alone gives "T（L）".
        if (StringUtils.isNotNull(item.getColorcode()) || StringUtils.isNotNull(item.getSizecode())) {
            sb.append("（");
            // The flag is needed so the comma goes in only when a colour came before the size.
            boolean hasColorCode = false;
            if (StringUtils.isNotNull(item.getColorcode())) {
                sb.append(item.getColorcode());
                hasColorCode = true;
            }
            if (StringUtils.isNotNull(item.getSizecode())) {
                if (hasColorCode)
                    sb.append(",");
                sb.append(item.getSizecode());
            }
            sb.append("）");
        }
        holder.name.setText(sb.toString());
        // The price is a cash part plus a silver bean part, e.g. "￥12.5+3.0银豆".
        holder.price.setText("￥" + item.getCashprice() + "+" + item.getSilverprice() + "银豆");
        // The label is followed by the raw buy count, e.g. "购买数量：2".
        holder.quantity.setText("购买数量：" + item.getBuynum());
    }

    public static final class ComfirmOrderHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name,  price, quantity;

        public ComfirmOrderHolder(View itemView) {
            super(itemView);
            img = ViewUtils.findViewById(itemView, R.id.item_product_img);
            name = ViewUtils.findViewById(itemView, R.id.item_product_name);
            price = ViewUtils.findViewById(itemView, R.id.item_product_price);
            quantity = ViewUtils.findViewById(itemView, R.id.item_product_quantity);
        }
    }
}
