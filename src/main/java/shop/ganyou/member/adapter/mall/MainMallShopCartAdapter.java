/*
 * Lists the member's mall cart lines and turns the plus, minus and delete buttons of each row into
 * server requests. onBindViewHolder fills a row and stores its position as the tag of each button.
 * onClick reads that tag back, copies the item into a builder and queues an update or delete
 * request, with this adapter's baseHttpHandler as the callback. The local list changes only in
 * httpSuccess, after the server answers with status 200, so a failed request leaves the row as it
 * was. After each successful change, the Handler given to the constructor, if any, receives an
 * empty message with what set to 0.
 */
package shop.ganyou.member.adapter.mall;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMallShopCartAdapter extends BaseRecyclerAdapter<GYBean.BusShopCar, MainMallShopCartAdapter.MainMallShopCartHolder> {
    /**
     * Handler of the owning screen; it may be null, and then success notifications are skipped.
     */
    Handler handler;
    public MainMallShopCartAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public MainMallShopCartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainMallShopCartHolder(inflater.inflate(R.layout.item_main_mall_shop_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(MainMallShopCartHolder holder, int position) {
        GYBean.BusShopCar item = getPosition(position);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getGlogo()), holder.image, AppUtils.options);
        // Joins the colour and size codes with a comma only when both are present: colour Red and
        // size XL give "Red,XL", size alone gives "XL", and neither gives an empty string.
        StringBuilder sb = new StringBuilder();
        boolean hasColor = false;
        if (StringUtils.isNotNull(item.getColorcode())) {
            sb.append(item.getColorcode());
            hasColor = true;
        }
        if (StringUtils.isNotNull(item.getSizecode())) {
            if (hasColor) {
                sb.append(",");
            }
            sb.append(item.getSizecode());
        }
        holder.size.setText(sb.toString());
        holder.name.setText(item.getGname());
        // For a cash price of 10 and a silver price of 5, the label reads ￥10+5银豆.
        holder.price.setText("￥" + item.getCashprice() + "+" + item.getSilverprice() + "银豆");
        holder.quantity.setText(String.valueOf(item.getBuynum()));

        // onClick uses the position tag to find the item, and the tag is reset on each bind
        // because holders are recycled across positions.
        holder.add.setTag(position);
        holder.add.setOnClickListener(this);

        holder.remove.setTag(position);
        holder.remove.setOnClickListener(this);

        holder.removeToShopCart.setTag(position);
        holder.removeToShopCart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Unboxes the Integer tag set in onBindViewHolder; a missing tag or any other failure
            // is caught below and only printed.
            int position = (int) v.getTag();
            GYBean.BusShopCar item = getPosition(position);
            // The builder is copied from the item, so the request body carries every field of the
            // line with only buynum changed; the delete requests send it unchanged.
            GYBean.BusShopCar.Builder bsc = GYBean.BusShopCar.newBuilder(item);
            Map<String, Object> attchMap = new HashMap<>();
            switch (v.getId()) {
                case R.id.item_add:
                    bsc.setBuynum(item.getBuynum() + 1);
                    // The builder itself travels as the request's attachment, and httpSuccess
                    // reads the new count back from it.
                    attchMap.put(IConstant.BUNDLE_PARAMS, bsc);
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.UPDATE_PRODUCT_SHOP_CART_COUNT_URL, bsc.build().toByteArray(), baseHttpHandler, attchMap);
                    break;

                case R.id.item_remove:
                    // Counts above 1 step down by one; at 1 the minus button becomes a delete.
                    if (item.getBuynum() > 1) {
                        bsc.setBuynum(item.getBuynum() - 1);
                        attchMap.put(IConstant.BUNDLE_PARAMS, bsc);
                        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.UPDATE_PRODUCT_SHOP_CART_COUNT_URL, bsc.build().toByteArray(), baseHttpHandler, attchMap);
                    } else {
                        // Decreasing the last unit removes the entry from the cart
                        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.DEL_PRODUCT_SHOP_CART_URL, bsc.build().toByteArray(), baseHttpHandler, item.getId());
                    }
                    break;

                case R.id.item_remove_to_shop_cart:
                    // Delete passes the item id as the extra argument instead of an attachment
                    // map, and httpSuccess matches rows against message.getWhich().
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.DEL_PRODUCT_SHOP_CART_URL, bsc.build().toByteArray(), baseHttpHandler, item.getId());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                // Only the first row whose id equals the id carried by the response is removed; if
                // none matches, for example because the row is already gone, the list is left
                // untouched.
                if (url.equals(IUrlConstant.DEL_PRODUCT_SHOP_CART_URL)) {
                    int id = message.getWhich();
                    for (int i = 0, len = getItemCount(); i < len; i++) {
                        if (getPosition(i).getId() == id) {
                            remove(i);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (url.equals(IUrlConstant.UPDATE_PRODUCT_SHOP_CART_COUNT_URL)) {
                    // Cast back from the attachment put in onClick; building it replaces the whole
                    // row, so the row shows the new quantity.
                    GYBean.BusShopCar.Builder bsc = (GYBean.BusShopCar.Builder) (message.getAttachParams().get(IConstant.BUNDLE_PARAMS));
                    int id = bsc.getId();
                    for (int i = 0, len = getItemCount(); i < len; i++) {
                        if (getPosition(i).getId() == id) {
                            setPosition(i, bsc.build());
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // Runs for any 200 response, whichever request it answers.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                break;

            // A 400 shows the server's message, and other statuses change nothing.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }

    /**
     * Looks up every row view once; the three buttons are kept as plain View because only their
     * tag and click listener are used.
     */
    public static final class MainMallShopCartHolder extends RecyclerView.ViewHolder {
        View removeToShopCart;
        ImageView image;
        TextView name;
        TextView price;
        View remove;
        TextView quantity;
        View add;
        TextView size;

        public MainMallShopCartHolder(View itemView) {
            super(itemView);
            this.removeToShopCart = ViewUtils.findViewById(itemView, R.id.item_remove_to_shop_cart);
            this.image = (ImageView) ViewUtils.findViewById(itemView, R.id.item_image);
            this.name = (TextView) ViewUtils.findViewById(itemView, R.id.item_name);
            this.price = (TextView) ViewUtils.findViewById(itemView, R.id.item_price);
            this.remove = ViewUtils.findViewById(itemView, R.id.item_remove);
            this.quantity = (TextView) ViewUtils.findViewById(itemView, R.id.item_quantity);
            this.add = ViewUtils.findViewById(itemView, R.id.item_add);
            this.size = (TextView) ViewUtils.findViewById(itemView, R.id.item_size);
        }
    }
}
