/*
 * Confirms and performs the deletion of one bank card on the server. update stores the card and
 * its list position and shows the bank name joined to the card number. Submit posts the stored
 * card. A 200 reply dismisses the dialog and returns the position to the callback.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.dialog.callback.DeleteBankCardCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class DeleteBankCardDialog extends BaseDialog {

    /**
     * The card's row index in the caller's list, passed back unchanged on success.
     */
    int position;
    GYBean.SysBank sysBank;
    DeleteBankCardCallBack callBack;

    public DeleteBankCardDialog(Context context, DeleteBankCardCallBack callBack) {
        super(context);
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_delete_bank_card, null);
        setContentView(view);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    /**
     * Must be called before submit, since submit serializes sysBank.
     */
    public void update(GYBean.SysBank sysBank, int position) {
        this.sysBank = sysBank;
        this.position = position;
        ViewUtils.setContent(this, R.id.bank_name, sysBank.getBank() + sysBank.getCardno());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                // The whole card message is sent as the request body.
                BaseHttpConnectPool.getInstance().addRequest("https://api.shop.example/app/bank/del", sysBank.toByteArray(), baseHttpHandler);
                break;
            case R.id.close_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        String url = message.getRequestUrl();
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        // A 400 reply shows the server message and keeps the dialog open; other statuses do
        // nothing.
        switch (baseRsp.getStatus()) {
            case 200:
                if (url.equals("https://api.shop.example/app/bank/del")) {
                    dismiss();
                    AppUtils.showMessage(context, "删除成功");
                    if (callBack != null) {
                        callBack.deleteBankCardCallBack(position);
                    }
                }
                break;
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }
}
