/*
 * Static helpers for Android UI code. There are generic view lookups from an Activity, View or
 * Dialog; text, hint, size and colour setters and getters built on those lookups; soft keyboard
 * show and hide through InputMethodManager; a recursive collector of leaf views; a point distance;
 * a short translate animation; and a downsampling byte-array-to-Bitmap decoder. The overloads that
 * take a container plus an id first resolve the TextView, then delegate to the TextView variant,
 * so the id must name a TextView or subclass or the cast fails.
 */
package shop.ganyou.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

/**
 * View工具类
 */

public final class ViewUtils {
    /**
     * 根据给定的Activity寻找View
     *
     * @param activity 活动
     * @param rId      R.id
     */
    public static <T> T findViewById(Activity activity, int rId) {
        // Unchecked cast: T is inferred from the caller's assignment target, so a wrong target
        // type fails with ClassCastException at the caller, and a missing id passes null through.
        return (T) activity.findViewById(rId);
    }
    /**
     * 根据给定的view寻找该View中的一个子view
     *
     * @param view 屏幕上的一个view
     * @param rId  R.id
     */
    public static <T> T findViewById(View view, int rId) {
        return (T) view.findViewById(rId);
    }
    /**
     * Same unchecked cast as the other overloads, but the id is resolved inside the dialog's own
     * window rather than the activity's.
     */
    public static <T> T findViewById(Dialog dialog, int rId) {
        return (T) dialog.findViewById(rId);
    }

	/**
     * 设置TextView中子字符串的大小
     *
     * @param tv    设置的TextView
     * @param size  字符串的大小
     * @param start 子字符串开始位置
     * @param end   子字符串结束位置
     */
    public static final void setTextFontSize(TextView tv, int size, int start, int end) {
        if (tv != null) {
            // Copying the current text into a SpannableStringBuilder keeps any existing spans. The
            // size is in pixels, and start and end must lie within the text length or setSpan
            // throws. For example, with "12.50", start 3 and end 5 resize only "50".
            Spannable span = new SpannableStringBuilder(tv.getText());
            // SPAN_EXCLUSIVE_INCLUSIVE makes characters inserted right at end join the span, while
            // those inserted at start stay outside it.
            span.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(span);
        }
    }

    /**
     * 设置某一视图中TextView中子字符串的大小
     */
    public static final void setTextFontSize(Activity activity, int rId, int size, int start, int end) {
        // Unlike the TextView overload there is no null check, so an id that is not in the
        // activity fails at tv.getText().
        TextView tv = findViewById(activity, rId);
        Spannable span = new SpannableStringBuilder(tv.getText());
        span.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(span);
    }

    /**
     * 设置某一视图中TextView中子字符串的大小
     */
    public static final void setTextFontSize(View view, int rId, int size, int start, int end) {
        TextView tv = findViewById(view, rId);
        Spannable span = new SpannableStringBuilder(tv.getText());
        span.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(span);
    }

    public static String getContent(TextView tv) {
        // Converting to String drops any spans, so the result is plain characters only.
        return tv.getText().toString();
    }

    public static String getContent(Activity activity, int rId) {
        return getContent((TextView) findViewById(activity, rId));
    }

    public static String getContent(Dialog dialog, int rId) {
        return getContent((TextView) findViewById(dialog, rId));
    }

