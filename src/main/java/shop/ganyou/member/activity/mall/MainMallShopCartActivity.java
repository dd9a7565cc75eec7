/*
 * Lists the logged-in user's shopping cart and shows its cash and silver totals. Each onResume
 * requests the cart list. httpSuccess refills the adapter and sums each item's cash, silver and
 * cost price times its buynum. The adapter receives the handler, and a message with what 0
 * recomputes the same sums from the adapter's current items and rewrites the amount label. The
 * checkout button opens order confirmation and closes this screen.
 */
package shop.ganyou.member.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.mall.MainMallShopCartAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMallShopCartActivity extends BaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage may update views.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Totals are reset before summing so repeated messages do not pile up. For
                    // example, items with cash 12.5 times 2 and 3 times 1 give a cash total of 28.
                    cash = 0;
                    silver = 0;
                    lowCash = 0;
                    for (int i = 0; i < mallShopCartAdapter.getItemCount(); i++) {
                        GYBean.BusShopCar busShopCar = mallShopCartAdapter.getPosition(i);
                        cash+=busShopCar.getCashprice()*busShopCar.getBuynum();
                        silver+=busShopCar.getSilverprice()*busShopCar.getBuynum();
                        lowCash+=busShopCar.getCostprice()*busShopCar.getBuynum();
                    }
                    ViewUtils.setContent(baseActivity,R.id.amount,AppUtils.formatDouble(cash)+"￥+"+AppUtils.formatDouble(silver)+"银豆");

                    break;
            }
        }
    };
    /**
     * Running totals that both the handler and httpSuccess rewrite from scratch.
     */
    double cash,silver,lowCash;
    MainMallShopCartAdapter mallShopCartAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_mall_shop_cart);

        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this,R.id.recyclerView);
        // Passing the handler lets the adapter request a total recompute.
        mallShopCartAdapter = new MainMallShopCartAdapter(context,handler);
        recyclerView.setAdapter(mallShopCartAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);

        findViewById(R.id.shop_cart_clearling_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shop_cart_clearling_btn:
                // No cart data goes in the intent; the next screen starts from the intent alone.
                startActivity(new Intent(context,ComfirmOrderActivity.class));
                finish();
                break;
        }
    }

    final void loadData(){
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_SHOP_CART_LIST_URL,params.build().toByteArray(),baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (baseRsp.getStatus()){
            case 200:
                if (url.equals(IUrlConstant.LOAD_SHOP_CART_LIST_URL)){
                    // The adapter is cleared and the totals reset before rebuilding, so each
                    // resume replaces the list instead of appending to it.
                    mallShopCartAdapter.clear();
                    cash = 0;
                    silver = 0;
                    lowCash = 0;
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(baseRsp.getData());
                    for (int i = 0; i < returnList.getBusShopCarsCount(); i++) {
                        GYBean.BusShopCar busShopCar = returnList.getBusShopCars(i);
                        mallShopCartAdapter.add(busShopCar);

                        cash+=busShopCar.getCashprice()*busShopCar.getBuynum();
                        silver+=busShopCar.getSilverprice()*busShopCar.getBuynum();
                        lowCash+=busShopCar.getCostprice()*busShopCar.getBuynum();
                    }
                    mallShopCartAdapter.notifyDataSetChanged();
                    // Uses the same label format as the handler, cash first and then silver.
                    ViewUtils.setContent(this,R.id.amount,AppUtils.formatDouble(cash)+"￥+"+AppUtils.formatDouble(silver)+"银豆");
                }
                break;
        }
    }



}
