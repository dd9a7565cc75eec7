/*
 * Shows a loading dialog whose title can be changed with updateTitle. The rotate animation is
 * loaded once in the constructor, started on the loading icon each time the dialog is shown and
 * cleared when it is dismissed, so one Animation object is reused across shows.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import shop.ganyou.member.R;
import shop.ganyou.utils.ViewUtils;

public class LoadingDialog extends BaseDialog {
    Animation animation;

    public LoadingDialog(Context context) {
        super(context);
        view = inflater.inflate(R.layout.dialog_loading, null);
        setContentView(view);
        animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
    }

    public void updateTitle(String msg) {
        ViewUtils.setContent(this, R.id.loading_title, msg);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        findViewById(R.id.loading_icon).startAnimation(animation);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        findViewById(R.id.loading_icon).clearAnimation();
    }

}
