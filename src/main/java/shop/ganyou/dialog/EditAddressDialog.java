/*
 * Edits the member's address and saves it to the server. update fills the text field. Submit
 * refuses text that StringUtils.isNull rejects and shows the field's hint; otherwise it sends one
 * account property named address for the logged-in user. A 200 reply passes the field's current
 * text to the callback, then dismisses the dialog.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.callback.EditTextCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class EditAddressDialog extends BaseDialog {
    EditTextCallBack callBack;

    public EditAddressDialog(Context context, EditTextCallBack callBack) {
        super(context);
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_edit_address, null);
        setContentView(view);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    /**
     * Only prefills the field; nothing is sent until submit.
     */
    public void update(String address) {
        ViewUtils.setContent(this, R.id.address, address);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                String address = ViewUtils.getContent(this, R.id.address);
                // The field's hint serves as the error text, so rejected input shows what to enter
                // and sends nothing.
                if (StringUtils.isNull(address)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.address));
                    break;
                }

                // The list holds a single entry made of account id, property name and new value.
                GYBean.ReturnList.Builder params = GYBean.ReturnList.newBuilder();
                GYBean.AccountProperty.Builder item = GYBean.AccountProperty.newBuilder();
                item.setAccid(DBUtils.getLoginedUser().getAccid());
                item.setPropertyName("address");
                item.setValue(address);
                params.addAccountPropertys(item);
                BaseHttpConnectPool.getInstance().addRequest("https://api.shop.example/app/account/updatememberinfo", params.build().toByteArray(), baseHttpHandler);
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
        switch (baseRsp.getStatus()) {
            case 200:
                if (url.equals("https://api.shop.example/app/account/updatememberinfo")) {
                    if (callBack != null) {
                        // The field is read again when the reply arrives, so any text edited after
                        // submit is what the callback receives.
                        callBack.editTextCallBack(this, ViewUtils.getContent(this, R.id.address));
                    }
                    dismiss();
                }
                break;
            // A 400 reply shows the server message and leaves the dialog open for another try.
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }
}
