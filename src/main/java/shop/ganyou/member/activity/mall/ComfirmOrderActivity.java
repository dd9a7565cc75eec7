/*
 * Shows the logged-in user's cart as an order, works out its silver and cash cost, and submits it
 * with a chosen pickup area. On resume the cart list is requested, and its reply fills the adapter
 * and then triggers the user-info request. That reply sets sysAccount and runs initData, so totals
 * are computed only once both have arrived. The pickup area comes back from
 * ChooseBusinessListActivity through onActivityResult. Submitting posts a BusBill, and the reply's
 * bill number opens a payment dialog for actAmount; the screen finishes when payment is confirmed
 * or a WeChat payment succeeds.
 */
package shop.ganyou.member.activity.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.ChoosePayTypeDialog;
import shop.ganyou.dialog.callback.ChoosePayTypeCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.mall.ComfirmOrderAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * description：确认订单
 */
public class ComfirmOrderActivity extends BaseActivity {

    /**
     * Holds the cart rows; initData reads its items to compute the totals.
     */
    ComfirmOrderAdapter comfirmOrderAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfirm_order);

        RecyclerView recyclerView =
                (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        comfirmOrderAdapter = new ComfirmOrderAdapter(context);

        recyclerView.setAdapter(comfirmOrderAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);

        findViewById(R.id.shop_cart_clearling_btn).setOnClickListener(this);
        findViewById(R.id.choose_address).setOnClickListener(this);
    }

    /**
     * Totals from initData: amount is the cash sum, silverCount the silver sum and lowCash the
     * cost sum. actSilverCount is the silver actually deducted and actAmount the cash to pay.
     */
    double actAmount;
    double actSilverCount;
    double amount;
    double silverCount;
    double lowCash;
    /**
     * Set from the user-info reply; while it is null, clicks are ignored and initData does
     * nothing.
     */
    GYBean.SysAccount sysAccount;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both buttons are inert until the user info has loaded, including the address picker.
        if (sysAccount == null) {
            return;
        }
        switch (v.getId()){
            case R.id.shop_cart_clearling_btn://结算
                if(pickuparea == null){
                    AppUtils.showMessage(context,"请选择取货地址");
                    return;
                }else{
                    GYBean.SysAccount loginedUser = DBUtils.getLoginedUser();
                    GYBean.BusBill.Builder builder = GYBean.BusBill.newBuilder();
                    builder.setMaccid(loginedUser.getAccid());
                    // Total fee is cash plus silver at full value, not the amount after deduction;
                    // the cash actually charged is actAmount, passed to the payment dialog later.
                    builder.setTotalfee(amount + silverCount);
                    builder.setLowcash(lowCash);
                    builder.setRecname(loginedUser.getMember().getName());
                    builder.setRecmobile(loginedUser.getMobile());
                    builder.setRecaddr(pickuparea.getAddr());
                    // Province and city are sent only when a stored location exists; otherwise
                    // they are left unset on the bill.
                    GYBean.LocationConfig locationConfig = DBUtils.getLocationConfig();
                    if(locationConfig != null){
                        builder.setProvince(locationConfig.getProvince());
                        builder.setCity(locationConfig.getCity());
                    }
                    builder.setRectype(1);
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.COMMIT_MALL_ORDER_URL,
                            builder.build().toByteArray(),baseHttpHandler);
                }
                break;
            case R.id.choose_address:
                Intent intent = new Intent(context,ChooseBusinessListActivity.class);
                // Request code 1 is what onActivityResult checks to recognise the picker's reply.
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     * Null until a pickup area is returned; submission is refused while it is null.
     */
    GYBean.BusPickuparea pickuparea;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == 1) {
            try {
                // A parse failure is only printed, leaving pickuparea and the shown address
                // unchanged.
                pickuparea = GYBean.BusPickuparea.parseFrom(data.getByteArrayExtra(IConstant.BUNDLE_PARAMS));
                ViewUtils.setContent(this,R.id.consumer_address,pickuparea.getAddr());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the cart. This restarts the cart, user info, initData chain and
        // recomputes the totals.
        loadData();
    }

    final void loadData(){
        GYBean.SysAccount.Builder builder = GYBean.SysAccount.newBuilder();
        builder.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_SHOP_CART_LIST_URL,
                builder.build().toByteArray(),baseHttpHandler);
    }

    final void loadUserData(){
        GYBean.SysAccount.Builder builder = GYBean.SysAccount.newBuilder();
        builder.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_USER_INFO_URL,
                builder.build().toByteArray(),baseHttpHandler);
    }

    final void initData(){
        if(sysAccount == null){
            return;
        }
        //初始化数据
        lowCash = 0.00d;
        amount = 0.00d;
        silverCount = 0.00d;
        // Each line contributes unit price times quantity; for example cash price 10 with buynum 3
        // adds 30 to amount.
        for (int i = 0; i < comfirmOrderAdapter.getItemCount(); i++) {
            GYBean.BusShopCar busShopCar = comfirmOrderAdapter.getPosition(i);
            amount += busShopCar.getCashprice() * busShopCar.getBuynum();
            silverCount += busShopCar.getSilverprice() * busShopCar.getBuynum();
            lowCash += busShopCar.getCostprice() * busShopCar.getBuynum();
        }
        // Silver deducted is capped at the user's balance. For example, silverCount 30 with
        // silverleft 20 gives actSilverCount 20, while silverleft 100 gives 30. At equality both
        // branches yield the same value.
        if (sysAccount.getSilverleft() <= silverCount) {//余额不足时全部抵扣
            actSilverCount = sysAccount.getSilverleft();
        } else {
            actSilverCount = silverCount;
        }
        actSilverCount = AppUtils.formatDoubleValue(actSilverCount);
        // Silver the balance cannot cover is paid in cash: amount 50, silverCount 30 and
        // actSilverCount 20 give actAmount 50 + 10 = 60.
        actAmount = AppUtils.formatDoubleValue((amount + (silverCount-actSilverCount)));
        ViewUtils.setContent(this, R.id.leave_silver_count, AppUtils.formatDouble(sysAccount.getSilverleft()) + "粒");
        ViewUtils.setContent(this,R.id.pay_silver_count,actSilverCount+"粒");
        ViewUtils.setContent(this, R.id.amount, "实付金额：￥"
                + actAmount);
        ViewUtils.setContent(this,R.id.consumer_name,"收货人："+sysAccount.getMember().getName());
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (baseRsp.getStatus()) {
            case 200:
                if(url.equals(IUrlConstant.LOAD_SHOP_CART_LIST_URL)){
                    comfirmOrderAdapter.clear();
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(baseRsp.getData());
                    comfirmOrderAdapter.addAll(returnList.getBusShopCarsList());
                    comfirmOrderAdapter.notifyDataSetChanged();
                    // Chaining the user-info request here makes initData run only after the
                    // adapter holds the fresh cart rows.
                    loadUserData();
                }else if(url.equals(IUrlConstant.LOAD_USER_INFO_URL)){
                    sysAccount = GYBean.SysAccount.parseFrom(baseRsp.getData());
                    initData();
                } else if(url.equals(IUrlConstant.COMMIT_MALL_ORDER_URL)){
                    final GYBean.BusBill orderBill = GYBean.BusBill.parseFrom(baseRsp.getData());
                    // The dialog and its callback are built once and reused for later submissions;
                    // each submission refreshes it through mallPay before it is shown.
                    if (choosePayTypeDialog == null) {
                        choosePayTypeDialog = new ChoosePayTypeDialog(context,
                                new ChoosePayTypeCallBack() {
                                    @Override
                                    public void choosePayTypeCallBack(Dialog dialog,
                                                                      boolean confirm, String tradeno) {
                                        // Only a confirmed payment closes this screen; dismissing
                                        // without confirming leaves the order screen open.
                                        if(confirm){
                                            AppUtils.showMessage(ComfirmOrderActivity.this.context, "订单支付成功");
                                            ComfirmOrderActivity.this.finish();
                                        }
                                    }
                                });
                    }
                    // Charges actAmount as computed by the last initData, under the bill number
                    // from the server's reply.
                    choosePayTypeDialog.mallPay(actAmount,"商城订单",
                            orderBill.getBillno());
                    AppUtils.showDialog(choosePayTypeDialog);
                }
                break;
            // Status 400 shows the server's message; other statuses are ignored.
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }

    ChoosePayTypeDialog choosePayTypeDialog;

    /**
     * 微信支付成功
     */
    @Override
    protected void wxPaySuccess() {
        super.wxPaySuccess();
        // A WeChat payment success ends the flow the same way a confirmed dialog does, after
        // closing the dialog.
        AppUtils.closeDialog(choosePayTypeDialog);
        finish();
    }
}
