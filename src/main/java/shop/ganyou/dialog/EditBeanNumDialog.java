/*
 * Asks for a bean quantity and checks it against a range before giving it to the caller. The
 * caller sets amount, maxNum, type and the title, label and info texts before showing the dialog.
 * Submit parses the field and accepts values from amount*0.05 up to maxNum. An accepted value goes
 * to the callback with a type code, and then the dialog is dismissed. Nothing is sent to the
 * server here.
 */
package shop.ganyou.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import shop.ganyou.dialog.callback.InputNumCallBack;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class EditBeanNumDialog extends BaseDialog{

    /**
     * 1是金豆2是银豆
     */
    int type = 0;
    double amount = 0;//对应的金额
    double maxNum = 0;//最大能填充的数量
    InputNumCallBack callBack;


    public EditBeanNumDialog(Context context, InputNumCallBack callBack) {
        super(context);
        this.callBack = callBack;
        view = inflater.inflate(R.layout.dialog_edit_bean_num, null);
        setContentView(view);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    /**
     * 更新对应的金额
     * @param amount
     */
    public void updateAmount(double amount){
        // Sets the lower bound at 5% of this value, so 200.0 requires at least 10.0.
        this.amount = amount;
    }

    /**
     * 更新最大的数量
     * @param maxNum
     */
    public void updateMaxNum(double maxNum){
        // The inclusive upper bound; while it stays 0, only an entry of 0 with an amount of 0 can
        // pass.
        this.maxNum = maxNum;
    }


    /**
     * 选择使用哪个币种
     * @param type
     */
    public void updateType (int type){
        // Only 1 takes the gold branch; any other value, including the default 0, takes the silver
        // branch and reports code 2.
        this.type = type;
    }

    public void updateInfo(String info){
        ViewUtils.setContent(this,R.id.num_title_text,info);
    }

    public void updateTitle(String title){
        ViewUtils.setContent(this,R.id.dialog_edit_bean_title,title);
    }
    public void updateLabel(String label){
        ViewUtils.setContent(this, R.id.num_label_text,label);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                // Empty or non-numeric input asks for a number and sends nothing.
                Double num;
                try {
                    num = Double.valueOf(ViewUtils.getContent((TextView) this.findViewById(R.id.bean_num_edit)));
                } catch (NumberFormatException e) {
                    AppUtils.showMessage(context, "请输入数量");
                    break;
                }
                if (type == 1){
                    // Both ends are inclusive: with amount 200 and maxNum 50, entries 10 and 50
                    // pass, while 9.99 and 50.01 get the range message. If maxNum is below the
                    // minimum, every entry is rejected.
                    if (num < amount*0.05 || num > maxNum){
                        AppUtils.showMessage(context,"最少为"+
                                AppUtils.formatDouble3(amount*0.05)+"金豆，最大为"
                                +AppUtils.formatDouble3(maxNum)+"金豆");
                    }else {
                        //回调值
                        callBack.inputNumCallBack(this,1,num);
                        // Dismissal follows the callback, so the callback runs while the dialog is
                        // still showing.
                        dismiss();
                    }
                }else {
                    if (num < amount*0.05 || num > maxNum){
                        AppUtils.showMessage(context,"最少为"+
                                AppUtils.formatDouble3(amount*0.05)+"银豆，最大为"
                                +AppUtils.formatDouble3(maxNum)+"银豆");
                    }else {
                        //回调值
                        callBack.inputNumCallBack(this,2,num);
                        dismiss();
                    }
                }
                break;
            case R.id.close_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
