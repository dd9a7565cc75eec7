/*
 * Shows the available bank card types in a two-column grid and returns the tapped type to the
 * caller. The type list is requested in onResume with no request body. A 200 reply replaces the
 * adapter's contents with the returned types. Tapping an item calls itemSelecter through the
 * adapter's listener, which serializes that type into the result intent and finishes.
 */
package shop.ganyou.member.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.member.adapter.home.BankCardTypeAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class ChooseBankCardTypeActivity extends BaseActivity implements
        BaseRecyclerAdapter.OnItemSelectedListener {
    BankCardTypeAdapter bankCardTypeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_card_type);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        bankCardTypeAdapter = new BankCardTypeAdapter(context);
        bankCardTypeAdapter.setOnItemSelectedListener(this);
        recyclerView.setAdapter(bankCardTypeAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The same 10-unit divider drawable is applied to both the vertical and horizontal
        // decorations, so grid cells are separated in both directions.
        Drawable divider = getResources().getDrawable(R.drawable.main_list_divider_10);
        vDecoration.setDrawable(divider);
        hDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(vDecoration);
        recyclerView.addItemDecoration(hDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request body is null; this endpoint needs no account or other parameters.
        BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/bank/typelist",
                null,baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.member.example/app/bank/typelist")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    bankCardTypeAdapter.clear();
                    bankCardTypeAdapter.addAll(returnList.getSysBankTypesList());
                    bankCardTypeAdapter.notifyDataSetChanged();
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }

    @Override
    public void itemSelecter(RecyclerView.Adapter<?> adapter, int position) {
        Intent intent = new Intent();
        intent.putExtra(IConstant.BUNDLE_PARAMS, bankCardTypeAdapter.getPosition(position).toByteArray());
        setResult(RESULT_OK, intent);
        finish();
    }


}
