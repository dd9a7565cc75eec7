/*
 * Shows and edits the logged-in member's profile. Each resume sends two requests, one for account
 * info and one for the default bank card, and httpSuccess tells the replies apart by URL. The
 * account reply fills sysAccount, is saved through DBUtils and is drawn by initData; the bank
 * reply fills the card row. Taps on profile rows open edit dialogs prefilled from sysAccount, and
 * their callbacks reload both requests so the screen redraws from the server. A picked photo
 * returns through onActivityResult, is read into memory and uploaded, and a successful upload also
 * triggers a reload.
 */
package shop.ganyou.member.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.google.protobuf.ByteString;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.EditAddressDialog;
import shop.ganyou.dialog.EditCardNumDialog;
import shop.ganyou.dialog.EditNickNameDialog;
import shop.ganyou.dialog.EditSexDialog;
import shop.ganyou.dialog.EditTrueNameDialog;
import shop.ganyou.dialog.UserValidateDialog;
import shop.ganyou.dialog.callback.EditSexCallBack;
import shop.ganyou.dialog.callback.EditTextCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.common.TakepictureActiviy;
import shop.ganyou.member.activity.home.SetDefaultBankCardActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;
import shop.ganyou.utils.ViewUtils;

public class MainMeUserInfoActivity extends BaseActivity {
    /**
     * Last account parsed from the findaccinfo reply; null until that reply arrives.
     */
    GYBean.SysAccount sysAccount;

