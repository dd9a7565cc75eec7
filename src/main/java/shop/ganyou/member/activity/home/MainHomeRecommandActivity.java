/*
 * Shows the logged-in user's own recommendation QR code and lets them share it or open their
 * recommendation list. The account is read from the local database once in onCreate, and its accid
 * is sent to the server on every resume. The reply returns through httpSuccess, which loads the
 * first image path into the QR view. A long press saves that view's bitmap to a file and hands it
 * to an external share screen.
 */
package shop.ganyou.member.activity.home;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.me.MainMeRecommandListActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 我也要推荐
 */
public class MainHomeRecommandActivity extends BaseActivity implements View.OnLongClickListener{

    /**
     * Cached in onCreate and reused by every loadData call, so an account change made while this
     * screen exists is not picked up.
     */
    GYBean.SysAccount sysAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_recommend);
        findViewById(R.id.recommand_list).setOnClickListener(this);
        sysAccount = DBUtils.getLoginedUser();

        findViewById(R.id.qr_code).setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The QR code is fetched again each time the screen comes back to the foreground, not only
        // on first creation.
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This is the only id routed here, and it opens the recommendation list screen.
            case R.id.recommand_list:
                startActivity(new Intent(context, MainMeRecommandListActivity.class));
                break;
        }

    }

    final void loadData() {
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        // Only the accid is set, and the server works out the QR code from that account id alone.
        params.setAccid(sysAccount.getAccid());

        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/qrcode/recommand", params.build().toByteArray(), baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (rsp.getStatus()) {
            case 200:
                // The request URL tells this response apart from any other reply that reaches the
                // shared handler.
                if (url.equals("https://app1.shop.example/app/qrcode/recommand")) {
                    GYBean.ReturnList returnList = GYBean.ReturnList.parseFrom(rsp.getData());
                    String path =null;
                    // An empty list leaves path null, so the image loader receives whatever
                    // mergeImageUrl makes of null.
                    if(returnList.getImagePathsCount()>0) {
                        path = returnList.getImagePaths(0);
                    }
                    ImageView qrCode = ViewUtils.findViewById(this, R.id.qr_code);
                    ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(path), qrCode, AppUtils.options);
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.qr_code:
                try {
                    // The file goes in the external storage root, named by AppUtils.generalDbId().
                    File f = new File(Environment.getExternalStorageDirectory(), AppUtils.generalDbId());
                    AppUtils.saveBitmap((ImageView)v, f);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                    // A multiple-send action is used even though the list below carries one image
                    // URI.
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    imageUris.add(Uri.fromFile(f));//添加图片
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Returning false reports the long press as unconsumed.
        return false;
    }
}
