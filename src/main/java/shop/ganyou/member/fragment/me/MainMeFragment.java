/*
 * Shows the signed-in member's profile page. Each time the fragment resumes while visible, it
 * posts a load-user-info request. The reply comes back through httpSuccess, is parsed into
 * sysAccount, and initData copies it into the views. onViewCreated wires the page's tappable rows
 * to onClick, which opens the matching detail screen or the verification dialog. The dialog's
 * callback and finishValidata both re-enter onResume, so a finished verification leads to a fresh
 * load and redraw.
 */
package shop.ganyou.member.fragment.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.UserValidateDialog;
import shop.ganyou.dialog.callback.UserValidateCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.home.SettingActivity;
import shop.ganyou.member.activity.me.MainMeCollectionsListActivity;
import shop.ganyou.member.activity.me.MainMeConsumerListActivity;
import shop.ganyou.member.activity.me.MainMeExchangeListActivity;
import shop.ganyou.member.activity.me.MainMeFeedBackActivity;
import shop.ganyou.member.activity.me.MainMeGiveGetListActivity;
import shop.ganyou.member.activity.me.MainMeGlodActivity;
import shop.ganyou.member.activity.me.MainMeRechargeListActivity;
import shop.ganyou.member.activity.me.MainMeRecommandListActivity;
import shop.ganyou.member.activity.me.MainMeSilverActivity;
import shop.ganyou.member.activity.me.MainMeUserHelperActivity;
import shop.ganyou.member.activity.me.MainMeUserInfoActivity;
import shop.ganyou.member.activity.me.MainMeWithdrawListActivity;
import shop.ganyou.member.fragment.BaseFragment;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeFragment extends BaseFragment {

    public static final String TAG = MainMeFragment.class.getName();

    /**
     * Returns a new fragment with an empty arguments bundle; nothing is passed in, because
     * everything shown is fetched in loadData.
     */
    public static MainMeFragment newInstance() {
        Bundle args = new Bundle();
        MainMeFragment fragment = new MainMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Latest account reply from the server; it stays null until the first successful load, so
     * initData does nothing before then.
     */
    GYBean.SysAccount sysAccount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_me, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All these views share this fragment as their click listener, and onClick tells them
        // apart by view id.
        findViewById(R.id.main_me_setting).setOnClickListener(this);
        findViewById(R.id.main_me_message).setOnClickListener(this);
        findViewById(R.id.main_me_user_info).setOnClickListener(this);
        findViewById(R.id.main_me_glod).setOnClickListener(this);
        findViewById(R.id.main_me_silver).setOnClickListener(this);
        findViewById(R.id.main_me_consumer_list).setOnClickListener(this);
        findViewById(R.id.main_me_recommand_list).setOnClickListener(this);
        findViewById(R.id.main_me_recharge_list).setOnClickListener(this);
        findViewById(R.id.main_me_withdraw_list).setOnClickListener(this);
        findViewById(R.id.main_me_exchange_list).setOnClickListener(this);
        findViewById(R.id.main_me_give_get_list).setOnClickListener(this);
        findViewById(R.id.main_me_collections_list).setOnClickListener(this);
        findViewById(R.id.main_me_feed_back).setOnClickListener(this);
        findViewById(R.id.main_me_user_helper).setOnClickListener(this);
        findViewById(R.id.validate_user).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume refreshes balances and status after returning from a detail
        // screen or the verification dialog; when isShow() is false, no request is sent and the
        // views keep their last values.
        if (isShow()) {
            loadData();
        }

    }

    /**
     * Needs a logged-in user. The reply reaches httpSuccess through baseHttpHandler and is matched
     * there by this same URL.
     */
    final void loadData() {
        final GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        params.setAccid(DBUtils.getLoginedUser().getAccid());
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_USER_INFO_URL, params.build().toByteArray(), baseHttpHandler);
    }

    final void initData() {
        // Runs only after httpSuccess has stored a parsed account; the account name, member photo,
        // ID, expiry and both balances are written whatever the member's status is.
        if (sysAccount != null) {
            GYBean.SysMember sysMember = sysAccount.getMember();
            ViewUtils.setContent(view, R.id.main_home_user_name, sysAccount.getName());

            ImageView imageView = (ImageView) findViewById(R.id.me_user_logo);
            // The member's photo path is turned into a full URL by AppUtils.mergeImageUrl and
            // loaded asynchronously with the user avatar display options.
            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysMember.getPhoto()), imageView, AppUtils.options_usr);
            ViewUtils.setContent(view, R.id.me_user_name, sysMember.getName());
            ViewUtils.setContent(view, R.id.me_user_id, "ID:" + sysMember.getAccid());
            ViewUtils.setContent(view, R.id.me_user_use_time, sysMember.getValidto());

            // Both balances are converted with String.valueOf before they are set as text.
            ViewUtils.setContent(view, R.id.me_glod_count, String.valueOf(sysAccount.getGoldleft()));
            ViewUtils.setContent(view, R.id.me_silver_count, String.valueOf(sysAccount.getSilverleft()));
            ViewUtils.setContent(view, R.id.user_mobile, sysAccount.getMobile());
            // The mobile number is filled in but hidden by default; only the status 1 branch below
            // makes it visible again, so it appears just for fully verified members.
            findViewById(R.id.user_mobile).setVisibility(View.GONE);

            // Member status: 0 unverified, 1 verified, 2 provisionally verified
            switch (sysMember.getStatus()) {
                // Status 0 keeps the verify entry visible and leaves the status label not
                // activated; statuses 1 and 2 hide the entry and activate the label, so the label
                // can be styled by its activated state. Any other status value leaves these views
                // as they were.
                case 0:
                    ViewUtils.setContent(view, R.id.validate_status, "未认证");
                    findViewById(R.id.validate_user_rt).setVisibility(View.VISIBLE);
                    findViewById(R.id.validate_status).setActivated(false);
                    break;
                case 1:
                    ViewUtils.setContent(view, R.id.validate_status, "已认证");
                    findViewById(R.id.validate_user_rt).setVisibility(View.GONE);
                    findViewById(R.id.validate_status).setActivated(true);
                    findViewById(R.id.user_mobile).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ViewUtils.setContent(view, R.id.validate_status, "非正式认证");
                    findViewById(R.id.validate_user_rt).setVisibility(View.GONE);
                    findViewById(R.id.validate_status).setActivated(true);
                    break;
            }
        }
    }

    /**
     * Created on the first tap of the verify button and reused on later taps; finishValidata
     * closes it.
     */
    UserValidateDialog userValidateDialog;

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();

        // Every reply is wrapped in BaseRsp, whose data bytes hold the payload for the requested
        // URL; a parse failure propagates out through the throws clause.
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Only status 200 is acted on here; replies with any other status are left alone by this
        // method.
        switch (rsp.getStatus()) {
            case 200:
                // The URL check makes sure only the reply to loadData's request is parsed as a
                // SysAccount and drawn.
                if (url.equals(IUrlConstant.LOAD_USER_INFO_URL)) {
                    sysAccount = GYBean.SysAccount.parseFrom(rsp.getData());
                    initData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.main_me_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.main_me_user_info:
                // 用户信息
                startActivity(new Intent(context, MainMeUserInfoActivity.class));
                break;
            case R.id.validate_user:
                // 认证用户
                if (userValidateDialog == null) {
                    // The callback re-runs onResume, so a completed verification triggers a reload
                    // and the status views update.
                    userValidateDialog = new UserValidateDialog(context, new UserValidateCallBack() {
                        @Override
                        public void userValidateCallBack(Dialog dialog) {
                            onResume();
                        }
                    });
                }
                // The dialog is shown through AppUtils on every tap, whether it was just built or
                // reused.
                AppUtils.showDialog(userValidateDialog);
                break;
            case R.id.main_me_glod:
                // 我的金币
                startActivity(new Intent(context, MainMeGlodActivity.class));
                break;
            case R.id.main_me_silver:
                // 分享积分
                startActivity(new Intent(context, MainMeSilverActivity.class));
                break;
            case R.id.main_me_consumer_list:
                // 消费积分
                startActivity(new Intent(context, MainMeConsumerListActivity.class));
                break;
            case R.id.main_me_recommand_list:
                // 推荐奖
                startActivity(new Intent(context, MainMeRecommandListActivity.class));
                break;
            case R.id.main_me_recharge_list:
                //  充值记录
                startActivity(new Intent(context, MainMeRechargeListActivity.class));
                break;
            case R.id.main_me_withdraw_list:
                //  提现记录
                startActivity(new Intent(context, MainMeWithdrawListActivity.class));
                break;
            case R.id.main_me_exchange_list:
                //  兑换记录
                startActivity(new Intent(context, MainMeExchangeListActivity.class));
                break;
            case R.id.main_me_give_get_list:
                //  转赠明细
                startActivity(new Intent(context, MainMeGiveGetListActivity.class));
                break;
            case R.id.main_me_collections_list:
                //  我的收藏
                startActivity(new Intent(context, MainMeCollectionsListActivity.class));
                break;
            case R.id.main_me_feed_back:
                //  我要反馈
                startActivity(new Intent(context, MainMeFeedBackActivity.class));
                break;
            case R.id.main_me_user_helper:
                //  操作指南
                startActivity(new Intent(context, MainMeUserHelperActivity.class));
                break;
        }
    }

    /**
     * Closes the verification dialog and reloads the account the same way a resume does, so the
     * new status is drawn once the reply arrives.
     */
    public void finishValidata() {
        AppUtils.closeDialog(userValidateDialog);
        onResume();
    }
}
