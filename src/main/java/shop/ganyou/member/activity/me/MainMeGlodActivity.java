/*
 * Pages through the member's gold detail records for the type chosen in a spinner, with two totals
 * shown above them. onResume resets start and forces a first load. The first status-200 golddetail
 * reply sets isInit, and only after that do scroll-down and spinner selections send requests. Each
 * reply for start 0 replaces the totals and the list, and later replies append. Every non-empty
 * page moves start up by one, so start counts pages received rather than rows.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.GlodListAdapter;
import shop.ganyou.member.viewhelper.OnScrollListener;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeGlodActivity extends BaseActivity {

    GlodListAdapter glodListAdapter;
    ArrayAdapter<String> adapter;
    Spinner spinner;
    int start = 0;
    /**
     * False until the first status-200 golddetail reply; it gates every unforced loadData call.
     */
    boolean isInit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_glod);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        glodListAdapter = new GlodListAdapter(context);
        recyclerView.setAdapter(glodListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
        // moveDown calls loadData with no argument, so scrolling down fetches nothing until isInit
        // is true.
        recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void moveDown() {
                super.moveDown();
                loadData();
            }
        });

        adapter = new ArrayAdapter<>(context, R.layout.item_spinner_inner);
        adapter.addAll(IConstant.CONSUMER_GLOD_TYPES);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        spinner = (Spinner) ViewUtils.findViewById(this, R.id.withdraw_status);
        spinner.setAdapter(adapter);
        // Choosing a type restarts from the first page. A selection that arrives before isInit is
        // set sends nothing, and onResume's forced load covers that first page.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                start = 0;
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        start = 0;
        // The load is forced so the first page goes out even while isInit is still false.
        loadData(true);
    }

    /**
     * Loads a page; before the first successful response only a forced call (true) goes out.
     */
    final void loadData(boolean... force) {
        // The varargs array is empty for loadData(), so only isInit decides; loadData(true) always
        // sends.
        if ((force != null && force.length > 0 && force[0]) || isInit) {
            GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();
            // The spinner position is sent as the type, so positions follow the order of
            // IConstant.CONSUMER_GLOD_TYPES.
            params.setType(spinner.getSelectedItemPosition());
            params.setAccid(DBUtils.getLoginedUser().getAccid());
            // The start counter goes out as it stands; after the first non-empty page it is 1.
            params.setStart(start);
            params.setEnd(IConstant.PAGE_SIZE);
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/golddetail", params.build().toByteArray(), baseHttpHandler);
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
            case 200:
                if (url.equals("https://app1.shop.example/app/report/golddetail")) {
                    isInit = true;
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    if (start == 0) {
                        List<String> totals = returnList.getImagePathsList();
                        // Both totals are written only when there are at least two entries (size >
                        // 1); otherwise silver_leave and silver_count keep their old text.
                        if (!totals.isEmpty() && totals.size() > 1) {
                            ViewUtils.setContent(this, R.id.silver_leave, totals.get(0));
                            ViewUtils.setContent(this, R.id.silver_count, totals.get(1));
                        }
                        glodListAdapter.clear();
                        glodListAdapter.addAll(returnList.getGoldDetailsList());
                        glodListAdapter.notifyDataSetChanged();
                    } else {
                        // The size is read before appending so the insert notice begins at the
                        // first new row.
                        int size = glodListAdapter.getItemCount();
                        glodListAdapter.addAll(returnList.getGoldDetailsList());
                        glodListAdapter.notifyItemRangeInserted(size, returnList.getGoldDetailsCount());
                    }

                    // An empty page leaves start unchanged, so the next scroll asks for the same
                    // offset again.
                    if (returnList.getGoldDetailsCount() > 0) {
                        start++;
                    }
                }
                break;
        }
    }
}