    public static String getContent(View view, int rId) {
        return getContent((TextView) findViewById(view, rId));
    }
    public static String getHint(TextView tv){
    	// Requires a hint to have been set, since toString is called directly on getHint's result.
    	return tv.getHint().toString();
    }
    public static String getHint(Activity activity, int rId) {
        return getHint((TextView) findViewById(activity, rId));
    }
    public static String getHint(Dialog dialog, int rId) {
        return getHint((TextView) findViewById(dialog, rId));
    }
    public static String getHint(View view, int rId) {
        return getHint((TextView) findViewById(view, rId));
    }
    /**
     * 隐藏键盘
     */
    public static final void hideKeyboard(Activity act) {
        try {
            // 显示或者隐藏输入法
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is tied to a window token, so the currently focused view supplies it;
            // with nothing focused the call does nothing.
            View view = act.getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏键盘
     */
    public static final void hideKeyboard(Dialog dialog, Activity act) {
        try {
            // 显示或者隐藏输入法
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // A dialog has its own window, so the focus and token must come from the dialog, not
            // the activity.
            View view = dialog.getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示键盘
     */
    public static final void diaplyKeyboard(Activity act, View view) {
        try {
            // 显示或者隐藏输入法
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 requests an explicit show with no extra options.
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setContentHint(View view, int viewId, String str) {
        TextView tv = findViewById(view, viewId);
        tv.setHint(str);
    }

    public static void setContentHint(TextView tv, String str) {
        tv.setHint(str);
    }

    /**
     * The int overload treats rId as a string resource id, not as a number to display, so
     * setContent(tv, 5) looks up resource 5.
     */
    public static void setContent(TextView tv, int rId) {
        if (tv != null)
            tv.setText(rId);
    }

    public static void setContent(TextView tv, String str) {
        if (tv != null)
            tv.setText(str);
    }

    public static void setContent(TextView tv, Spanned str) {
        if (tv != null)
            tv.setText(str);
    }

    /**
     * viewId locates the TextView and rId is the string resource id whose text it will show.
     */
    public static void setContent(Activity act, int viewId, int rId) {
        TextView tv = findViewById(act, viewId);
        setContent(tv, rId);
    }

    public static void setContent(Dialog dialog, int viewId, int rId) {
        TextView tv = findViewById(dialog, viewId);
        setContent(tv, rId);
    }

    public static void setContent(Dialog dialog, int viewId, String str) {
        TextView tv = findViewById(dialog, viewId);
        setContent(tv, str);
    }

    public static void setContent(View view, int viewId, int rId) {
        TextView tv = findViewById(view, viewId);
        setContent(tv, rId);
    }

    public static void setContent(Activity act, int viewId, String str) {
        TextView tv = findViewById(act, viewId);
        setContent(tv, str);
    }

    public static void setContent(Activity act, int viewId, Spanned str) {
        TextView tv = findViewById(act, viewId);
        setContent(tv, str);
    }

    public static void setContent(View view, int viewId, String str) {
        TextView tv = findViewById(view, viewId);
        setContent(tv, str);
    }

    /**
     * 设置TextView子字符串的颜色
     *
     * @param tv     设置TextView
     * @param color  颜色
     * @param start  开始位置
     * @param end    结束位置
     */
    public static final void setTextFontColor(TextView tv, int color, int start,
                                              int end) {
        if (tv != null) {
            // color is a packed ARGB int, not a colour resource id, and the same index range and
            // span-growth rules as setTextFontSize apply.
            SpannableStringBuilder style = new SpannableStringBuilder(tv.getText());
            style.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(style);
        }
    }

    /**
     * Depth-first walk that adds only non-ViewGroup leaves, appending to the caller's list without
     * clearing it. For example, LinearLayout{Button, FrameLayout{TextView}} adds [Button,
     * TextView].
     */
    public static final void getAllChild(ViewGroup viewGroup, List<View> views) {
        if (viewGroup == null || viewGroup.getChildCount() == 0)
            return;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                getAllChild((ViewGroup) view, views);
            } else {
                views.add(view);
            }
        }
    }

    /**
     * 计算两点的距离
     *
     * @param p1 第一个点位置
     * @param p2 第二个位置
     */
    public static final double calculatorPointDistance(int[] p1, int[] p2) {
        // Only the first two elements of each array are used as x and y. For (0,0) and (3,4) the
        // result is sqrt(9+16) = 5. Invalid input returns 0, the same as two identical points.
        if (p1 != null && p1.length >= 2 && p2 != null && p2.length >= 2) {
            return Math.sqrt(Math.pow(p1[0] - p2[0], 2) + Math.pow(p1[1] - p2[1], 2));
        } else {
            return 0;
        }
    }

    /**
     * 窗口滑动
     *
     * @param view  执行动画的view
     * @param fromX 起始X坐标
     * @param toX   目标X坐标
     * @param fromY 起始Y坐标
     * @param toY   目标Y坐标
     */
    public static void translateAnimation(final View view, float fromX, float toX,
                                          float fromY, float toY ) {
        // Offsets are in pixels relative to the view's current position. Fill-after keeps the view
        // drawn at the end point, while its layout position stays where it was.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * 将byte数组转化为bitmap
     */
    public static Bitmap revitionImageSize(byte[] data, int maxLenght) {
        Bitmap bitmap = null;
        if (data == null) {
            return null;
        }
        try {
            // 先只读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int i = 0;
            // Finds the smallest shift i that brings both sides to at most maxLenght, which is
            // expected to be positive. For 4000x3000 with a limit of 1000: i=1 gives 2000 (too
            // large), i=2 gives 1000x750, so the sample size is 4.
            while (true) {
                if ((options.outWidth >> i <= maxLenght) && (
                        options.outHeight >> i <= maxLenght)) {
                    break;
                }
                i++;
            }
            options.inSampleSize = (int) Math.pow(2.0D, i);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // If the sampled decode yields nothing, it retries at full size. The result is null
            // when data is null or both decodes fail.
            if (bitmap == null) {
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static final void cantScroll(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Nested scrolling is turned off so an enclosing scroll container does the scrolling,
            // and focus is disabled so the list does not take focus.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
        }
    }

    /**
     * Width comes from chooseSize with the horizontal padding and minimum width. Height is the
     * chosen height multiplied by the adapter's item count, so 100 px and 5 items give 500 px.
     * Both a layout manager and an adapter must already be set.
     */
    private static final void setAutoHeight(RecyclerView recyclerView, int widthSpec, int heightSpec) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int width = layoutManager.chooseSize(widthSpec, layoutManager.getPaddingLeft() + layoutManager.getPaddingRight(), ViewCompat.getMinimumWidth(recyclerView));
        int height = layoutManager.chooseSize(heightSpec, layoutManager.getPaddingTop() + layoutManager.getPaddingBottom(), ViewCompat.getMinimumHeight(recyclerView));
        layoutManager.setMeasuredDimension(width, height * (recyclerView.getAdapter().getItemCount()));
    }
}
