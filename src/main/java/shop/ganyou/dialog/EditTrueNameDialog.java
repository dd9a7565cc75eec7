/*
 * Edits the member's real name in a text field and saves it to the server as one account property.
 * Callers use update to fill the field. Submit reads the field, rejects empty input by showing the
 * field's hint as a message, and otherwise sends a ReturnList with one name property for the
 * logged-in account. On a 200 reply to that request, the callback receives the field's current
 * text and the dialog closes. A 400 reply shows the server's message and keeps the dialog open.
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

public class EditTrueNameDialog extends BaseDialog {
    EditTextCallBack callBack;

    public EditTrueNameDialog(Context context, EditTextCallBack callBack) {
        super(context);
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_edit_true_name, null);
        setContentView(view);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    public void update(String trueName) {
        ViewUtils.setContent(this, R.id.true_name, trueName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit: {
                String trueName = ViewUtils.getContent(this, R.id.true_name);
                // If the text fails StringUtils.isNull, no request is sent, and the field's own
                // hint text is shown as the error message, so no separate string is needed.
                if (StringUtils.isNull(trueName)) {
                    AppUtils.showMessage(context, ViewUtils.getHint(this, R.id.true_name));
                    return;
                }
                GYBean.ReturnList.Builder params = GYBean.ReturnList.newBuilder();
                GYBean.AccountProperty.Builder item = GYBean.AccountProperty.newBuilder();
                item.setAccid(DBUtils.getLoginedUser().getAccid());
                item.setPropertyName("name");
                item.setValue(trueName);
                params.addAccountPropertys(item);
                BaseHttpConnectPool.getInstance().addRequest("https://api.shop.example/app/account/updatememberinfo",
                        params.build().toByteArray(), baseHttpHandler);
            }
            break;
            case R.id.close_btn:
                dismiss();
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
                        // The callback reads the field again instead of a saved copy, so it
                        // reports whatever the field holds when the reply arrives, not necessarily
                        // what was submitted.
                        callBack.editTextCallBack(this, ViewUtils.getContent(this, R.id.true_name));
                    }
                    dismiss();
                }
                break;
            case 400:
                AppUtils.showMessage(context, baseRsp.getMsg());
                break;
        }
    }
}
