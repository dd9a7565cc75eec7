/*
 * One-method callback that hands back only the dialog that raised it.
 */
package shop.ganyou.dialog.callback;

import android.app.Dialog;

public interface RechargeCallBack {

	void rechargeCallBack(Dialog dialog);
}
