package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface EditTextCallBack {

	/**
	 * Delivers the entered text together with the dialog that produced it.
	 */
	void editTextCallBack(Dialog dialog, String text);
}
