/*
 * Lets the logged-in member send free-text feedback and shows the platform's contact details.
 * onCreate wires the submit button and requests the platform info right away. Both that request
 * and the feedback submission go through the shared request pool with baseHttpHandler, so
 * httpSuccess tells the two replies apart by request URL. A status-200 platinfo reply is parsed
 * into platInfo and drawn by initData, a status-200 add reply closes the screen, and a status-400
 * reply of either kind shows the server's message.
 */
package shop.ganyou.member.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeFeedBackActivity extends BaseActivity {

    /**
     * Stays null until a status-200 platinfo reply arrives; initData draws nothing while it is
     * null.
     */
    GYBean.AdminPlatInfo platInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_feed_back);
        // The activity itself is the listener; onClick picks the action by view id.
        findViewById(R.id.submit_btn).setOnClickListener(this);
        loadData();
    }

    final void loadData() {
        // No request body is sent; the reply arrives later in httpSuccess.
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/suggest/platinfo", null, baseHttpHandler);
    }

    final void initData() {
        if (platInfo != null) {
            ViewUtils.setContent(this, R.id.v1, platInfo.getCstel());
            ViewUtils.setContent(this, R.id.v2, platInfo.getCsqq());
            ViewUtils.setContent(this, R.id.v3, platInfo.getCswx());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                String content = ViewUtils.getContent(this, R.id.content);
                if (StringUtils.isNull(content)) {
                    // show the input hint as the prompt for empty feedback
                    AppUtils.showMessage(this, ViewUtils.getHint(this, R.id.content));
                } else {
                    // The body is a serialized AdminSuggest holding the logged-in account id and
                    // the entered text.
                    GYBean.AdminSuggest.Builder params = GYBean.AdminSuggest.newBuilder();
                    params.setAccid(DBUtils.getLoginedUser().getAccid());
                    params.setContent(content);
                    BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/suggest/add", params.build().toByteArray(),
                            baseHttpHandler);
                }
                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        // After super runs, the raw bytes are parsed as a BaseRsp envelope whose status picks the
        // branch; statuses other than 200 and 400 do nothing.
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
            case 200:
                if (url.equals("https://app1.shop.example/app/suggest/add")) {
                    AppUtils.showMessage(context, "反馈成功");
                    finish();
                } else if (url.equals("https://app1.shop.example/app/suggest/platinfo")) {
                    // The envelope's data field holds a second serialized message, here an
                    // AdminPlatInfo.
                    platInfo = GYBean.AdminPlatInfo.parseFrom(rsp.getData());
                    initData();
                }
                break;
        }
    }
}
