/*
 * Lets the user pick a product category and returns its code to the caller. Each resume requests
 * the category list with no request body. The reply is flattened into the adapter as each
 * top-level category followed by its sub-categories. A three-column grid sizes rows by the
 * adapter's view type, and the item listener returns the tapped entry's code and finishes.
 */
package shop.ganyou.member.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.member.adapter.mall.MainMallProductTypeAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Shows product categories in a three-column grid. Tapping any item returns its code to the caller
 * under IConstant.BUNDLE_PARAMS.
 */
public class MainMallChooseTypeActivity extends BaseActivity {

    /**
     * Shared by the grid's span lookup, the item listener and the reply handler, which all index
     * into the same flattened list.
     */
    MainMallProductTypeAdapter mallProductTypeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mall_choose_type);

        RecyclerView recyclerView =
                (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        mallProductTypeAdapter = new MainMallProductTypeAdapter(context);
        mallProductTypeAdapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener() {
            @Override
            public void itemSelecter(RecyclerView.Adapter<?> adapter, int position) {
                Intent intent = new Intent();
                // The position indexes the flattened list, so a top-level entry and a sub-category
                // each return their own code.
                intent.putExtra(IConstant.BUNDLE_PARAMS,mallProductTypeAdapter.getPosition(position).getCode());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 1 take one column, all others the full row
                return mallProductTypeAdapter.getItemViewType(position) != 1 ? 3 : 1;
            }
        });

        recyclerView.setAdapter(mallProductTypeAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    final void loadData(){
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_PRODUCT_CLASSES_LIST_URL,
                null,baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (baseRsp.getStatus()) {
            case 200:
                if(url.equals(IUrlConstant.LOAD_PRODUCT_CLASSES_LIST_URL)){
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(baseRsp.getData());
                    // Cleared first so each resume replaces the list instead of appending a second
                    // copy.
                    mallProductTypeAdapter.clear();
                    for (int i = 0; i < returnList.getStoGcatesCount(); i++) {
                        // Adding the parent before its children keeps each group together: parents
                        // A (children a1, a2) and B (child b1) yield A, a1, a2, B, b1.
                        mallProductTypeAdapter.add(returnList.getStoGcates(i));
                        mallProductTypeAdapter.addAll(returnList.getStoGcates(i).getStoGcatesList());
                    }
                    mallProductTypeAdapter.notifyDataSetChanged();
                }
                break;
            // Status 400 shows the server's message; other statuses change nothing.
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }

}
