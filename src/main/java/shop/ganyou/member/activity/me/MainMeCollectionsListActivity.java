/*
 * Lists the logged-in user's collections one page at a time, with two totals above the list.
 * onResume always asks for the first page. Reaching the bottom of the outer NestedScrollView asks
 * for a further page, whose offset is derived from the current item count. Both paths go through
 * loadData, which posts a ReportSearchBean to the collect endpoint. httpSuccess parses the reply,
 * writes the totals, and either replaces or extends the adapter's rows depending on start, so
 * start must still hold the offset that was sent when the reply arrives.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.MeCollectionsAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeCollectionsListActivity extends BaseActivity {

    /**
     * Holds every loaded row; its item count is what the next page offset is derived from.
     */
    MeCollectionsAdapter meCollectionsAdapter;
    /**
     * Offset of the page most recently requested; 0 means the first page, and httpSuccess reads it
     * to choose between replacing and appending.
     */
    int start = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_collections_list);
        RecyclerView recyclerView = ViewUtils.findViewById(this, R.id.recyclerView);
        // The list sits inside the NestedScrollView, and the listener below watches that view's
        // scroll position to find the end of the content.
        ViewUtils.cantScroll(recyclerView);
        meCollectionsAdapter = new MeCollectionsAdapter(context);
        recyclerView.setAdapter(meCollectionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
        NestedScrollView nsv = ViewUtils.findViewById(this, R.id.nsv);
        // canScrollVertically(1) is false once no content remains below, so every scroll event
        // delivered at the bottom issues a request.
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the list has been scrolled to the bottom
                if (!v.canScrollVertically(1)) {
                    // The offset comes from the rows already held, so it grows as pages are
                    // appended.
                    start = AppUtils.getPage(meCollectionsAdapter.getItemCount(), IConstant.PAGE_SIZE);
                    loadData();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen always restarts at the first page, so httpSuccess clears the
        // adapter instead of appending onto the old rows.
        start = 0;
        loadData();
    }

    final void loadData() {
        GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();
        // Each request is scoped to the account from DBUtils.getLoginedUser(), so a logged-in user
        // must exist before this runs.
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        params.setStart(start);
        // The page size is always 40, the same constant passed to getPage above.
        params.setEnd(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/collect", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Only 200 and 400 are handled; any other status leaves the screen as it was.
        switch (rsp.getStatus()) {
            case 200:
                // Replies are matched by request URL; a 200 reply for any other URL changes
                // nothing here.
                if (url.equals("https://app1.shop.example/app/report/collect")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    Logger.log(returnList);
                    // The image path list carries the totals: index 0 goes to the shop count and
                    // index 1 to the product count, and both are set only when at least two
                    // entries came back.
                    List<String> totals = returnList.getImagePathsList();
                    if (!totals.isEmpty() && totals.size() > 1) {
                        ViewUtils.setContent(this, R.id.shop_count, totals.get(0));
                        ViewUtils.setContent(this, R.id.product_count, totals.get(1));
                    }

                    // Example: with 20 rows shown and a 20-row page arriving while start is above
                    // 0, the else branch appends them and notifies an insertion of 20 rows at
                    // position 20; with start 0 the whole list is swapped.
                    if (start == 0) {
                        meCollectionsAdapter.clear();
                        meCollectionsAdapter.addAll(returnList.getCollectsList());
                        meCollectionsAdapter.notifyDataSetChanged();
                    } else {
                        // The size is taken before addAll so it marks where the new rows begin.
                        int size = meCollectionsAdapter.getItemCount();
                        meCollectionsAdapter.addAll(returnList.getCollectsList());
                        meCollectionsAdapter.notifyItemRangeInserted(size, returnList.getCollectsCount());
                    }
                }
                break;
            // A 400 reply shows the server's message and leaves the list unchanged.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
