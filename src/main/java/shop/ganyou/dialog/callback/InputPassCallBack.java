/*
 * Returns the raising dialog, an integer type code and a password string.
 */
package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface InputPassCallBack {

	void inputPassCallBack(Dialog dialog, int type, String pwd);
}
