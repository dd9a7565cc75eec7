/*
 * Lets the logged-in member withdraw gold beans to a bank card and shows the cash amount for the
 * typed quantity. Taps are routed through onClick. The shared CalculatorView feeds the quantity
 * back through calculatorCallBack. A bank card comes back from ChooseBankCardActivity in
 * onActivityResult. Submit checks the inputs and opens the password dialog, whose callback sends
 * the withdrawal. httpSuccess tells the SMS-code reply from the withdrawal reply by request URL;
 * an SMS success starts a 60-second countdown that is kept in static fields.
 */
package shop.ganyou.member.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.PayGlodInputPassDialog;
import shop.ganyou.dialog.callback.InputPassCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.me.MainMeWithdrawListActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.CalculatorView;
import shop.ganyou.view.callback.CalculatorCallBack;

/**
 * 金豆提现到银行卡
 */
public class ExchangeGlodActivity extends BaseActivity implements InputPassCallBack, CalculatorCallBack {

    /**
     * Read from the local database in onCreate; submit and the request builders dereference it
     * without a null check.
     */
    GYBean.SysAccount sysAccount;
    /**
     * Stays null until a card is returned from ChooseBankCardActivity, and submit is refused while
     * it is null.
     */
    GYBean.SysBank sysBank;
    /**
     * Created lazily on the first valid submit and reused on later submits.
     */
    PayGlodInputPassDialog payGlodInputPassDialog;
    CalculatorView calculatorView;

    /**
     * Captured from the code field at submit time; the withdrawal request sends this captured
     * value, not the field's later content.
     */
    String code;//验证码

