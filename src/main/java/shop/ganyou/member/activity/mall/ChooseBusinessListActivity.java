/*
 * Lets the user pick a pickup area and hands it back to the calling screen. Each time the screen
 * resumes, loadData sends the stored location as a BusPickuparea request. httpSuccess then
 * replaces the adapter's list with the returned pickup areas. The submit button returns the
 * checked area as serialized bytes with RESULT_OK. The adapter is the only state shared between
 * the network callback and the click handler.
 */
package shop.ganyou.member.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.business.BusinessAddressAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Lists pickup areas for the stored location and returns the chosen one to the caller as
 * serialized bytes under IConstant.BUNDLE_PARAMS.
 */
public class ChooseBusinessListActivity extends BaseActivity {

    /**
     * Holds the loaded pickup areas and the user's current check. It is created in onCreate, so it
     * exists before onResume triggers the first load.
     */
    BusinessAddressAdapter businessAddressAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_business_list);

        RecyclerView recyclerView =
                (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        businessAddressAdapter = new BusinessAddressAdapter(context);

        recyclerView.setAdapter(businessAddressAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.submit:
                // Null means no row is checked yet, so the screen stays open with a prompt instead
                // of returning an empty result.
                GYBean.BusPickuparea pickuparea = businessAddressAdapter.getCheckedPosition();
                if(pickuparea == null){
                    AppUtils.showMessage(context,"请选择取货地址");
                    return;
                }

                Intent intent = new Intent();
                // The caller must parse these bytes back with BusPickuparea.parseFrom, as
                // ComfirmOrderActivity does in onActivityResult.
                intent.putExtra(IConstant.BUNDLE_PARAMS,pickuparea.toByteArray());
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects the stored location as it is whenever the
        // screen comes back to the foreground.
        loadData();
    }

    final void loadData(){
        GYBean.LocationConfig locationConfig = DBUtils.getLocationConfig();
        // The request body reuses the pickup-area message to carry the stored address,
        // coordinates, area code, province and city.
        GYBean.BusPickuparea.Builder builder = GYBean.BusPickuparea.newBuilder();
        builder.setAddr(locationConfig.getAddress());
        builder.setLatitude(locationConfig.getLatitude());
        builder.setLongitude(locationConfig.getLongitude());
        builder.setAddrcode(locationConfig.getCode());
        builder.setProvince(locationConfig.getProvince());
        builder.setCity(locationConfig.getCity());

        Logger.log(builder.build());
        Logger.log(builder.getAddr());
        Logger.log(builder.getProvince());
        Logger.log(builder.getCity());

        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_SHOP_ADDRESS_URL,
                builder.build().toByteArray(),baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        String url = message.getRequestUrl();
        switch (baseRsp.getStatus()) {
            case 200:
                // Only the pickup-area request is handled here; a 200 reply for any other URL is
                // ignored.
                if(url.equals(IUrlConstant.LOAD_SHOP_ADDRESS_URL)){
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(baseRsp.getData());
                    Logger.log(returnList);
                    // Clearing first makes each reply replace the list rather than append to it,
                    // so repeated resumes don't duplicate rows.
                    businessAddressAdapter.clear();
                    businessAddressAdapter.addAll(returnList.getPickupareasList());
                    businessAddressAdapter.notifyDataSetChanged();
                }
                break;
            // For status 400 the server's message is shown; any other status is dropped without
            // feedback.
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }
}
