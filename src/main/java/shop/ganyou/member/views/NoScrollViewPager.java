/*
 * Gates both touch handling and touch interception on scrollable. When it is false, the pager
 * neither swipes nor takes touches from its children, and setCurrentItem still changes pages.
 */
package shop.ganyou.member.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed from code.
 */
public class NoScrollViewPager extends ViewPager {
    boolean scrollable = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so when swiping is off the pager's own handling is skipped and the event
        // is reported unhandled.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
