/*
 * Lists the member's recharge records, with one total shown above the list. onResume posts a
 * ReportSearchBean with type 1, the account id, the start offset and the page size to the recharge
 * report endpoint. httpSuccess parses the ReturnList reply. When start is 0 it writes the total
 * into rec_count and replaces the rows with the BusRecs list; otherwise it appends those rows and
 * notifies only the inserted range.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.MeRechargeAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeRechargeListActivity extends BaseActivity {

    MeRechargeAdapter meRechargeAdapter;
    /**
     * Request offset that picks the replace branch when 0. This class only reads it, so every load
     * fetches the first page and replaces the list.
     */
    int start = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_recharge_list);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        meRechargeAdapter = new MeRechargeAdapter(context);
        recyclerView.setAdapter(meRechargeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume redraws the list each time the screen returns to the front.
        loadData();
    }

    final void loadData() {
        GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();
        // The report type is fixed at 1 for this screen.
        params.setType(1);
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        params.setStart(start);
        // The page size goes in the end field.
        params.setEnd(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/recharge", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            // A status-400 reply shows the server's message; any status other than 200 and 400 is
            // ignored.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
            case 200:
                if (url.equals("https://app1.shop.example/app/report/recharge")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    if (start == 0) {
                        List<String> totals = returnList.getImagePathsList();
                        // Both checks reduce to at least one entry. With none, rec_count keeps its
                        // previous text.
                        if (!totals.isEmpty() && totals.size() > 0) {
                            ViewUtils.setContent(this, R.id.rec_count, totals.get(0));
                        }
                        meRechargeAdapter.clear();
                        meRechargeAdapter.addAll(returnList.getBusRecsList());
                        meRechargeAdapter.notifyDataSetChanged();
                    } else {
                        // The count is taken before addAll so the inserted range starts right
                        // after the old last row.
                        int size = meRechargeAdapter.getItemCount();
                        meRechargeAdapter.addAll(returnList.getBusRecsList());
                        meRechargeAdapter.notifyItemRangeInserted(size, returnList.getBusRecsCount());
                    }
                }
                break;
        }
    }
}
