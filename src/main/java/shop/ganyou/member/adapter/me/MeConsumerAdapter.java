/*
 * Lists two kinds of consumption records in one RecyclerView: BusShopbill items, and every other
 * item treated as a BusBill. Both kinds use the same row layout, with parts shown or hidden per
 * kind. A BusBill row can open its detail screen, which receives the bill serialized to bytes.
 * Rows in certain statuses show a hide button; tapping it opens a confirmation dialog, and on
 * confirmation hideRecord posts a hide request with bill type "1" or "2". httpSuccess then removes
 * the row whose id matches the id and kind sent back as attach parameters.
 */
package shop.ganyou.member.adapter.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.me.MainMeConsumerDetailActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MeConsumerAdapter extends BaseRecyclerAdapter<Object,
        MeConsumerAdapter.MeConsumerHolder> {
    /**
     * One holder type serves both kinds of row, since they share a single layout.
     */
    public static final class MeConsumerHolder extends RecyclerView.ViewHolder {
        ImageView mallImg;
        TextView consumerNo;
        TextView consumerType;
        TextView price;
        TextView time;
        View infoPanel;
        View orderRoot;
        TextView orderStatus;
        View itemRightArrow;
        View detail;
        View hideBtn;

        public MeConsumerHolder(View itemView) {
            super(itemView);
            mallImg = (ImageView) ViewUtils.findViewById(itemView, R.id.item_mall_img);
            consumerNo = (TextView) ViewUtils.findViewById(itemView, R.id.item_consumer_no);
            consumerType = (TextView) ViewUtils.findViewById(itemView, R.id.item_consumer_type);
            price = (TextView) ViewUtils.findViewById(itemView, R.id.item_price);
            time = (TextView) ViewUtils.findViewById(itemView, R.id.item_time);
            infoPanel = ViewUtils.findViewById(itemView, R.id.item_order_more_info_panel);
            orderRoot = ViewUtils.findViewById(itemView, R.id.item_order_root);
            orderStatus = (TextView) ViewUtils.findViewById(itemView, R.id.item_order_status);
            itemRightArrow = ViewUtils.findViewById(itemView, R.id.item_right_arrow);
            detail = ViewUtils.findViewById(itemView, R.id.item_detail);
            hideBtn = ViewUtils.findViewById(itemView, R.id.item_order_hide_btn);
        }
    }

    /**
     * TYPE_A marks BusBill rows and TYPE_B marks BusShopbill rows; the same values also serve as
     * the hide button's kind tag and the "type" attach parameter.
     */
    public static final int TYPE_A = 0;
    public static final int TYPE_B = 1;

    @Override
    public int getItemViewType(int position) {
        Object o = getPosition(position);
        // Anything that is not a BusShopbill counts as TYPE_A and is cast to BusBill when bound.
        return o instanceof GYBean.BusShopbill ? TYPE_B : TYPE_A;
    }

    public MeConsumerAdapter(Context context) {
        super(context);
    }

    @Override
    public MeConsumerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout serves both view types; binding toggles the detail link and arrow per
        // kind.
        return new MeConsumerHolder(inflater.inflate(R.layout.item_main_me_consumer
                , parent, false));
    }

    @Override
    public void onBindViewHolder(final MeConsumerHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_A:
                // Visibility is set in every branch because a recycled holder may last have shown
                // the other kind of row.
                holder.detail.setVisibility(View.VISIBLE);
                holder.itemRightArrow.setVisibility(View.VISIBLE);
                GYBean.BusBill itema = (GYBean.BusBill) getPosition(position);
                // The hide button appears only for status 4 or 5; otherwise it is set to GONE so a
                // recycled row does not keep it.
                if (itema.getStatus() == 4 || itema.getStatus() == 5) {
                    holder.hideBtn.setVisibility(View.VISIBLE);
                    // Keys -1 and -2 carry the row type and the bean itself to hideRecord. They
                    // store the bean, not the position, so a later list change does not redirect
                    // the action.
                    holder.hideBtn.setTag(-1, TYPE_A);
                    holder.hideBtn.setTag(-2, itema);  //设置对象
                    holder.hideBtn.setOnClickListener(this);
                } else {
                    holder.hideBtn.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(itema.getBillno())
                        , holder.mallImg, AppUtils.options);
                // The status is reduced modulo the label count to stay in range; with six labels,
                // status 8 shows label 2.
                holder.orderStatus.setText(IConstant.ORDER_STATUS[itema.getStatus() % IConstant.ORDER_STATUS.length]);
                holder.consumerNo.setText(itema.getBillno());
                holder.consumerType.setText(itema.getSname());
                holder.price.setText("￥" + itema.getPaycash() + "+" + itema.getPaysilver() + "银豆");
                holder.time.setText(itema.getCreatedate());
                // The bean itself is the detail tag; onClick serializes it for the detail screen.
                holder.detail.setTag(itema);
                holder.detail.setOnClickListener(this);

                break;
            case TYPE_B:
                // Shop bills get no detail link; the arrow turns INVISIBLE, keeping its space,
                // while the detail view turns GONE and gives its space up.
                holder.detail.setVisibility(View.GONE);
                holder.itemRightArrow.setVisibility(View.INVISIBLE);
                GYBean.BusShopbill itemb = (GYBean.BusShopbill) getPosition(position);

                // For shop bills, only status 1 shows the hide button.
                if (itemb.getStatus() == 1) {
                    holder.hideBtn.setVisibility(View.VISIBLE);
                    holder.hideBtn.setTag(-1, TYPE_B);
                    holder.hideBtn.setTag(-2, itemb);  //设置对象
                    holder.hideBtn.setOnClickListener(this);
                } else {
                    holder.hideBtn.setVisibility(View.GONE);

                }


                if (itemb != null) {
                    ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(itemb.getSlogo())
                            , holder.mallImg, AppUtils.options);
                }

                holder.orderStatus.setText(
                        IConstant.UNIT_ORDER_STATUS[itemb.getStatus() % IConstant.UNIT_ORDER_STATUS.length]);
                holder.consumerNo.setText(itemb.getBillno());
                holder.consumerType.setText(itemb.getSname());
                holder.time.setText(itemb.getCreatedate());
                // Cash is shown when positive, otherwise gold beans; paycash 0 with paygold 50
                // reads "50金豆".
                if (itemb.getPaycash() > 0) {
                    holder.price.setText("￥" + itemb.getPaycash());
                } else {
                    holder.price.setText(itemb.getPaygold() + "金豆");
                }
                break;
        }
    }

    /**
     * 显示提示对话框
     *
     * @param v
     */
    private void showHideDialog(final View v) {
        // Only the neutral "确定" button leads to hideRecord. The negative button's listener does
        // nothing, so cancelling just closes the dialog. v is final so the listener can pass it
        // on.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("是否确认隐藏这条记录，一旦隐藏将不能恢复？");
        //设置构建器negative(反面的)按钮信息
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //设置构建器中间按钮信息
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideRecord(v);
            }
        });
        AppUtils.showDialog(builder.create());
    }

    /**
     * Reads the kind from tag -1 and the bean from tag -2, then posts a hide request. BusBill rows
     * send bill type "1" and shop bills send "2". If anything here throws, the stack trace is
     * printed and no request is sent.
     */
    private void hideRecord(View v) {
        try {
            // The logged-in user supplies the maccid field of the request.
            GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
            if ((int) v.getTag(-1) == TYPE_A) {
                GYBean.HideBillBean.Builder params = GYBean.HideBillBean.newBuilder();
                GYBean.BusBill busBill = (GYBean.BusBill) v.getTag(-2);
                params.setBillid(busBill.getId());
                params.setBilltype("1");
                params.setMaccid(sysAccount.getAccid());
                Map<String, Object> attachParams = new HashMap<>();
                // The id and kind go along as attach parameters so httpSuccess can tell which row
                // to delete.
                attachParams.put("id", busBill.getId());
                attachParams.put("type", TYPE_A);
                BaseHttpConnectPool.getInstance().addRequest("https://app1.store.example/app/account/hideorder",
                        params.build().toByteArray(), baseHttpHandler, attachParams);
            } else if ((int) v.getTag(-1) == TYPE_B) {
                GYBean.HideBillBean.Builder params = GYBean.HideBillBean.newBuilder();
                GYBean.BusShopbill busShopbill = (GYBean.BusShopbill) v.getTag(-2);
                params.setBillid(busShopbill.getId());
                params.setBilltype("2");
                params.setMaccid(sysAccount.getAccid());
                Map<String, Object> attachParams = new HashMap<>();
                attachParams.put("id", busShopbill.getId());
                attachParams.put("type", TYPE_B);
                BaseHttpConnectPool.getInstance().addRequest("https://app1.store.example/app/account/hideorder",
                        params.build().toByteArray(), baseHttpHandler, attachParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Only successful answers to the hide request change the list; other statuses and URLs are
        // ignored without a message.
        if (rsp.getStatus() == 200 && url.equals("https://app1.store.example/app/account/hideorder")) {
            try {
                Map<String, Object> map = message.getAttachParams();
                List<Object> adapterList = gettList();
                // These keys are the ones hideRecord put into the attach map.
                int id = (int) map.get("id");
                int type = (int) map.get("type");
                // Each list item is cast to the kind named by "type" and compared by id; delItem
                // is called on a match.
                for (int i = 0; i < adapterList.size(); i++) {
                    if (type == TYPE_A) {
                        GYBean.BusBill tempBusBill = (GYBean.BusBill) adapterList.get(i);
                        if (id == tempBusBill.getId()) {
                            delItem(i);
                        }
                    } else if (type == TYPE_B) {
                        GYBean.BusShopbill tempBusShopbill = (GYBean.BusShopbill) adapterList.get(i);
                        if (id == tempBusShopbill.getId()) {
                            delItem(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The detail view carries a BusBill tag, which is sent as bytes under BUNDLE_PARAMS for
        // the detail screen to parse.
        if (v.getId() == R.id.item_detail) {
            try {
                final GYBean.BusBill busBill = (GYBean.BusBill) v.getTag();
                Intent intent = new Intent(context, MainMeConsumerDetailActivity.class);
                intent.putExtra(IConstant.BUNDLE_PARAMS, busBill.toByteArray());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (R.id.item_order_hide_btn == v.getId()) {
            // The hide button only opens the confirmation dialog; the request is sent later, from
            // the dialog.
            showHideDialog(v);
        }
    }
}
