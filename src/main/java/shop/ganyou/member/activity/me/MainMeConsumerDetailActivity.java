/*
 * Lets the user pay for, ask a refund on, or cancel an order, with the available buttons depending
 * on the order's status. onResume calls loadData, which posts params to the order-detail endpoint.
 * httpSuccess stores the reply in busBill, and initData then fills the views, the product list and
 * the status-driven buttons, with calculatorAmount summing the totals from the adapter. onClick
 * acts only once busBill exists. Payment goes through a ChoosePayTypeDialog built on first use,
 * while a successful refund or cancel reply finishes the activity.
 */
package shop.ganyou.member.activity.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.dialog.ChoosePayTypeDialog;
import shop.ganyou.dialog.callback.ChoosePayTypeCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.MeConsumerProductAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Shows one order built from the BusBill passed under IConstant.BUNDLE_PARAMS. Those same request bytes
 * fetch the detail and are sent for refund and cancel.
 */
public class MainMeConsumerDetailActivity extends BaseActivity {

    /**
     * Holds the order lines; calculatorAmount reads its rows back, so it must be filled before the
     * totals are computed.
     */
    MeConsumerProductAdapter meConsumerProductAdapter;
    /**
     * Stays null if parsing fails, in which case no request is ever sent.
     */
    GYBean.BusBill params;
    /**
     * Latest order detail from the server; it is null until the first detail reply, which keeps
     * onClick inert until then.
     */
    GYBean.BusBill busBill;
    /**
     * amount, silverAmount and count are recomputed by calculatorAmount on each initData; count is
     * a double, so the summary text shows a quantity such as 3.0.
     */
    double amount;
    double silverAmount;
    double count;
    /**
     * Created on the first pay tap and reused for every later tap.
     */
    ChoosePayTypeDialog choosePayTypeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed parse is only logged; the screen still opens, and loadData simply skips the
            // request.
            params = GYBean.BusBill.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main_me_consumer_detail);
        RecyclerView recyclerView = ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        meConsumerProductAdapter = new MeConsumerProductAdapter(context, 1);
        recyclerView.setAdapter(meConsumerProductAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
        findViewById(R.id.comfirm_pay).setOnClickListener(this);
        findViewById(R.id.apply_refund).setOnClickListener(this);
        findViewById(R.id.cancle_consumer).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume redraws the status and buttons each time the screen comes back
        // to the front.
        loadData();
    }

    final void loadData() {
        if (params != null) {
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/order/orderdetail", params.toByteArray(), baseHttpHandler);
        }
    }

    final void initData() {
        if (busBill != null) {
            ViewUtils.setContent(this, R.id.user_name, "收货人：" + busBill.getRecname());
            ViewUtils.setContent(this, R.id.user_address, "收货地址：" + busBill.getRecaddr());
            meConsumerProductAdapter.setType(busBill.getType());
            meConsumerProductAdapter.clear();
            meConsumerProductAdapter.addAll(busBill.getDetailsList());
            meConsumerProductAdapter.notifyDataSetChanged();
            // Must follow addAll, because the totals are summed from the adapter's rows.
            calculatorAmount();
            ViewUtils.setContent(this, R.id.order_heji, "共计" + count + "件商品 合计：￥" + amount + "+" + silverAmount + "银豆");
            ViewUtils.setContent(this, R.id.order_num, "订单编号：" + busBill.getBillno());
            ViewUtils.setContent(this, R.id.create_time, "创建时间：" + busBill.getCreatedate());
            ViewUtils.setContent(this, R.id.pay_time, "付款时间：" + busBill.getPaydate());
            ViewUtils.setContent(this, R.id.send_time, "发货时间：" + busBill.getDeliverdate());
            ViewUtils.setContent(this, R.id.finish_time, "成交时间：" + busBill.getRecdate());
            ViewUtils.setContent(this, R.id.act_silver, busBill.getPaysilver() + "粒");
            ViewUtils.setContent(this, R.id.act_amount, busBill.getPaycash() + "元");
            // The status picks the visible buttons: 0 shows pay and cancel, 1 to 3 show refund
            // only, 4 to 7 hide all three, and any other value keeps whatever visibility the views
            // already had.
            switch (busBill.getStatus()) {
                case 0:
                    initBtnStatus(true, false, true);
                    break;
                case 1:
                    initBtnStatus(false, true, false);
                    break;
                case 2:
                    initBtnStatus(false, true, false);
                    break;
                case 3:
                    initBtnStatus(false, true, false);
                    break;
                case 4:
                    initBtnStatus(false, false, false);
                    break;
                case 5:
                    initBtnStatus(false, false, false);
                    break;
                case 6:
                    initBtnStatus(false, false, false);
                    break;
                case 7:
                    initBtnStatus(false, false, false);
                    break;
            }
            // For type 1 orders the control panel and the top and center areas are hidden, so none
            // of the buttons can be reached.
            if (busBill.getType() == 1) {
                findViewById(R.id.control_pannel).setVisibility(View.GONE);
                findViewById(R.id.center_area).setVisibility(View.GONE);
                findViewById(R.id.top_area).setVisibility(View.GONE);
            } else {
                findViewById(R.id.control_pannel).setVisibility(View.VISIBLE);
                findViewById(R.id.center_area).setVisibility(View.VISIBLE);
                findViewById(R.id.top_area).setVisibility(View.VISIBLE);
            }

            ImageView orderCode = ViewUtils.findViewById(this, R.id.order_code);
            // With no checkout code the image is cleared, so a code from an earlier load does not
            // stay on screen.
            if (StringUtils.isNotNull(busBill.getCheckoutcode())) {
                ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(busBill.getCheckoutcode()), orderCode, AppUtils.options);
            }else{
                orderCode.setImageBitmap(null);
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // busBill is set only after a detail reply, and that request needed params, so params is
        // non-null whenever the refund and cancel branches run.
        if (busBill != null) {
            switch (v.getId()) {
                case R.id.comfirm_pay:
                    if (choosePayTypeDialog == null) {
                        choosePayTypeDialog = new ChoosePayTypeDialog(context, new ChoosePayTypeCallBack() {
                            @Override
                            public void choosePayTypeCallBack(Dialog dialog, boolean comfirm, String dec) {
                                // Only a confirmed payment closes the screen; otherwise the order
                                // stays shown.
                                if (comfirm) {
                                    AppUtils.showMessage(context, "订单支付成功");
                                    finish();
                                }
                            }
                        });
                    }
                    // The amount charged is the order's paycash field, not the total from
                    // calculatorAmount.
                    choosePayTypeDialog.mallPay(busBill.getPaycash(), "商城订单", busBill.getBillno());
                    AppUtils.showDialog(choosePayTypeDialog);
                    break;
                case R.id.apply_refund:
                    // Refund and cancel send the caller's original request bytes rather than
                    // busBill, so the order is identified the same way as in the detail call.
                    BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/order/applyrefund", params.toByteArray(), baseHttpHandler);
                    break;
                case R.id.cancle_consumer:
                    BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/order/cancelorder", params.toByteArray(), baseHttpHandler);
                    break;
            }
        }
    }

    final void initBtnStatus(boolean showConfirm, boolean showRefund, boolean showCancel) {
        findViewById(R.id.comfirm_pay_rt).setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        findViewById(R.id.apply_refund_rt).setVisibility(showRefund ? View.VISIBLE : View.GONE);
        // The negated test gives the same mapping as the other two lines: GONE when false, VISIBLE
        // when true.
        findViewById(R.id.cancle_consumer_rt).setVisibility(!showCancel ? View.GONE : View.VISIBLE);
    }

    /**
     * Sums price times quantity over every adapter row. Example: rows (cash 10.5, silver 1,
     * quantity 2) and (cash 3, silver 0, quantity 1) give amount 24.0, silverAmount 2.0 and count
     * 3.0, and the two money totals then pass through AppUtils.formatDoubleValue.
     */
    final void calculatorAmount() {
        // Reset first so that a reload does not add onto the previous totals.
        amount = 0;
        silverAmount = 0;
        count = 0;
        for (int i = 0; i < meConsumerProductAdapter.getItemCount(); i++) {
            GYBean.BusBilldetail busBilldetail = meConsumerProductAdapter.getPosition(i);
            amount += busBilldetail.getCashprice() * busBilldetail.getBuynu();
            silverAmount += busBilldetail.getSilverprice() * busBilldetail.getBuynu();
            count += busBilldetail.getBuynu();
        }
        amount = AppUtils.formatDoubleValue(amount);
        silverAmount = AppUtils.formatDoubleValue(silverAmount);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.shop.example/app/order/orderdetail")) {
                    // The detail reply replaces busBill as a whole before initData redraws from
                    // it.
                    busBill = GYBean.BusBill.parseFrom(rsp.getData());
                    initData();
                } else if (url.equals("https://app1.shop.example/app/order/applyrefund")) {
                    // Refund and cancel replies both show the same message and close the screen.
                    AppUtils.showMessage(context, "申请已提交");
                    finish();
                } else if (url.equals("https://app1.shop.example/app/order/cancelorder")) {
                    AppUtils.showMessage(context, "申请已提交");
                    finish();
                }
                break;
            case 400:
                // A 400 reply shows the server's message; other statuses are ignored.
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
