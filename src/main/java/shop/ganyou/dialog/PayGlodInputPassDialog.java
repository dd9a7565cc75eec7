/*
 * Collects a six-digit password through an on-screen calculator keypad and hands it to the caller
 * with a type code for the payment being confirmed. Before showing, call one of glodToSilver,
 * glodToCashier, donate or glodPay to set the type (0 to 3) and fill the title and one or two
 * summary rows. The keypad writes into a disabled text view, and a text watcher mirrors each
 * character into six digit boxes. When the length reaches 6, the watcher calls the callback with
 * the dialog, the type and the full text; the dialog itself sends no request.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import shop.ganyou.dialog.callback.InputPassCallBack;
import shop.ganyou.member.R;
import shop.ganyou.member.viewhelper.SimpleTextWatcher;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.CalculatorView;

public class PayGlodInputPassDialog extends BaseDialog {

    InputPassCallBack callBack;

    public PayGlodInputPassDialog(Context context, InputPassCallBack callBack) {
        super(context);
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_pay_glod_input_pass, null);
        fullWindowW(1);
        setContentView(view);
        findViewById(R.id.close_btn).setOnClickListener(this);
        TextView p = ViewUtils.findViewById(this, R.id.p);
        p.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Box i shows character i when the text is long enough and is blanked otherwise,
                // so deleting a digit clears the last box; e.g. text "123" fills p0 to p2 and
                // empties p3 to p5.
                if (s.length() > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (i < s.length()) {
                            ViewUtils.setContent(view, ids[i], s.subSequence(i, i + 1).toString());
                        } else {
                            ViewUtils.setContent(view, ids[i], "");
                        }
                    }
                    // The callback fires each time the text changes to exactly six characters,
                    // with whichever type the last setup method stored.
                    if (s.length() == 6) {
                        if (callBack != null)
                            callBack.inputPassCallBack(PayGlodInputPassDialog.this, type, s.toString());
                    }
                } else {
                    for (int i = 0; i < ids.length; i++) {
                        ViewUtils.setContent(view, ids[i], "");
                    }
                }
            }
        });

        // Disabled so that input arrives through the calculator bound to it below rather than by
        // direct editing.
        findViewById(R.id.p).setEnabled(false);
        calculatorView = ViewUtils.findViewById(this, R.id.calculatorView);
        calculatorView.setCanPoint(false);
        calculatorView.bindView(p);
        calculatorView.canHide(false);
    }

    /**
     * Digit box ids in display order; the watcher relies on index i matching character i of the
     * text, and the six entries match the length-6 completion check.
     */
    int[] ids = new int[]{R.id.p0, R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5};
    /**
     * Sent back to the callback: 0 after glodToSilver, 1 after glodToCashier, 2 after donate, 3
     * after glodPay; it defaults to 0.
     */
    int type;
    CalculatorView calculatorView;

    // 金豆兑换银豆
    public final void glodToSilver(double glod, double silver) {
        type = 0;
        ViewUtils.setContent(this, R.id.title, "金豆兑换银豆");
        findViewById(R.id.min_title_1_root).setVisibility(View.VISIBLE);
        findViewById(R.id.min_title_2_root).setVisibility(View.VISIBLE);
        ViewUtils.setContent(this, R.id.min_title_1_key, "使用金豆：");
        ViewUtils.setContent(this, R.id.min_title_1_value, glod + "粒");
        ViewUtils.setContent(this, R.id.min_title_2_key, "兑换银豆：");
        ViewUtils.setContent(this, R.id.min_title_2_value, silver + "粒");
    }

    // 金豆提现
    public final void glodToCashier(double glod, double cashier) {
        type = 1;
        ViewUtils.setContent(this, R.id.title, "提现金豆");
        findViewById(R.id.min_title_1_root).setVisibility(View.VISIBLE);
        findViewById(R.id.min_title_2_root).setVisibility(View.VISIBLE);
        ViewUtils.setContent(this, R.id.min_title_1_key, "提现金豆：");
        ViewUtils.setContent(this, R.id.min_title_1_value, glod + "粒");
        ViewUtils.setContent(this, R.id.min_title_2_key, "实际到账：");
        ViewUtils.setContent(this, R.id.min_title_2_value, cashier + "元");
    }

    // 捐赠 金额
    public final void donate(String title, double money) {
        type = 2;
        ViewUtils.setContent(this, R.id.title, title);
        findViewById(R.id.min_title_1_root).setVisibility(View.VISIBLE);
        // Donations and purchases show a single amount row, so the second row is set to GONE
        // instead of keeping its state from an earlier setup call.
        findViewById(R.id.min_title_2_root).setVisibility(View.GONE);
        ViewUtils.setContent(this, R.id.min_title_1_key, "支付数量：");
        ViewUtils.setContent(this, R.id.min_title_1_value, money + "粒");
    }

    // 购物 金额
    public final void glodPay(String title, double money) {
        type = 3;
        ViewUtils.setContent(this, R.id.title, title);
        findViewById(R.id.min_title_1_root).setVisibility(View.VISIBLE);
        findViewById(R.id.min_title_2_root).setVisibility(View.GONE);
        ViewUtils.setContent(this, R.id.min_title_1_key, "支付数量：");
        ViewUtils.setContent(this, R.id.min_title_1_value, money + "粒");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.p:
                calculatorView.show();
                break;
            case R.id.close_btn:
                dismiss();
                break;
        }
    }


}
