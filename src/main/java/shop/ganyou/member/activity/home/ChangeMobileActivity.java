/*
 * Runs a two-step mobile-number change for the logged-in user. Step 0 sends an SMS code to the
 * current number and verifies it; step 1 sends a code to the new number and submits the new number
 * with that code. The server's answer to each request arrives in httpSuccess, which picks the
 * follow-up action by request URL. The shared runnable and the static time field drive a
 * one-second countdown that keeps the active step's "get code" button disabled until it expires.
 */
package shop.ganyou.member.activity.home;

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

public class ChangeMobileActivity extends BaseActivity {
    /**
     * Seconds left on the resend countdown; being static, it outlives the activity instance, so a
     * recreated screen resumes the countdown in onCreate.
     */
    static int time;
    /**
     * Current step, where 0 is verifying the old number and 1 is entering the new one; it picks
     * which countdown views the runnable updates.
     */
    int step = 0;
    /**
     * One request builder reused by every code request; each use clears it first so a code or
     * account type set for one request is not sent with the next.
     */
    GYBean.SmsBean.Builder params = GYBean.SmsBean.newBuilder();
    /**
     * Counts down once per second by reposting itself. Starting from 60, the first run shows
     * "59s", and the 60th run brings time to 0, hides the timer and re-enables the button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time > 0) {
                // Reposting only while time is still positive ends the chain by itself once the
                // count runs out.
                baseHttpHandler.postDelayed(this, 1000);
                if (step == 0) {
                    ViewUtils.setContent(baseActivity, R.id.wait_time, time + "s");
                    findViewById(R.id.wait_time).setVisibility(View.VISIBLE);
                    findViewById(R.id.get_code).setEnabled(false);
                } else {
                    ViewUtils.setContent(baseActivity, R.id.wait_time_new, time + "s");
                    findViewById(R.id.wait_time_new).setVisibility(View.VISIBLE);
                    findViewById(R.id.get_code_new).setEnabled(false);
                }
            } else {
                if (step == 0) {
                    findViewById(R.id.wait_time).setVisibility(View.GONE);
                    findViewById(R.id.get_code).setEnabled(true);
                } else {
                    findViewById(R.id.wait_time_new).setVisibility(View.GONE);
                    findViewById(R.id.get_code_new).setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.next_step).setOnClickListener(this);
        findViewById(R.id.get_code_new).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        // Restarts the countdown display if a previous instance left seconds on the static timer.
        if (time > 0) {
            baseHttpHandler.post(runnable);
        }
        ViewUtils.setContent(this, R.id.sourse_mobile_no, DBUtils.getLoginedUser().getMobile());
    }

    /**
     * Resets the countdown and shows the panel for the current step. With time at 0 the posted
     * runnable drops it to -1 and takes the expiry branch, re-enabling the get-code button of the
     * step now active.
     */
    final void initStep(){
        time = 0;
        baseHttpHandler.post(runnable);
        if(step== 0){
            findViewById(R.id.step_fst).setVisibility(View.VISIBLE);
            findViewById(R.id.step_sec).setVisibility(View.GONE);
        }else{
            findViewById(R.id.step_fst).setVisibility(View.GONE);
            findViewById(R.id.step_sec).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting countdown so it no longer touches this activity's views after
        // destruction.
        baseHttpHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String newCode = ViewUtils.getContent(this, R.id.new_mobile_no_code);
                // Each required field is checked in turn; an empty one shows that field's hint as
                // the message and aborts the request.
                if (StringUtils.isNull(newCode)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.new_mobile_no_code));
                    return;
                }
                GYBean.SysAccount.Builder accountParams = GYBean.SysAccount.newBuilder();
                accountParams.setAccid(DBUtils.getLoginedUser().getAccid());
                String mobile = ViewUtils.getContent(this, R.id.new_mobile_no);
                if (StringUtils.isNull(mobile)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.new_mobile_no));
                    return;
                }
                accountParams.setMobile(mobile);
                accountParams.setCode(newCode);
                BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/account/updatemobile",
                        accountParams.build().toByteArray(), baseHttpHandler);
                return;
            case R.id.previous:
                if(step==1){
                    step = 0;
                    initStep();
                    return;
                }
                finish();
                return;
            case R.id.get_code:
                // Code request for the current number uses account type 1 and the mobile stored
                // for the logged-in user, not anything typed on screen.
                params.clear();
                params.setMobile(DBUtils.getLoginedUser().getMobile());
                params.setAcctype(1);
                BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/account/verificationcode",
                        params.build().toByteArray(), baseHttpHandler,0);
                return;
            case R.id.next_step:
                String code = ViewUtils.getContent(this, R.id.sourse_mobile_code);
                if (StringUtils.isNull(code)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.sourse_mobile_code));
                    return;
                }
                params.clear();
                params.setCode(code);
                params.setMobile(DBUtils.getLoginedUser().getMobile());
                BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/account/verificacode",
                        params.build().toByteArray(), baseHttpHandler);
                return;
            case R.id.get_code_new:
                String newMobile = ViewUtils.getContent(this, R.id.new_mobile_no);
                if (StringUtils.isNull(newMobile)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.new_mobile_no));
                    return;
                }
                params.clear();
                params.setMobile(newMobile);
                params.setAcctype(1);
                BaseHttpConnectPool.getInstance().addRequest("https://app1.member.example/app/account/smsverificacode",
                        params.build().toByteArray(), baseHttpHandler);
                return;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        switch (rsp.getStatus()) {
            case 200:
                if (url.equals("https://app1.member.example/app/account/verificationcode")) {
                    AppUtils.showMessage(context, "验证码发送成功");
                    time = 60;
                    // Removing pending callbacks before posting keeps a single countdown chain; a
                    // second chain would subtract two seconds per tick.
                    baseHttpHandler.removeCallbacks(runnable);
                    baseHttpHandler.post(runnable);
                } else if (url.equals("https://app1.member.example/app/account/updatemobile")) {
                    AppUtils.showMessage(context, "更新手机号码成功");
                    finish();
                }else if(url.equals("https://app1.member.example/app/account/verificacode")){
                    // A verified old-number code moves the screen to step 1.
                    step = 1;
                    initStep();
                }else if(url.equals("https://app1.member.example/app/account/smsverificacode")){
                    AppUtils.showMessage(context, "验证码发送成功");
                    time = 60;
                    baseHttpHandler.removeCallbacks(runnable);
                    baseHttpHandler.post(runnable);
                }
                break;
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
