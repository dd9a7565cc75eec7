/*
 * Lists the user's consumption orders, filtered by order type and status. The radio group sets
 * type to 1 or 2 and the spinner sets status to its position minus one. Each change resets start
 * and calls loadData, which posts a ReportSearchBean with type, status, account and page range.
 * httpSuccess reads bus bills for type 1 or shop bills for type 2 into one adapter, replacing the
 * rows when start is 0 and appending them otherwise.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.List;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.me.MeConsumerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeConsumerListActivity extends BaseActivity {

    Spinner orderStatus;
    ArrayAdapter<String> orderStatusAdapter;
    MeConsumerAdapter consumerListAdapter;
    /**
     * 1 reads bus bills and 2 reads shop bills from the reply; httpSuccess checks the value when
     * the reply arrives.
     */
    int type = 1;
    /**
     * Starts at -1, the same value the spinner's first entry sends.
     */
    int status = -1;
    int start = 0;
    // ignores spinner selections delivered before the first resume
    boolean resumed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_consumer_list);
        RecyclerView recyclerView = ViewUtils.findViewById(this, R.id.recyclerView);
        ViewUtils.cantScroll(recyclerView);
        consumerListAdapter = new MeConsumerAdapter(context);
        recyclerView.setAdapter(consumerListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);

        orderStatus = ViewUtils.findViewById(this, R.id.order_status);
        orderStatusAdapter = new ArrayAdapter<>(context, R.layout.item_spinner_inner);
        orderStatusAdapter.setDropDownViewResource(R.layout.item_spinner);
        orderStatusAdapter.add("全部");
        orderStatusAdapter.add("待付款");
        orderStatusAdapter.add("待结算");
        orderStatusAdapter.add("待收货");
        orderStatusAdapter.add("待发货");
        orderStatus.setAdapter(orderStatusAdapter);
        orderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (resumed) {
                    // Example: picking the third entry (position 2) sends status 1, while the
                    // first entry sends -1 and the last sends 3.
                    status = position - 1;
                    start = 0;
                    loadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        RadioGroup rg = ViewUtils.findViewById(this, R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // An id other than the two buttons leaves type unchanged but still reloads the
                // first page.
                switch (checkedId) {
                    case R.id.mall_type:
                        type = 1;
                        break;
                    case R.id.uni_type:
                        type = 2;
                        break;
                }
                // Resetting start makes httpSuccess replace the list rather than append rows of
                // the other type onto it.
                start = 0;
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        // The flag is raised only after the first request; from then on, every spinner selection
        // triggers a reload.
        resumed = true;
    }

    final void loadData() {
        GYBean.ReportSearchBean.Builder params = GYBean.ReportSearchBean.newBuilder();
        params.setType(type);
        params.setStatus(status);
        // Each request is scoped to the logged-in account, so a logged-in user must exist before
        // this runs.
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        params.setStart(start);
        params.setEnd(IConstant.PAGE_SIZE);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/report/consumorder", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.shop.example/app/report/consumorder")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // Totals are read only for the first page; appended pages leave the count
                    // unchanged.
                    if (start == 0) {
                        List<String> totals = returnList.getImagePathsList();
                        // Only index 0 of the image path list is used, as the order count.
                        if (!totals.isEmpty() && totals.size() > 0) {
                            ViewUtils.setContent(this, R.id.consumer_count, totals.get(0));
                        }

                        consumerListAdapter.clear();
                        // Type 1 fills the adapter from bus bills and type 2 from shop bills; any
                        // other type leaves the list empty after the clear.
                        switch (type) {
                            case 1:
                                for (int i = 0; i < returnList.getBusBillsCount(); i++) {
                                    consumerListAdapter.add(returnList.getBusBills(i));
                                }
                                break;
                            case 2:
                                for (int i = 0; i < returnList.getBusShopBillsCount(); i++) {
                                    consumerListAdapter.add(returnList.getBusShopBills(i));
                                }
                                break;
                        }

                        consumerListAdapter.notifyDataSetChanged();
                    } else {
                        // The size is taken before adding, so it marks where the inserted rows
                        // start; for example, 10 rows plus 5 bills notifies an insertion of 5 at
                        // position 10.
                        int size = consumerListAdapter.getItemCount();
                        switch (type) {
                            case 1:
                                for (int i = 0; i < returnList.getBusBillsCount(); i++) {
                                    consumerListAdapter.add(returnList.getBusBills(i));
                                }
                                consumerListAdapter.notifyItemRangeInserted(size, returnList.getBusBillsCount());
                                break;
                            case 2:
                                for (int i = 0; i < returnList.getBusShopBillsCount(); i++) {
                                    consumerListAdapter.add(returnList.getBusShopBills(i));
                                }
                                consumerListAdapter.notifyItemRangeInserted(size, returnList.getBusShopBillsCount());
                                break;
                        }
                    }
                }
                break;
            case 400:
                // A 400 reply shows the server's message; other statuses are ignored.
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
