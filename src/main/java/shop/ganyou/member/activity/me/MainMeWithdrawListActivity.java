/*
 * Lists the logged-in account's withdrawal records, filtered by a status spinner, with two totals
 * above the list. Choosing a status resets to page 0 and requests again, and every resume repeats
 * the request with the current status and page. httpSuccess replaces the list and totals for page
 * 0 and appends rows for any other page.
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
import shop.ganyou.member.adapter.me.MeWithdrawAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeWithdrawListActivity extends BaseActivity {
    Spinner withdrawStatus;

    ArrayAdapter<String> withdrawStatusAdapter;

    MeWithdrawAdapter meWithdrawAdapter;

    /**
     * Page counter sent as start; it is reset to 0 each time a new status is chosen.
     */
    int start = 0;
    /**
     * Status filter sent with each request; it starts at 0, the position of the first label.
     */
    int status = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_withdraw_list);

        withdrawStatus = (Spinner) ViewUtils.findViewById(this, R.id.withdraw_status);
        withdrawStatusAdapter = new ArrayAdapter<>(context, R.layout.item_spinner_inner);
        withdrawStatusAdapter.setDropDownViewResource(R.layout.item_spinner);

        // Label order matters: a label's position is the status value that is sent, so 全部明细 sends
        // 0 and 已退回 sends 4.
        withdrawStatusAdapter.add("全部明细");
        withdrawStatusAdapter.add("等待审核");
        withdrawStatusAdapter.add("等待打款");
        withdrawStatusAdapter.add("已打款");
        withdrawStatusAdapter.add("已退回");

        withdrawStatus.setAdapter(withdrawStatusAdapter);

        withdrawStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used as the status filter
                status = position;
                start = 0;
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);

        ViewUtils.cantScroll(recyclerView);

        meWithdrawAdapter = new MeWithdrawAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(meWithdrawAdapter);

        recyclerView.addItemDecoration(vDecoration);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests again each time the activity returns to the front, using the current status and
        // start.
        loadData();
    }

    /**
     * Builds the search from the account id, page counter, page size and status. No parameters are
     * attached, so httpSuccess judges the reply by the current start rather than the start that
     * was sent.
     */
    final void loadData() {
        GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();

        params.setAccid(DBUtils.getLoginedUser().getAccid());
        params.setStart(start);
        params.setEnd(IConstant.PAGE_SIZE);

        params.setStatus(status);

        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/wcash",
                params.build().toByteArray(), baseHttpHandler);
    }

    /**
     * http后台请求数据回调接口
     *
     * @param message 请求响应消息对象
     */
    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();

        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.shop.example/app/report/wcash")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // Page 0 replaces the rows and totals and redraws the whole list. Other pages
                    // are appended, and only the inserted range, starting at the old item count,
                    // is reported.
                    if (start == 0) {
                        List<String> totals = returnList.getImagePathsList();
                        // Totals need at least two strings: the first goes to withdraw_count and
                        // the second to act_amount.
                        if (!totals.isEmpty() && (totals.size() > 1)) {
                            ViewUtils.setContent(this, R.id.withdraw_count, totals.get(0));
                            ViewUtils.setContent(this, R.id.act_amount, totals.get(1));
                        }
                        meWithdrawAdapter.clear();
                        meWithdrawAdapter.addAll(returnList.getBusWcashsList());
                        meWithdrawAdapter.notifyDataSetChanged();
                    } else {
                        int size = meWithdrawAdapter.getItemCount();
                        meWithdrawAdapter.addAll(returnList.getBusWcashsList());
                        meWithdrawAdapter.notifyItemRangeInserted(size,
                                returnList.getBusWcashsCount());
                    }
                }
                break;
            // Status 400 shows the server's message; other statuses change nothing.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }

    }
}