    /**
     * Set only when the calculator is bound to the quantity field.
     */
    int glod;//申请的金豆数量
    /**
     * Zero whenever the quantity is not a positive multiple of 100; submit uses zero to reject the
     * quantity.
     */
    double amount;//获取提现金额

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sysAccount = DBUtils.getLoginedUser();
        setContentView(R.layout.activity_exchange_glod);
        findViewById(R.id.exchange_list).setOnClickListener(this);
        findViewById(R.id.choose_bank_card).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.exchange_code_btn).setOnClickListener(this);
        findViewById(R.id.exchange_quantity).setOnClickListener(this);
        findViewById(R.id.exchange_code).setOnClickListener(this);
        // The calculator starts bound to the quantity field; taps on the code field rebind it
        // there.
        EditText editText = (EditText) ViewUtils.findViewById(this, R.id.exchange_quantity);
        calculatorView = (CalculatorView) ViewUtils.findViewById(this, R.id.calculatorView);
        calculatorView.bindView(editText);
        calculatorView.setCallBack(this);
        initData();
        initBank();
        // time is static, so a countdown still running when an earlier instance was destroyed
        // resumes here instead of re-enabling the button early.
        if (time > 0) baseHttpHandler.post(runnable);
    }

    final void initData() {
        if (sysAccount != null) {
            ViewUtils.setContent(this, R.id.glod_count, sysAccount.getGoldleft() + "粒");
        }
    }

    final void initGetAmount() {
        // Only positive multiples of 100 convert, at 0.8 yuan per bean: 300 gives 240.0元, while
        // 150 or 50 gives 0元.
        if (glod >= 100 && glod % 100 == 0) {
            amount = glod * 0.8;
            ViewUtils.setContent(this, R.id.get_amount, amount + "元");
        } else {
            amount = 0;
            ViewUtils.setContent(this, R.id.get_amount, "0元");
        }
    }

    /**
     * Seconds left before another code may be requested; static so it outlives the activity.
     */
    static int time;
    /**
     * Original button background, captured on the first countdown tick so it can be restored when
     * the countdown ends.
     */
    static Drawable drawable = null;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing, so the immediate first run after time = 60 already shows
            // 59s.
            time--;
            if (time > 0) {
                // Reschedules itself every second until time reaches zero.
                baseHttpHandler.postDelayed(this, 1000);
                ViewUtils.setContent(baseActivity, R.id.exchange_code_btn, time + "s后重发");
                if (drawable == null)
                    drawable = findViewById(R.id.exchange_code_btn).getBackground();
                findViewById(R.id.exchange_code_btn).setEnabled(false);
                findViewById(R.id.exchange_code_btn).setBackgroundColor(getResources().getColor(R.color.color_disabled));
            } else {
                ViewUtils.setContent(baseActivity, R.id.exchange_code_btn, "重新获取");
                findViewById(R.id.exchange_code_btn).setBackground(drawable);
                findViewById(R.id.exchange_code_btn).setEnabled(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        baseHttpHandler.removeCallbacks(runnable);
        // Cleared so the next instance captures its own button's background; time is left as is on
        // purpose so onCreate can resume the countdown.
        drawable = null;
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // acctype 1 is sent with the account's own mobile number; the reply arrives in
        // httpSuccess.
        GYBean.SmsBean.Builder params = GYBean.SmsBean.newBuilder();
        params.setMobile(sysAccount.getMobile());
        params.setAcctype(1);
        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/verificationcode",
                params.build().toByteArray(),
                baseHttpHandler);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                code = ViewUtils.getContent(this, R.id.exchange_code);
                // Checks run in this order, and the first failure shows its message and stops the
                // submit.
                if (glod > sysAccount.getGoldleft()) {
                    AppUtils.showMessage(context, "余额不足");
                    break;
                }
                if (sysBank == null) {
                    AppUtils.showMessage(context, "请选择提现银行卡");
                    break;
                }
                // A zero amount covers both an empty quantity and one that is not a multiple of
                // 100.
                if (amount <= 0) {
                    AppUtils.showMessage(context, "提现金豆数额必须为100的整数倍");
                    break;
                }
                if (StringUtils.isNull(code)) {
                    AppUtils.showMessage(context, "手机验证码不能为空");
                    break;
                }
                if (payGlodInputPassDialog == null)
                    payGlodInputPassDialog = new PayGlodInputPassDialog(context, this);
                // Passes the bean count and cash amount for the dialog to show; the dialog then
                // reports through inputPassCallBack.
                payGlodInputPassDialog.glodToCashier(glod, amount);
                AppUtils.showDialog(payGlodInputPassDialog);
                break;
            case R.id.exchange_list:
                startActivity(new Intent(context, MainMeWithdrawListActivity.class));
                break;
            case R.id.choose_bank_card:
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(new Intent(context, ChooseBankCardActivity.class), 1);
                break;
            case R.id.exchange_quantity: {
                EditText edit = (EditText) ViewUtils.findViewById(this, R.id.exchange_quantity);
                // Rebinding makes the shared calculator type into the quantity field again after
                // it was used for the code.
                calculatorView.bindView(edit);
                calculatorView.show();
            }
            break;
            case R.id.exchange_code: {
                EditText edit = (EditText) ViewUtils.findViewById(this, R.id.exchange_code);
                calculatorView.bindView(edit);
                calculatorView.show();
            }
            break;
            case R.id.exchange_code_btn:
                sendCode();
                break;
            default:
                break;
        }
    }

    final void initBank() {
        if (sysBank == null) {
            findViewById(R.id.has_bank).setVisibility(View.GONE);
            findViewById(R.id.has_not_bank).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.has_bank).setVisibility(View.VISIBLE);
            findViewById(R.id.has_not_bank).setVisibility(View.GONE);
            ImageView logo = (ImageView) ViewUtils.findViewById(this, R.id.bank_logo);
            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysBank.getLogo()), logo, AppUtils.options);
            ViewUtils.setContent(this, R.id.bank_name, sysBank.getBank());
            ViewUtils.setContent(this, R.id.bank_id, sysBank.getCardno());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // A missing intent or bad bytes throws here and is only logged, so the
                        // previous sysBank and its display stay unchanged.
                        sysBank = GYBean.SysBank.parseFrom(data.getByteArrayExtra(IConstant.BUNDLE_PARAMS));
                        initBank();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void inputPassCallBack(Dialog dialog, int type, String pass) {
        // Only type 1 from the password dialog triggers a withdrawal; other types are ignored.
        if (type == 1) {
            GYBean.BusWcash.Builder params = GYBean.BusWcash.newBuilder();
            params.setAccid(sysAccount.getAccid());
            params.setSaccid(sysAccount.getToaccid());
            params.setName(sysAccount.getMember().getName());
            params.setBname(sysBank.getName());
            params.setBank(sysBank.getBank());
            params.setCardno(sysBank.getCardno());
            params.setNum(glod);
            // The counter fee is fixed at 5 and tax at 0 here, not derived from the amount.
            params.setCounterfee(5);
            params.setTax(0);
            // The pay password is sent as its MD5 digest, never in plain text.
            params.setPaypw(AppUtils.MD5(pass));
            params.setMobile(sysAccount.getMobile());
            params.setCode(code);//验证码
            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/pay/withdrawcash",
                    params.build().toByteArray(),
                    baseHttpHandler);
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp result = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Statuses other than 200 and 400 are ignored without any message.
        switch (result.getStatus()) {
            case 200:
                if (url.equals("https://app1.shop.example/app/pay/withdrawcash")) {
                    AppUtils.showMessage(context, "提现申请成功");
                    this.finish();
                } else if (url.equals("https://app1.shop.example/app/account/verificationcode")) {
                    AppUtils.showMessage(context, "验证码发送成功");
                    // Starting the countdown only after the server confirms lets a failed send be
                    // retried at once.
                    time = 60;
                    baseHttpHandler.post(runnable);
                }
                break;
            case 400:
                AppUtils.showMessage(context, result.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    public void calculatorCallBack(CalculatorView view, String content) {
        // Ignores input typed into the code field; only the quantity field updates glod and the
        // shown amount.
        if (view.getBindView() != null && view.getBindView().getId() == R.id.exchange_quantity) {
            glod = view.getIntValue();
            initGetAmount();
        }
    }
}
