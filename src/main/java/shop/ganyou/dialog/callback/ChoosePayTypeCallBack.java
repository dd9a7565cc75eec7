package shop.ganyou.dialog.callback;

import android.app.Dialog;

/**
 * Hands back the dialog that raised it, with the isWX choice and pwd.
 */
public interface ChoosePayTypeCallBack {

	void choosePayTypeCallBack(Dialog dialog, boolean isWX, String pwd);
}
