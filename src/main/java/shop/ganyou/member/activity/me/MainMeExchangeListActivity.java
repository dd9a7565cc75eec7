/*
 * Lists the user's exchange records with a total count. onResume calls loadData, which posts a
 * ReportSearchBean with the account and page range to the exchange endpoint. httpSuccess parses
 * the ReturnList. When start is 0 it sets the count and replaces the adapter rows; otherwise it
 * appends them. start is never changed within this class, so as shown every load takes the
 * first-page path.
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
import shop.ganyou.member.adapter.me.MeExchangeAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeExchangeListActivity extends BaseActivity {

    MeExchangeAdapter meExchangeAdapter;
    /**
     * Page offset; 0 selects the replace path in httpSuccess.
     */
    int start = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_exchange_list);
        RecyclerView recyclerView = ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        meExchangeAdapter = new MeExchangeAdapter(context);
        recyclerView.setAdapter(meExchangeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests the list again, so the rows are refreshed whenever the screen
        // returns.
        loadData();
    }

    final void loadData() {
        GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();
        // Each request is scoped to the logged-in account, so a logged-in user must exist before
        // this runs.
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        params.setStart(start);
        params.setEnd(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/exchange", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.shop.example/app/report/exchange")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    if (start == 0) {
                        List<String> totals = returnList.getImagePathsList();
                        // Only the first entry of the image path list is used, as the exchange
                        // count.
                        if (!totals.isEmpty() && totals.size() > 0) {
                            ViewUtils.setContent(this, R.id.exchange_count, totals.get(0));
                        }

                        meExchangeAdapter.clear();
                        meExchangeAdapter.addAll(returnList.getBusExchgsList());
                        meExchangeAdapter.notifyDataSetChanged();
                    } else {
                        // Example: with 30 rows already held and 10 arriving, this notifies an
                        // insertion of 10 at position 30.
                        int size = meExchangeAdapter.getItemCount();
                        meExchangeAdapter.addAll(returnList.getBusExchgsList());
                        meExchangeAdapter.notifyItemRangeInserted(size, returnList.getBusExchgsCount());
                    }
                }
                break;
            case 400:
                // A 400 reply shows the server's message; other statuses leave the list as it was.
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
