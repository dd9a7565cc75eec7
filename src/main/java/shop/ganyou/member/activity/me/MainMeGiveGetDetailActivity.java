/*
 * Shows one donation record and lets the member hide it after confirming. onCreate parses the
 * record from the launching bundle before the layout is set. A parse failure is only printed and
 * leaves busDonation null, so initData then draws nothing. onResume fills the fields. The hide
 * button opens a dialog whose confirm button sends the hide request, and a status-200 reply to
 * that request closes the screen.
 */
package shop.ganyou.member.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Detail of one donation record, read from serialized BusDonation bytes under IConstant.BUNDLE_PARAMS. The
 * user can hide the record from here.
 */
public class MainMeGiveGetDetailActivity extends BaseActivity {
    /**
     * Labels indexed by donation type, with index 0 empty; initData keeps the index inside the
     * array with a modulo.
     */
    public static final String[] DONATE_TYPE = {"", "金豆", "银豆"};
    GYBean.BusDonation busDonation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The bundle field comes from BaseActivity, and the record bytes are read under
            // IConstant.BUNDLE_PARAMS.
            busDonation = GYBean.BusDonation.parseFrom(bundle.getByteArray(IConstant.BUNDLE_PARAMS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main_me_give_get_detail);
        findViewById(R.id.give_hide_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The view id is not checked here, so any click routed to this activity opens the dialog;
        // in this class only the hide button registers it.
        showHideDialog();
    }

    private void showHideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否确认隐藏这条记录，一旦隐藏将不能恢复？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Confirming uses the neutral button, not the positive one. The negative listener's body
        // is empty, so cancelling just dismisses the dialog.
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideRecord();
            }
        });
        AppUtils.showDialog(builder.create());
    }

    private void hideRecord() {
        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        GYBean.HideBillBean.Builder params = GYBean.HideBillBean.newBuilder();
        params.setBillid(busDonation.getId());
        // The bill type is sent as the string "3", together with the record id and the logged-in
        // account id.
        params.setBilltype("3");
        params.setMaccid(sysAccount.getAccid());
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/hideorder", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        // Only a status-200 reply from hideorder acts here, by finishing; every other URL or
        // status is ignored.
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:

                if (url.equals("https://app1.shop.example/app/account/hideorder")) {
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filling the fields in onResume redraws the record each time the screen comes back to the
        // front.
        initData();
    }

    final void initData() {
        if (busDonation != null) {

            // Example: type 1 gives 1 % 3 = 1, type 4 also gives index 1, and type 3 gives index
            // 0, an empty label.
            ViewUtils.setContent(this, R.id.donate_type, DONATE_TYPE[busDonation.getType() % DONATE_TYPE.length]);
            // Each party is shown as name followed by the account id in brackets.
            ViewUtils.setContent(this, R.id.send_id, busDonation.getGivename() + "【" + busDonation.getGiveaccid() + "】");
            ViewUtils.setContent(this, R.id.get_id, busDonation.getRecname() + "【" + busDonation.getRecaccid() + "】");
            ViewUtils.setContent(this, R.id.send_time, busDonation.getGdate());
            ViewUtils.setContent(this, R.id.send_count, busDonation.getNum() + "粒");
        }
    }
}
