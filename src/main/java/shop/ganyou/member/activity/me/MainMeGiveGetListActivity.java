/*
 * Lists the member's donation records, with four summary totals shown above the list. onResume
 * posts a ReportSearchBean with the account id, the start offset and the page size to the donation
 * report endpoint. httpSuccess parses the ReturnList reply. When start is 0 it redraws the totals
 * and replaces every row; otherwise it appends the rows. The list lives in a RecyclerView set up
 * once in onCreate with a vertical layout and the inherited vDecoration.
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
import shop.ganyou.member.adapter.me.MeGiveGetAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeGiveGetListActivity extends BaseActivity {

    MeGiveGetAdapter meGiveGetAdapter;
    /**
     * Request offset; 0 selects the branch that resets the totals and the list. This class only
     * reads it, so each load asks for the first page again.
     */
    int start = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_give_get_list);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        meGiveGetAdapter = new MeGiveGetAdapter(context);
        recyclerView.setAdapter(meGiveGetAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list each time the screen returns to the front.
        loadData();
    }

    final void loadData() {
        GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        params.setStart(start);
        // The end field carries the page size rather than a computed end position.
        params.setEnd(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/donation", params.build().toByteArray(), baseHttpHandler);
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
                if (url.equals("https://app1.shop.example/app/report/donation")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    if (start == 0) {
                        // the summary totals are delivered in the image path list
                        List<String> totals = returnList.getImagePathsList();
                        // The totals are written only when the list has at least four entries
                        // (size > 3). They go in order to give_glod_count, give_silver_count,
                        // get_glod_count and get_silver_count. With fewer entries the views keep
                        // their previous text.
                        if (!totals.isEmpty() && totals.size() > 3) {
                            ViewUtils.setContent(this, R.id.give_glod_count, totals.get(0));
                            ViewUtils.setContent(this, R.id.give_silver_count, totals.get(1));
                            ViewUtils.setContent(this, R.id.get_glod_count, totals.get(2));
                            ViewUtils.setContent(this, R.id.get_silver_count, totals.get(3));
                        }
                        meGiveGetAdapter.clear();
                        meGiveGetAdapter.addAll(returnList.getBusDonationsList());
                        meGiveGetAdapter.notifyDataSetChanged();
                    } else {
                        // The old count is read before addAll so the insert notice starts at the
                        // first new row; for example, 20 rows plus 10 new ones notifies positions
                        // 20 to 29.
                        int size = meGiveGetAdapter.getItemCount();
                        meGiveGetAdapter.addAll(returnList.getBusDonationsList());
                        meGiveGetAdapter.notifyItemRangeInserted(size, returnList.getBusDonationsCount());
                    }
                }
                break;
        }
    }
}
