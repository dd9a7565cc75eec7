package shop.ganyou.dialog.callback;

import android.app.Dialog;

/**
 * Hands back the dialog that raised it, whether the order was paid and the text naming the chosen
 * pay method.
 */
public interface ChoosePayTypeCallBack {

	void choosePayTypeCallBack(Dialog dialog, boolean paid, String payMethod);
}
