/*
 * Single carousel indicator dot inflated from R.layout.view_point, whose point child is switched
 * between activated and normal state, with an optional background resource replacing the layout's
 * own.
 */
package shop.ganyou.member.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import shop.ganyou.member.R;

public class PointView extends LinearLayout {
    /**
     * Only the two- and three-argument context constructors set this; -1 leaves the layout's
     * background alone.
     */
    int resId;

    public PointView(Context context, AttributeSet attrs, int defStyleAttr, boolean actived) {
        super(context, attrs, defStyleAttr);
        init(actived);
    }

    public PointView(Context context, AttributeSet attrs, boolean actived) {
        super(context, attrs);
        init(actived);
    }

    public PointView(Context context, boolean actived, int resId) {
        super(context);
        // Must be assigned before init, which reads it.
        this.resId = resId;
        init(actived);
    }

    /**
     * Passes -1 so init keeps the background from the layout.
     */
    public PointView(Context context, boolean actived) {
        this(context, actived, -1);
    }

    private void init(boolean actived) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_point, this);
        if (resId != -1)
            findViewById(R.id.point).setBackgroundResource(resId);
        findViewById(R.id.point).setActivated(actived);
    }

    public void active(boolean activated) {
        findViewById(R.id.point).setActivated(activated);
    }
}
