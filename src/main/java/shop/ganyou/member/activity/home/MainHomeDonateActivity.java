/*
 * Lets the logged-in user give gold or silver beans to another account, with an SMS code and a
 * payment password required. Each resume fetches the user's own account with tag 0 to show the
 * balance for the type picked in the spinner. Submit checks the input and looks up the recipient
 * with tag 1; that reply fills and shows the password dialog, and the dialog's confirm button
 * sends the donation. httpSuccess routes replies by request URL and tag, and a successful donation
 * closes the screen. A countdown runnable on the shared handler keeps the code button disabled,
 * and its static counter carries over into a new instance of this screen.
 */
package shop.ganyou.member.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.PayGlodInputPassDialog;
import shop.ganyou.dialog.callback.InputPassCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.me.MainMeGiveGetListActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class MainHomeDonateActivity extends BaseActivity implements InputPassCallBack{
    /**
     * Spinner whose position becomes type; the adapter's add order fixes which position means gold
     * and which means silver.
     */
    Spinner donateType;
    ArrayAdapter<String> donateTypeAdapter;
    /**
     * The user's own account from the latest tag-0 reply; it is null until that reply arrives, and
     * submit does nothing while it is null.
     */
    GYBean.SysAccount sysAccount;
    /**
     * Recipient account from the tag-1 reply; inputPassCallBack reads its id, name and toaccid.
     */
    GYBean.SysAccount donateAccount;
    /**
     * Parsed quantity, kept from submit until the password callback builds the donation.
     */
    double count;
    /**
     * Spinner position: 0 is gold beans and 1 is silver beans; the server receives type + 1.
     */
    int type = 0;
    /**
     * SMS code read at submit and sent with the donation.
     */
    String code;

    /**
     * Created lazily on the first submit that passes every check, then reused.
     */
    PayGlodInputPassDialog payGlodInputPassDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_donate);
        donateType = (Spinner) ViewUtils.findViewById(this, R.id.donate_type);
        donateTypeAdapter = new ArrayAdapter<>(context, R.layout.item_spinner_inner);
        donateTypeAdapter.setDropDownViewResource(R.layout.item_spinner);
        // Gold beans are added first and silver second, so position 0 is gold and position 1 is
        // silver; every switch on type depends on this order.
        donateTypeAdapter.add("金豆");
        donateTypeAdapter.add("银豆");
        donateType.setAdapter(donateTypeAdapter);

        donateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // type is stored even before the account has loaded, so the balance reply shows
                // the label for the current choice.
                type = position;
                // Before the first account reply there is no balance to show; httpSuccess writes
                // the labels when the reply arrives.
                if(sysAccount != null){
                    switch (position){
                        case 0:
                            ViewUtils.setContent(baseActivity, R.id.leave_glod, "剩余金豆数量：");
                            ViewUtils.setContent(baseActivity, R.id.leave_glod_count, sysAccount.getGoldleft() + "粒");
                            break;
                        case 1:
                            ViewUtils.setContent(baseActivity, R.id.leave_glod, "剩余银豆数量：");
                            ViewUtils.setContent(baseActivity, R.id.leave_glod_count, sysAccount.getSilverleft() + "粒");
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.donate_list).setOnClickListener(this);
        findViewById(R.id.donate_code_btn).setOnClickListener(this);
        // time is static, so a countdown left running by a destroyed instance resumes here; if it
        // stood at 42, the first run shows 41 and the ticks go on.
        if(time > 0){
            baseHttpHandler.post(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with tag 0, so the balance is refreshed after coming back from the
        // record list.
        loadData(DBUtils.getLoginedUser().getAccid(), 0);
    }

    /**
     * 加载数据
     */
    final void loadData(String id, int which) {
        // Both lookups use this one request; which is passed through as the tag and comes back as
        // getWhich(): 0 is the user's own account and 1 is the recipient.
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        params.setAccid(id);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/findaccinfo", params.build().toByteArray(), baseHttpHandler, which);
    }
    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Any status other than 200 or 400 is ignored.
        switch (rsp.getStatus()) {
            case 200:
                if(url.equals("https://app1.shop.example/app/account/findaccinfo")){
                    if(message.getWhich() == 0){
                        sysAccount = GYBean.SysAccount.parseFrom(rsp.getData());
                        // The label follows the current type; for example, type 1 with silverleft
                        // 30 shows the silver label and "30粒".
                        ViewUtils.setContent(baseActivity, R.id.leave_glod, type == 0 ? "剩余金豆数量：" : "剩余银豆数量：");
                        ViewUtils.setContent(baseActivity, R.id.leave_glod_count, (type == 0 ? sysAccount.getGoldleft() : sysAccount.getSilverleft()) + "粒");
                    }else{
                        // Only onClick sends tag 1, and it creates payGlodInputPassDialog first,
                        // so the dialog exists here.
                        donateAccount = GYBean.SysAccount.parseFrom(rsp.getData());
                        if(type == 0){
                            // The dialog text names the recipient and their ID and carries the
                            // amount to confirm.
                            payGlodInputPassDialog.donate("转赠金豆给" + donateAccount.getMember().getName() + "【ID:" + donateAccount.getAccid() + "】",  count);
                        }else{
                            payGlodInputPassDialog.donate("转赠银豆给" + donateAccount.getMember().getName() + "【ID:" + donateAccount.getAccid() + "】", count);
                        }
                        AppUtils.showDialog(payGlodInputPassDialog);
                    }
                }else if(url.equals("https://app1.shop.example/app/pay/donation")){
                    AppUtils.showMessage(context, "转赠成功");
                    finish();
                }else if(url.equals("https://app1.shop.example/app/account/verificationcode")){
                    AppUtils.showMessage(context, "验证码发送成功");
                    // A successful send starts the countdown at 60; the runnable is posted at
                    // once, so the button first shows 59.
                    time = 60;
                    baseHttpHandler.post(runnable);
                }
                break;
            case 400:
                // A failed tag-0 lookup of the user's own account shows nothing; only a failed
                // recipient lookup or a failed donation shows the server message.
                if(url.equals("https://app1.shop.example/app/account/findaccinfo")){
                    if(message.getWhich() == 1){
                        AppUtils.showMessage(context, rsp.getMsg());
                    }
                }else if(url.equals("https://app1.shop.example/app/pay/donation")){
                    AppUtils.showMessage(context, rsp.getMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                // Taps are ignored until the user's own account has loaded, because the balance
                // check below needs it.
                if(sysAccount == null){
                    return;
                }
                // The code is read first but checked after ID and quantity, so prompts appear in
                // the order ID, quantity, code.
                code = ViewUtils.getContent(this, R.id.donate_code);
                String donateId =  ViewUtils.getContent(this, R.id.donate_id);
                if(StringUtils.isNull(donateId)){
                    AppUtils.showMessage(context, "请输入转赠人ID");
                    return;
                }
                String quantity =  ViewUtils.getContent(this, R.id.donate_quantity);
                if(StringUtils.isNull(quantity)){
                    AppUtils.showMessage(context, "请输入转赠数量");
                    return;
                }
                if(StringUtils.isNull(code)){
                    AppUtils.showMessage(context, "手机验证码不能为空");
                    return;
                }

                try {
                    // Text that does not parse gets the same prompt as an empty quantity.
                    count = Double.parseDouble(quantity);
                } catch (NumberFormatException e) {
                    AppUtils.showMessage(context, "请输入转赠数量");
                    return;
                }
                // Only the balance for the chosen type is checked; for example, with a gold
                // balance of 50, a quantity of 60 is refused and 50 passes.
                switch (type){
                    case 0:
                        if(count > sysAccount.getGoldleft()){
                            AppUtils.showMessage(context, "金豆余额不足");
                            return;
                        }
                        break;
                    case 1:
                        if(count > sysAccount.getSilverleft()){
                            AppUtils.showMessage(context, "银豆余额不足");
                            return;
                        }
                        break;
                }

                if (payGlodInputPassDialog == null) {
                    payGlodInputPassDialog = new PayGlodInputPassDialog(context, this);
                }
                // Nothing is sent to the donation endpoint yet; the recipient lookup reply opens
                // the password dialog.
                loadData(donateId, 1);

                break;
            case R.id.donate_list:
                startActivity(new Intent(context, MainMeGiveGetListActivity.class));
                break;
            case R.id.donate_code_btn:
                sendCode();
                break;
        }
    }

    @Override
    public void inputPassCallBack(Dialog dialog, int button, String pass) {
        // Only button 2 submits; other buttons leave the transfer unsent.
        if(button == 2){
            GYBean.BusDonation.Builder params = GYBean.BusDonation.newBuilder();
            // Maps spinner position to the server type: gold is 1 and silver is 2.
            params.setType(type + 1);
            params.setGiveaccid(sysAccount.getAccid());
            params.setGivename(sysAccount.getMember().getName());
            params.setRecaccid(donateAccount.getAccid());
            params.setRecname(donateAccount.getMember().getName());
            params.setNum(count);
            params.setTogiveaccid(sysAccount.getToaccid());
            params.setTorecaccid(donateAccount.getToaccid());
            // The password is sent as the AppUtils.MD5 hash of the typed text.
            params.setPaypw(AppUtils.MD5(pass));
            params.setMobile(sysAccount.getMobile());
            params.setCode(code);
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/pay/donation", params.build().toByteArray(), baseHttpHandler);
        }
    }


    /**
     * Static: holds the code button's own background, captured on the first disabled tick and put
     * back when the countdown ends.
     */
    static Drawable drawable = null;
    /**
     * Static countdown seconds, shared by every instance of this screen.
     */
    static int time;
    /**
     * Each run lowers time by one; while time is still positive it reposts itself one second
     * later, shows the seconds left, and disables and greys the button; at zero it shows the retry
     * text, restores the background and enables the button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if(time > 0){
                baseHttpHandler.postDelayed(this, 1000);
                ViewUtils.setContent(baseActivity, R.id.donate_code_btn, time + "s后重发");
                if(drawable == null){
                    // The background is captured only once, before the grey colour is applied, so
                    // the restore puts back the original and not the grey.
                    drawable = findViewById(R.id.donate_code_btn).getBackground();
                }
                findViewById(R.id.donate_code_btn).setEnabled(false);
                findViewById(R.id.donate_code_btn).setBackgroundColor(getResources().getColor(R.color.color_disabled));
            }else{
                ViewUtils.setContent(baseActivity, R.id.donate_code_btn, "重新获取");
                findViewById(R.id.donate_code_btn).setBackground(drawable);
                findViewById(R.id.donate_code_btn).setEnabled(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the runnable stops touching this screen; time keeps its value for
        // the next instance, and drawable is cleared so the next instance captures its own
        // button's background.
        baseHttpHandler.removeCallbacks(runnable);
        drawable = null;
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void sendCode() {
        GYBean.SmsBean.Builder params = GYBean.SmsBean.newBuilder();
        // The code goes to the mobile number on the user's own account, with account type 1.
        params.setMobile(sysAccount.getMobile());
        params.setAcctype(1);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/verificationcode", params.build().toByteArray(), baseHttpHandler);
    }
}
