package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface EditTextCallBack {

	/**
	 * Delivers the entered text as nickName together with the dialog that produced it.
	 */
	void editNickNameCallBack(Dialog dialog, String nickName);
}