    /**
     * Each dialog is built on first use and reused afterwards; update refreshes its value before
     * each showing.
     */
    EditNickNameDialog editNickNameDialog;
    EditCardNumDialog editCardNumDialog;
    EditTrueNameDialog editTrueNameDialog;
    EditAddressDialog editAddressDialog;
    EditSexDialog editSexDialog;
    UserValidateDialog userValidateDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me_user_info);

        findViewById(R.id.take_photo).setOnClickListener(this);

        findViewById(R.id.user_name).setOnClickListener(this);
        findViewById(R.id.user_true_name).setOnClickListener(this);
        findViewById(R.id.member_card_num).setOnClickListener(this);
        findViewById(R.id.my_address).setOnClickListener(this);
        findViewById(R.id.sex).setOnClickListener(this);
        findViewById(R.id.default_bank_card).setOnClickListener(this);
        findViewById(R.id.validto).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadData();
    }

    /**
     * Both requests send the same payload, which holds only the account id. They differ only by
     * URL, which httpSuccess uses to route each reply.
     */
    final void loadData() {
        GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();

        params.setAccid(DBUtils.getLoginedUser().getAccid());

        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/findaccinfo",
                params.build().toByteArray(), baseHttpHandler);

        BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/bank/finddefalut",
                params.build().toByteArray(), baseHttpHandler);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Before the first account reply there is nothing to prefill, so every tap is ignored,
        // including the photo, bank card and validto rows.
        if (sysAccount != null) {
            switch (v.getId()) {
                case R.id.user_name:
                    if (editNickNameDialog == null) {
                        editNickNameDialog = new EditNickNameDialog(context, new EditTextCallBack() {
                            @Override
                            public void editTextCallBack(Dialog dialog, String nickName) {

                                // The typed value is not written to the screen directly; the
                                // profile is fetched again and redrawn from the reply.
                                loadData();
                            }
                        });
                    }
                    // Passes the current stored nickname to the dialog each time before it is
                    // shown.
                    editNickNameDialog.update(sysAccount.getMember().getNick());

                    AppUtils.showDialog(editNickNameDialog);

                    break;

                case R.id.take_photo:

                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(new Intent(context, TakepictureActiviy.class), 1);

                    break;

                case R.id.user_true_name:
                    if (editTrueNameDialog == null) {
                        editTrueNameDialog = new EditTrueNameDialog(context, new EditTextCallBack() {
                            @Override
                            public void editTextCallBack(Dialog dialog, String trueName) {
                                loadData();
                            }
                        });
                    }
                    editTrueNameDialog.update(sysAccount.getMember().getName());
                    AppUtils.showDialog(editTrueNameDialog);

                    break;

                case R.id.member_card_num:
                    if (editCardNumDialog == null) {
                        editCardNumDialog = new EditCardNumDialog(context, new EditTextCallBack() {
                            @Override
                            public void editTextCallBack(Dialog dialog, String cardNum) {

                                loadData();
                            }
                        });
                    }
                    editCardNumDialog.update(sysAccount.getMember().getIdc());
                    AppUtils.showDialog(editCardNumDialog);

                    break;

                case R.id.sex:
                    if (editSexDialog == null) {
                        editSexDialog = new EditSexDialog(context, new EditSexCallBack() {
                            @Override
                            public void editSexCallBack(Dialog dialog, int sex) {
                                loadData();
                            }
                        });
                    }
                    editSexDialog.update(sysAccount.getMember().getSex());
                    AppUtils.showDialog(editSexDialog);

                    break;

                case R.id.my_address:
                    if (editAddressDialog == null) {
                        editAddressDialog = new EditAddressDialog(context, new EditTextCallBack() {
                            @Override
                            public void editTextCallBack(Dialog dialog, String address) {
                                loadData();
                            }
                        });
                    }

                    editAddressDialog.update(sysAccount.getMember().getAddress());
                    AppUtils.showDialog(editAddressDialog);

                    break;

                case R.id.default_bank_card:
                    startActivity(new Intent(context, SetDefaultBankCardActivity.class));
                    break;

                case R.id.validto:
                    if (userValidateDialog == null) {
                        // Built with a null callback, so no reload follows this dialog;
                        // wxPaySuccess closes it.
                        userValidateDialog = new UserValidateDialog(context, null);
                    }

                    AppUtils.showDialog(userValidateDialog);

                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an RESULT_OK return for request 1 is handled. The picture's file path arrives as a
        // string extra under BUNDLE_PARAMS.
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            String picPath = data.getStringExtra(IConstant.BUNDLE_PARAMS);

            File file = new File(picPath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies the file into memory in chunks of 1024 bytes until read returns -1. Any
            // failure shows a message and returns before the upload request is built.
            try {
                InputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len;

                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }

                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(context, "图片读取失败");
                return;
            }
            GYBean.UploadImageBean.Builder params = GYBean.UploadImageBean.newBuilder();
            params.setAccid(DBUtils.getLoginedUser().getAccid());

            params.setType(0);

            GYBean.ImageBean.Builder image = GYBean.ImageBean.newBuilder();

            // The whole picture goes as a single image in the upload request; its reply is handled
            // in httpSuccess.
            image.setImages(ByteString.copyFrom(outputStream.toByteArray()));

            params.addImages(image);

            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/account/uploadmemberphoto",
                    params.build().toByteArray(), baseHttpHandler);
        }
    }

    /**
     * Writes sysAccount into the views, and does nothing while no account reply has arrived.
     */
    final void initData() {
        if (sysAccount != null) {
            GYBean.SysMember sysMember = sysAccount.getMember();

            ViewUtils.setContent(this, R.id.main_home_user_name, sysAccount.getName());
            ImageView imageView = (ImageView) ViewUtils.findViewById(this, R.id.user_icon);

            // The stored photo path goes through mergeImageUrl before it is loaded into the icon
            // with options_usr.
            ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(sysMember.getPhoto()),
                    imageView, AppUtils.options_usr);

            ViewUtils.setContent(this, R.id.user_name, sysMember.getNick());
            ViewUtils.setContent(this, R.id.user_id, "ID:" + sysMember.getAccid());
            ViewUtils.setContent(this, R.id.user_true_name, sysMember.getName());
            ViewUtils.setContent(this, R.id.member_card_num, sysMember.getIdc());
            // A sex value of 1 shows 男; any other value, including 0, shows 女.
            ViewUtils.setContent(this, R.id.sex, sysMember.getSex() == 1 ? "男" : "女");
            ViewUtils.setContent(this, R.id.my_address, sysMember.getAddress());
            ViewUtils.setContent(this, R.id.validto, sysMember.getValidto());
        }
    }

    /**
     * http后台请求数据回调接口
     *
     * @param message 请求响应消息对象
     */
    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);

        String url = message.getRequestUrl();

        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (rsp.getStatus()) {
            case 200:
                // A successful upload reloads the profile, so the new photo path reaches the icon.
                if (url.equals("https://app1.shop.example/app/account/uploadmemberphoto")) {
                    AppUtils.showMessage(context, "上传成功");
                    loadData();
                } else if (url.equals("https://app1.shop.example/app/account/findaccinfo")) {
                    // The same reply bytes are parsed for display and also passed to
                    // DBUtils.saveLoginedUser, the store that loadData reads the account id from.
                    sysAccount = GYBean.SysAccount.parseFrom(rsp.getData());
                    DBUtils.saveLoginedUser(rsp.getData().toByteArray());
                    initData();
                } else if (url.equals("https://app1.shop.example/app/bank/finddefalut")) {
                    GYBean.SysBank sysBank = GYBean.SysBank.parseFrom(rsp.getData());

                    // The card row changes only when a bank name arrives. For example, bank X with
                    // card 123 shows as X（123）, with full-width brackets.
                    if (StringUtils.isNotNull(sysBank.getBank())) {
                        StringBuilder sb = new StringBuilder(sysBank.getBank()).append("（");
                        sb.append(sysBank.getCardno()).append("）");

                        ViewUtils.setContent(this, R.id.default_bank_card, sb.toString());
                    }
                }
                break;
            // Status 400 shows the server's message; other statuses change nothing.
            case 400:
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }

    }

    @Override
    protected void wxPaySuccess() {
        super.wxPaySuccess();

        AppUtils.closeDialog(userValidateDialog);
    }
}
