/*
 * Returns the raising dialog, an integer type code and a boxed Double.
 */
package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface InputNumCallBack {

	void inputNumCallBack(Dialog dialog, int type, Double value);
}
