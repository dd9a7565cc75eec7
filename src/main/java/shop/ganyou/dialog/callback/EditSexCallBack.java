/*
 * One-method callback returning the raising dialog and an integer sex value.
 */
package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface EditSexCallBack {

	void editSexCallBack(Dialog dialog, int sex);
}
