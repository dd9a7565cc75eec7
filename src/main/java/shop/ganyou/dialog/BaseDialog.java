package shop.ganyou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import shop.ganyou.http.BaseHttpHandler;
import shop.ganyou.http.HttpHandler;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * Base of all dialogs: untitled, transparent style, an inflater for the subclass layout and an
 * HTTP handler that reports back to this dialog. It listens to its own show and dismiss.
 */
public class BaseDialog extends Dialog implements View.OnClickListener, HttpHandler,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    protected Context context;
    protected Activity baseActivity;
    protected LayoutInflater inflater;
    protected View view;
    protected BaseHttpHandler baseHttpHandler = new BaseHttpHandler(this);

    public BaseDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        baseActivity = (Activity) context;
        inflater = LayoutInflater.from(context);
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    /**
     * Sets the window width to ratio × screen width. The decor is installed first, because
     * installing it later (in setContentView) resets a floating window to wrap_content.
     */
    public void fullWindowW(float ratio) {
        Window window = getWindow();
        if (window == null) return;
        window.getDecorView();
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
        window.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        ViewUtils.hideKeyboard(this, baseActivity);
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
    }

    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        byte[] msg = message.getResponse();
        if (msg != null) AppUtils.showMessage(context, new String(msg));
    }
}
