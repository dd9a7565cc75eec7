/*
 * Shows the user's account id and a payment QR code. loadData sends the account id to the payment
 * QR endpoint on create and again on each refresh tap. httpSuccess renders the first image path of
 * the reply as a QR bitmap, and a 400 reply shows the server message instead.
 */
package shop.ganyou.member.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.QrCodeUtils;
import shop.ganyou.utils.ViewUtils;

public class MainHomePayActivity extends BaseActivity {
    /**
     * Read once in onCreate; every refresh reuses its account id.
     */
    GYBean.SysAccount sysAccount;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_pay);
        sysAccount = DBUtils.getLoginedUser();
        ViewUtils.setContent(this, R.id.user_id, sysAccount.getAccid());
        findViewById(R.id.action_bar_refresh).setOnClickListener(this);
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.action_bar_refresh:
                loadData();
                break;
        }
    }

    /**
     * 加载数据
     */
    final void loadData() {
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        params.setAccid(sysAccount.getAccid());
        // Logs the request message before it is sent.
        Logger.log(params.build());
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/qrcode/payment", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if(url.equals("https://app1.shop.example/app/qrcode/payment")){
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    // When the reply has no paths, path stays null and is passed to createQRCode
                    // as it is.
                    String path = null;
                    if(returnList.getImagePathsCount() > 0){
                        path = returnList.getImagePaths(0);
                    }
                    ImageView qrCode = (ImageView) ViewUtils.findViewById(this, R.id.qr_code);
                    // Encodes the returned path, not an image loaded from it, with size argument
                    // 800.
                    qrCode.setImageBitmap(QrCodeUtils.createQRCode(path, 800));
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
