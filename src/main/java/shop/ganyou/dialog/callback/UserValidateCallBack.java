/*
 * One-method callback passing back only the dialog that raised it.
 */
package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface UserValidateCallBack {

	void userValidateCallBack(Dialog dialog);
}
