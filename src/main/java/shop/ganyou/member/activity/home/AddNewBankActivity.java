/*
 * Form for adding a bank card for the logged-in user. Typed card digits are copied live into a
 * display view. Tapping the card type opens ChooseBankCardTypeActivity with request code 1, and
 * onActivityResult parses the SysBankType it returns. Submit checks that the number and the type
 * are present, builds a SysBank message from the stored account and the chosen type, and posts it.
 * httpSuccess parses the BaseRsp reply: status 200 for this URL closes the screen, 400 shows the
 * server's message.
 */
package shop.ganyou.member.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.viewhelper.SimpleTextWatcher;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class AddNewBankActivity extends BaseActivity {
    GYBean.SysAccount sysAccount;
    /**
     * Null until a card type is chosen; submit will not send a request while it is null.
     */
    GYBean.SysBankType sysBankType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_bank);
        sysAccount = DBUtils.getLoginedUser();
        ViewUtils.setContent(this, R.id.user_name, "持卡人：" + sysAccount.getMember().getName());
        EditText editText = (EditText) ViewUtils.findViewById(this, R.id.bank_num_input);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // `baseActivity` comes from BaseActivity. Each edit copies the full current text
                // into the display view.
                ViewUtils.setContent(baseActivity, R.id.bank_num, s.toString());
            }
        });
        findViewById(R.id.bank_type).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.bank_type:
                intent.setClass(context, ChooseBankCardTypeActivity.class);
                // Request code 1 is the value onActivityResult matches to read the chosen type.
                startActivityForResult(intent, 1);
                break;
            case R.id.submit:
                String bankNum = ViewUtils.getContent(this, R.id.bank_num_input);
                // An empty number shows the input's own hint text as the error message.
                if(StringUtils.isNull(bankNum)){
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.bank_num_input));
                } else if(sysBankType == null){
                    AppUtils.showMessage(context, "请选择银行卡类型");
                } else {
                    // The user record is read again at submit time, and the local variable shadows
                    // the field read in onCreate.
                    GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
                    //accid（用户id）、name、cardno（卡号）、bank（银行名）、logo（银行logo）
                    GYBean.SysBank.Builder params = GYBean.SysBank.newBuilder();
                    params.setAccid(sysAccount.getAccid());
                    params.setName(sysAccount.getMember().getName());
                    params.setCardno(bankNum);
                    params.setBank(sysBankType.getName());
                    params.setLogo(sysBankType.getLogo());
                    // The serialized message is posted, and the reply arrives through
                    // baseHttpHandler in httpSuccess.
                    BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.ADD_NEW_BANK_CARD_URL, params.build().toByteArray(), baseHttpHandler);
                }

                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // Statuses other than 200 and 400 produce no message, and the screen stays open.
        switch (baseRsp.getStatus()){
            case 200:
                if(url.equals(IUrlConstant.ADD_NEW_BANK_CARD_URL)){
                    AppUtils.showMessage(context, "添加银行卡成功");
                    finish();
                }
                break;
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so any type chosen earlier is kept.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case 1:
                        try {
                            // A missing or malformed extra throws inside the try, leaving the
                            // previous type and label unchanged.
                            sysBankType = GYBean.SysBankType.parseFrom(data.getByteArrayExtra(IConstant.BUNDLE_PARAMS));
                            ViewUtils.setContent(this, R.id.bank_type, "卡类型：" + sysBankType.getName());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }
}
