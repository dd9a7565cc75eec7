/*
 * Lets the logged-in member pick a sex value and saves it to the server as one account property.
 * Tapping either option calls update, which stores 1 or 0 in the sex field and activates the
 * matching view. Submit sends that stored value. When the server replies 200 to the update
 * request, the callback receives the same value and the dialog closes. A 400 reply only shows the
 * server's message and leaves the dialog open.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.view.View;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.callback.EditSexCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;

public class EditSexDialog extends BaseDialog {
    EditSexCallBack callBack;

    public EditSexDialog(Context context, EditSexCallBack callBack) {
        super(context);
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_edit_sex, null);
        setContentView(view);
        findViewById(R.id.man).setOnClickListener(this);
        findViewById(R.id.woman).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    /**
     * Holds the value that submit sends: 1 for the man option and 0 for woman. It stays 0 until
     * update is called, and update is its only writer.
     */
    int sex;

    public void update(int sex) {
        this.sex = sex;
        // Both views are set on every call, so exactly one is activated for 1 or 0; any other
        // value leaves both inactive.
        findViewById(R.id.man).setActivated(sex == 1);
        findViewById(R.id.woman).setActivated(sex == 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.man:
                update(1);
                break;
            case R.id.woman:
                update(0);
                break;
            case R.id.submit: {
                // The body is a ReturnList with one AccountProperty named sex, keyed by the
                // logged-in account id, holding the value as a decimal string, e.g. "1".
                GYBean.ReturnList.Builder params = GYBean.ReturnList.newBuilder();
                GYBean.AccountProperty.Builder item = GYBean.AccountProperty.newBuilder();
                item.setAccid(DBUtils.getLoginedUser().getAccid());
                item.setPropertyName("sex");
                item.setValue(String.valueOf(sex));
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
                // The URL check limits closing and the callback to the update request; a 200 reply
                // for any other URL does nothing here.
                if (url.equals("https://api.shop.example/app/account/updatememberinfo")) {
                    if (callBack != null) {
                        callBack.editSexCallBack(this, sex);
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
