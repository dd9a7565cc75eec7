/*
 * Shows the logged-in user's bank cards and returns the chosen one to the caller as an activity
 * result. The list is fetched in onResume, so it is reloaded each time the screen comes back,
 * including after returning from the add-card screen. The response replaces the adapter's contents
 * and clears any selection. Submit serializes the selected card into the result intent under
 * BUNDLE_PARAMS, and refuses if nothing is selected.
 */
package shop.ganyou.member.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.adapter.home.BankCardAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class ChooseBankCardActivity extends BaseActivity {
    BankCardAdapter bankCardAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_card);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewById(this, R.id.recyclerView);
        // Turning off focus and nested scrolling keeps the list from scrolling on its own inside
        // the page.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        ViewUtils.cantScroll(recyclerView);

        bankCardAdapter = new BankCardAdapter(context);
        recyclerView.setAdapter(bankCardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(vDecoration);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.add_new_bank).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A single intent serves both buttons: as result data for submit, and as the launch intent
        // for the add-card screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.submit:
                // Returns the card at the adapter's checked index, or null when none is checked,
                // which blocks submission with a prompt.
                GYBean.SysBank sysBank = bankCardAdapter.getCheckedPosition();
                if(sysBank == null){
                    AppUtils.showMessage(context,"请选择银行卡");
                    return;
                }
                // The card is passed as its protobuf bytes; the caller must parse them back with
                // SysBank.parseFrom.
                intent.putExtra(IConstant.BUNDLE_PARAMS, sysBank.toByteArray());
                setResult(RESULT_OK, intent);
                finish();
                return;
            case R.id.add_new_bank:
                intent.setClass(context, AddNewBankActivity.class);
                startActivity(intent);
                return;
        }

    }

    @Override
    protected void onResume() {
        // Reloading here, not in onCreate, means a card added on the next screen shows up when the
        // user returns.
        super.onResume();
        loadBankCardList();
    }

    final void loadBankCardList() {
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/bank/list",
                params.build().toByteArray(),baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.member.example/app/bank/list")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // Clearing the checked index before swapping data prevents an old selection
                    // from pointing at a different card in the new list.
                    bankCardAdapter.setCheckIdx(-1);
                    bankCardAdapter.clear();
                    bankCardAdapter.addAll(returnList.getSysBanksList());
                    bankCardAdapter.notifyDataSetChanged();
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
