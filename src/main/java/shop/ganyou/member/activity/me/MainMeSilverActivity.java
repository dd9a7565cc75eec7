/*
 * Shows a paged list of silver records for the logged-in account, with a spinner that filters by
 * type and two totals above the list. onResume forces a request for page 0. After the first
 * matching reply, a scroll down asks for the next page, and a new spinner choice restarts at page
 * 0. Each request carries its own builder, so httpSuccess can compare it with the current start
 * and spinner position before changing the adapter. The start and isInit fields are shared by
 * every path and decide whether a reply replaces the list or is appended to it.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.SilverListAdapter;
import shop.ganyou.member.viewhelper.OnScrollListener;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeSilverActivity extends BaseActivity {
    SilverListAdapter silverListAdapter;

    /**
     * Page counter sent as start. It goes up by one for each non-empty page that is accepted, and
     * goes back to 0 on resume or when a new type is chosen.
     */
    int start = 0;

    Spinner spinner;

    ArrayAdapter<String> adapter;

    /**
     * Stays false until a matching reply arrives. Until then, unforced loadData calls from the
     * spinner or a scroll send nothing.
     */
    boolean isInit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_silver);

        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);

        ViewUtils.cantScroll(recyclerView);

        silverListAdapter = new SilverListAdapter(context);
        recyclerView.setAdapter(silverListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
        // moveDown from the scroll helper triggers an unforced load of the page at the current
        // start.
        recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void moveDown() {
                super.moveDown();

                loadData();
            }
        });

        spinner = (Spinner) ViewUtils.findViewById(this, R.id.withdraw_status);
        adapter = new ArrayAdapter<>(context, R.layout.item_spinner_inner);
        adapter.setDropDownViewResource(R.layout.item_spinner);


        adapter.addAll(IConstant.CONSUMER_SILVER_TYPES);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new type restarts at page 0. The request goes out only once isInit is true;
                // before that, the first reply sees the changed position and forces the request.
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

        loadData(true);
    }

    final void loadData(boolean... force) {
        // Loads only when forced or after the first successful response
        if (((force != null) && (force.length > 0) && force[0]) || isInit) {
            GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();

            // The spinner position itself is sent as the type, so the order of
            // CONSUMER_SILVER_TYPES decides which type each entry requests.
            params.setType(spinner.getSelectedItemPosition());

            params.setAccid(DBUtils.getLoginedUser().getAccid());
            params.setStart(start);
            params.setEnd(IConstant.PAGE_SIZE);

            Map<String, Object> attachParams = new HashMap<>();
            // The builder rides along with the request, so httpSuccess can read which start and
            // type this reply belongs to.
            attachParams.put(IConstant.BUNDLE_PARAMS, params);
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/silverdetail",
                    params.build().toByteArray(), baseHttpHandler, attachParams);
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();

        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.shop.example/app/report/silverdetail")) {
                    // A reply for a page or type other than the one now wanted (an earlier scroll's
                    // or filter's) is dropped, so no page is added twice or under the wrong type.
                    // A filter chosen before the first reply sent nothing, so it is asked for now.
                    GYBean.ReportSearchBean.Builder sent = (GYBean.ReportSearchBean.Builder) message.getAttachParams().get(IConstant.BUNDLE_PARAMS);
                    if (sent.getStart() != start || sent.getType() != spinner.getSelectedItemPosition()) {
                        if (!isInit) {
                            loadData(true);
                        }
                        break;
                    }
                    isInit = true;
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // Page 0 replaces the rows and refreshes the totals. Later pages are appended,
                    // and only the inserted range, starting at the old item count, is reported to
                    // the adapter.
                    if (start == 0) {
                        List<String> totals = returnList.getImagePathsList();
                        // Totals are shown only when at least two strings arrive: the first goes
                        // to silver_leave and the second to silver_count.
                        if (!totals.isEmpty() && (totals.size() > 1)) {
                            ViewUtils.setContent(this, R.id.silver_leave, totals.get(0));
                            ViewUtils.setContent(this, R.id.silver_count, totals.get(1));
                        }
                        silverListAdapter.clear();
                        silverListAdapter.addAll(returnList.getSilverDetailsList());
                        silverListAdapter.notifyDataSetChanged();
                    } else {
                        int size = silverListAdapter.getItemCount();
                        silverListAdapter.addAll(returnList.getSilverDetailsList());
                        silverListAdapter.notifyItemRangeInserted(size,
                                returnList.getSilverDetailsCount());
                    }
                    // An empty page leaves start unchanged, so the next scroll asks for the same
                    // page again. For example, a reply for start 2 with 10 rows moves start to 3,
                    // and a reply with 0 rows keeps it at 2.
                    if (returnList.getSilverDetailsCount() > 0) {
                        start++;
                    }
                }
                break;
            // Status 400 shows the server's message; other status codes change nothing.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
