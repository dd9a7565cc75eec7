/*
 * Numeric keypad view that inflates view_calculator and wires each tagged leaf view as a key.
 * Typed input is kept in a StringBuilder that mirrors an optionally bound TextView. Each key press
 * edits the buffer, optionally trims it against a pattern, writes it into the bound view with the
 * EditText cursor at the end, then reports it through the callback. bindView reseeds the buffer
 * from the new view's text, so it must be called before typing into a different field.
 */
package shop.ganyou.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.callback.CalculatorCallBack;

/**
 * 计算器键盘
 */

public class CalculatorView extends LinearLayout implements View.OnClickListener ,View.OnLongClickListener{
    CalculatorCallBack callBack;
    /**
     * Holds the current input. The bound view's text is overwritten from it after every key.
     */
    StringBuilder sb = new StringBuilder();
    TextView bindView;
    /**
     * A full match means the input went over a limit: seven or more digits with no point, three or
     * more decimals, or a lone ".". In strict mode the last character is then dropped, so
     * "1234567" becomes "123456" and "12.345" becomes "12.34".
     */
    Pattern pattern = Pattern.compile("(^\\d{7,})|(\\d{1,}\\.\\d{3,})|(\\.)");
    boolean strick=true;
    public CalculatorView(Context context) {
        super(context);
        init();
    }

    public CalculatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public CalculatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
   //设置强制输入
    public void setStrick(boolean strick) {
        this.strick = strick;
    }

    public TextView getBindView() {
        return bindView;
    }

    final public void bindView(TextView view) {
        // Clears the activated state of the previous field but does not set it on the new one.
        // Passing null keeps the old binding and buffer.
        if (bindView != null)
            bindView.setActivated(false);
        if (view != null) {
            bindView = view;
            String str = ViewUtils.getContent(bindView);
            sb.setLength(0);
            sb.append(str);
        }
    }

    public void canHide(boolean can) {
        findViewById(R.id.cllect_btn).setEnabled(can);
    }

    public void setCanPoint(boolean can) {
        // INVISIBLE rather than GONE, so the key keeps its space in the layout.
        findViewById(R.id.point).setVisibility(can ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCallBack(CalculatorCallBack callBack) {
        this.callBack = callBack;
    }

    protected void init() {
        inflate(getContext(), R.layout.view_calculator, this);
        //得到子控件
        List<View> views = new ArrayList<>();
        ViewUtils.getAllChild(this, views);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // A tag is what marks a view as a key. In the default branch the key's own text is
            // appended, so ordinary keys must be TextViews.
            if (view.getTag() != null)
                view.setOnClickListener(this);
        }
        findViewById(R.id.back_space).setOnLongClickListener(this);
    }

    public double getDoubleValue() {
        double a = 0;
        String str = sb.toString();
        if (sb.length() > 0) {
            try {
                // An empty buffer gives 0. A buffer that cannot be parsed, such as "." in
                // non-strict mode, is caught and also gives 0.
                a = AppUtils.formatDoubleValue(Double.parseDouble(str));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return a;
    }

    public int getIntValue() {
        // Truncates toward zero, so 12.9 gives 12.
        return (int) getDoubleValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cllect_btn:
                // Hides without clearing the buffer, then still falls through to refresh the bound
                // view and fire the callback.
                setVisibility(GONE);
                Animation as = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                startAnimation(as);
                break;
            case R.id.back_space:
                if (sb.length() > 0)
                    sb.setLength(sb.length() - 1);
                else
                    return;
                break;
            default:
                String vl = ViewUtils.getContent((TextView) v);
                // A second decimal point is ignored.
                if (!(sb.toString().contains(".") && vl.equals("."))) {
                    sb.append(vl);
                }
                // Only a buffer that is exactly "00" is trimmed, so "100" stays as typed.
                if (sb.toString().equals("00"))
                    sb.setLength(sb.length() - 1);
                break;
        }
        if(strick){
            // Only one character is removed per press, which is enough because each press adds at
            // most one key's text.
            Matcher matcher = pattern.matcher(sb.toString());
            if (matcher.matches())
                sb.setLength(sb.length() - 1);
        }
        if (bindView != null) {
            bindView.setText(sb.toString());
            if(bindView instanceof EditText)
                ((EditText)bindView).setSelection(sb.length());
        }
        if (callBack != null) {
            callBack.calculatorCallBack(this, sb.toString());
        }
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            Animation as = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            startAnimation(as);
        }
    }

    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
            Animation as = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            startAnimation(as);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.back_space:
                // Long-pressing backspace clears everything and notifies. Returning false lets the
                // ordinary click still run afterwards, which then finds the buffer empty and
                // returns early.
                sb.setLength(0);
                if (bindView != null) {
                    bindView.setText(sb.toString());
                    if(bindView instanceof EditText)
                        ((EditText)bindView).setSelection(sb.length());
                }
                if (callBack != null) {
                    callBack.calculatorCallBack(this, sb.toString());
                }
                break;
        }
        return false;
    }
}
