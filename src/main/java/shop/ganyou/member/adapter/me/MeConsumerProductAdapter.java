/*
 * Lists the products of one consumption bill, showing each product's image, name, combined
 * cash-and-silver price and quantity. Each row's exchange and return buttons are tagged with the
 * row position. onClick serializes that row's BusBilldetail and sends it as an exchange or return
 * application. httpSuccess reports the outcome through AppUtils.showMessage. The type field, set
 * by the constructor or setType, feeds the button visibility rule during binding.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 单笔消费中的多个订单列表
 *
 */

public class MeConsumerProductAdapter extends BaseRecyclerAdapter<GYBean.BusBilldetail,
        MeConsumerProductAdapter.MeConsumerProductHolder> {


    //为 1 时隐藏申请换货、申请退货按钮
    int type;

    public MeConsumerProductAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    /**
     * Only rows bound after the change see the new value; rows already on screen keep their
     * buttons until they are rebound.
     */
    public void setType(int type) {
        this.type = type;
    }

    public static final class MeConsumerProductHolder extends RecyclerView.ViewHolder {
        ImageView productImg;
        TextView productName;
        TextView productPrice;
        TextView productBuyCount;
        View exchangeBtn;
        View retreatBtn;

        public MeConsumerProductHolder(View itemView) {
            super(itemView);
            productImg = (ImageView) ViewUtils.findViewById(itemView, R.id.item_product_img);
            productName = (TextView) ViewUtils.findViewById(itemView, R.id.item_product_name);
            productPrice = (TextView) ViewUtils.findViewById(itemView, R.id.item_product_price);
            productBuyCount = (TextView) ViewUtils.findViewById(itemView, R.id.item_product_buy_count);
            exchangeBtn = ViewUtils.findViewById(itemView, R.id.item_apply_exchange_btn);
            retreatBtn = ViewUtils.findViewById(itemView, R.id.item_apply_retreat_btn);
        }
    }

    @Override
    public MeConsumerProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeConsumerProductHolder(inflater.inflate(
                R.layout.item_main_consumer_product, parent, false));
    }

    @Override
    public void onBindViewHolder(MeConsumerProductHolder holder, int position) {
        GYBean.BusBilldetail item = getPosition(position);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getGlogo()),
                holder.productImg, AppUtils.options);
        holder.productName.setText(item.getGname());

        // Cash and silver prices are joined; cash 20 and silver 15 read "￥20+15银豆".
        holder.productPrice.setText("￥" + item.getCashprice()
                + "+" + item.getSilverprice() + "银豆");
        holder.productBuyCount.setText("购买数量：" + item.getBuynu());

        // The position tags let onClick find the row's bean again.
        holder.exchangeBtn.setTag(position);
        holder.exchangeBtn.setOnClickListener(this);
        holder.retreatBtn.setTag(position);
        holder.retreatBtn.setOnClickListener(this);

        // Type 1 hides both buttons; for any other type they show only when the item's status is
        // 4.
        if (type == 1) {
            holder.exchangeBtn.setVisibility(View.GONE);
            holder.retreatBtn.setVisibility(View.GONE);
        } else {
            if (item.getStatus() == 4) {
                holder.exchangeBtn.setVisibility(View.VISIBLE);
                holder.retreatBtn.setVisibility(View.VISIBLE);
            } else {
                holder.exchangeBtn.setVisibility(View.GONE);
                holder.retreatBtn.setVisibility(View.GONE);
            }
        }

        //换货、退货按钮最终始终隐藏
        holder.exchangeBtn.setVisibility(View.GONE);
        holder.retreatBtn.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // A clicked view without an Integer tag throws here, and the catch below prints the
            // trace.
            final int position = (int) v.getTag();
            GYBean.BusBilldetail params = getPosition(position);
            // Both applications send the whole detail bean as the body; httpSuccess does not tell
            // the two responses apart.
            switch (v.getId()) {
                case R.id.item_apply_exchange_btn: //申请换货
                    BaseHttpConnectPool.getInstance().addRequest("https://app1.store.example/app/order/applybarter",
                            params.toByteArray(), baseHttpHandler);
                    break;
                case R.id.item_apply_retreat_btn: //申请退货
                    BaseHttpConnectPool.getInstance().addRequest("https://app1.store.example/app/order/returngoods",
                            params.toByteArray(), baseHttpHandler);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Status 200 shows a fixed "submitted" message, 400 shows the server's text, and any other
        // status shows nothing.
        switch (rsp.getStatus()) {
            case 200:
                AppUtils.showMessage(context, "申请已提交");
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
