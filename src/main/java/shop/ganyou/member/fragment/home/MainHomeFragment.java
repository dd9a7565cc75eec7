/*
 * Shows the member's home dashboard: a banner of three local images, shortcut buttons to other
 * screens, and the logged-in account's name, photo, ID and gold and silver figures. loadData posts
 * the stored user's account ID, and the reply comes back through httpSuccess, which parses the
 * account into sysAccount, saves it locally and calls initData to fill the views. sysAccount is
 * the shared state that gates the screen: until a reply has set it, every button click is ignored
 * and initData does nothing. Banner playback follows the fragment's hidden state, and the banner
 * is destroyed with the fragment.
 */
package shop.ganyou.member.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.MsgActivity;
import shop.ganyou.member.activity.home.MainHomeDonateActivity;
import shop.ganyou.member.activity.home.MainHomeExchangeActivity;
import shop.ganyou.member.activity.home.MainHomePayActivity;
import shop.ganyou.member.activity.home.MainHomeRechargeActivity;
import shop.ganyou.member.activity.home.MainHomeRecommandActivity;
import shop.ganyou.member.activity.home.MainHomeScanActivity;
import shop.ganyou.member.activity.home.SettingActivity;
import shop.ganyou.member.fragment.BaseFragment;
import shop.ganyou.member.views.ImagePagerView;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Holds the last account fetched from the server; stays null until the first successful reply.
 */
public class MainHomeFragment extends BaseFragment {
    public static final String TAG = MainHomeFragment.class.getName();
    ImagePagerView imagePagerView;
    GYBean.SysAccount sysAccount;

    /**
     * Arguments are an empty bundle; nothing is read back from it in this class.
     */
    public static MainHomeFragment newInstance() {
        Bundle args = new Bundle();
        MainHomeFragment fragment = new MainHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is wired before the clicks and the first load, so onHiddenChanged and
        // onDestroy can rely on it once the view exists.
        imagePagerView=(ImagePagerView) findViewById(R.id.main_home_banner);
        imagePagerView.refreshData(new int[]{R.drawable.home_a, R.drawable.home_b, R.drawable.home_c});
        imagePagerView.setCanTouch(true);
        findViewById(R.id.main_home_setting).setOnClickListener(this);
        findViewById(R.id.main_home_message).setOnClickListener(this);
        findViewById(R.id.main_home_pay).setOnClickListener(this);
        findViewById(R.id.main_home_scan).setOnClickListener(this);
        findViewById(R.id.main_home_recommend).setOnClickListener(this);
        findViewById(R.id.main_home_recharge).setOnClickListener(this);
        findViewById(R.id.main_home_exchange).setOnClickListener(this);
        findViewById(R.id.main_home_donate).setOnClickListener(this);
        // Fetches the account on first display; onResume repeats the fetch later so balances stay
        // current.
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every shortcut is inert until an account reply has arrived, including the settings and
        // message buttons.
        if (sysAccount == null) return;
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.main_home_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.main_home_message:
                startActivity(new Intent(context, MsgActivity.class));
                break;
            case R.id.main_home_pay:
                startActivity(new Intent(context, MainHomePayActivity.class));
                break;
            case R.id.main_home_scan:
                // Asks for CAMERA at runtime with request code 1 when it is not yet granted;
                // MainActivity then starts the scan screen once it is granted.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},1);
                    // Returns without opening the scanner; a second tap after the permission is
                    // granted reaches the startActivity below.
                    return;
                }
                startActivity(new Intent(context, MainHomeScanActivity.class));

                break;
            case R.id.main_home_recommend:
                startActivity(new Intent(context, MainHomeRecommandActivity.class));
                break;
            case R.id.main_home_recharge:
                startActivity(new Intent(context, MainHomeRechargeActivity.class));
                break;
            case R.id.main_home_exchange:
                intent.setClass(context, MainHomeExchangeActivity.class);
                startActivity(intent);
                break;
            case R.id.main_home_donate:
                startActivity(new Intent(context, MainHomeDonateActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when isShow() reports true, so resuming while another tab is in front sends
        // no request.
        if(isShow()){
            loadData();
        }
    }

    /**
     * Fills the header views from sysAccount and its nested member. The name view is written
     * twice, and the member name written second is what stays shown.
     */
    final void initData(){
        if(sysAccount==null) return ;
        GYBean.SysMember sysMember=sysAccount.getMember();
        ViewUtils.setContent(view, R.id.main_home_user_name, sysAccount.getName());
        ImageView imageView=(ImageView)findViewById(R.id.main_home_user_logo);
        // The photo path goes through AppUtils.mergeImageUrl before loading, with the user image
        // options from AppUtils.
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysMember.getPhoto())
                ,imageView
                ,AppUtils.options_usr);
        ViewUtils.setContent(view, R.id.main_home_user_name, sysMember.getName());
        ViewUtils.setContent(view, R.id.main_home_user_id, "ID:"+sysMember.getAccid());
        // The first pair shows the account's remaining gold and silver; the next pair shows the
        // member's figures for today.
        ViewUtils.setContent(view, R.id.main_home_motivation_glod, String.valueOf(sysAccount.getGoldleft()));
        ViewUtils.setContent(view, R.id.main_home_motivation_silver, String.valueOf(sysAccount.getSilverleft()));
        ViewUtils.setContent(view, R.id.main_home_today_motivation_glod, String.valueOf(sysMember.getDaygold()));
        ViewUtils.setContent(view, R.id.main_home_today_motivation_silver, String.valueOf(sysMember.getDaysilver()));
        // Shows today's date from the device clock, for example 2024-05-09 as yyyy-MM-dd.
        ViewUtils.setContent(view, R.id.main_home_today,AppUtils.dateFormat(System.currentTimeMillis(),"yyyy-MM-dd"));
    }

    /**
     * Sends a SysAccount message with only the account ID set, taken from the user stored by
     * DBUtils; the reply is handled asynchronously in httpSuccess through baseHttpHandler.
     */
    final void loadData(){
        GYBean.SysAccount.Builder params=GYBean.SysAccount.newBuilder();
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/findaccinfo",params.build().toByteArray(),baseHttpHandler);
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        final String url=message.getRequestUrl();
        // Every reply is wrapped in BaseRsp; only status 200 for the account URL is acted on, and
        // other statuses are dropped silently.
        GYBean.BaseRsp rsp=GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()){
            case 200:
                if(url.equals("https://app1.shop.example/app/account/findaccinfo")){
                    sysAccount= GYBean.SysAccount.parseFrom(rsp.getData());
                    // Saves the fresh account bytes as the stored logged-in user, so the next
                    // loadData reads its ID from this copy.
                    DBUtils.saveLoginedUser(sysAccount.toByteArray());
                    initData();
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops the banner's automatic paging while another tab covers this fragment and resumes
        // it when shown again.
        if(hidden){
            imagePagerView.stop();
        }else {
            imagePagerView.play();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imagePagerView.destroy();
    }
}
