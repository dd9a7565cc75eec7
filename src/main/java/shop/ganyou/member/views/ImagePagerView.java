/*
 * Carousel view that shows either image paths or drawable resource ids in a NoScrollViewPager,
 * with one PointView indicator per page, through the inner ImagePagerAdapter and Universal Image
 * Loader. Each refreshData call swaps the adapter's data and calls initPoints, which rebuilds the
 * indicators, returns to page 0 and schedules runnable. Every page selection, manual or automatic,
 * updates the indicators and reschedules runnable after IConstant.BANNER_PLAY_WAIT_TIME, so the
 * timer restarts from whichever page is showing. The play, stop, setVisibility and destroy methods
 * start or cancel that single posted runnable.
 */
package shop.ganyou.member.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.utils.AppUtils;

/**
 * Auto-playing image carousel with one indicator point per page. refreshData must be called before
 * play or initPoints, because it is the only place that creates the adapter and finds pagerPoints;
 * destroy clears the adapter only where there is one.
 */
public class ImagePagerView extends LinearLayout {
    /**
     * Keeps position in step with the page on screen, so runnable advances from there even after a
     * swipe.
     */
    ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            ImagePagerView.this.position = position;
            int count = pagerPoints.getChildCount();
            for (int i = 0; i < count; i++)
                ((PointView) pagerPoints.getChildAt(i)).active(position == i);
            // Removing before posting leaves at most one pending advance, so swipes and refreshes
            // do not stack timers.
            removeCallbacks(runnable);
            postDelayed(runnable, IConstant.BANNER_PLAY_WAIT_TIME);
        }
    };
    /**
     * Steps one page forward and wraps: with 3 pages, position 2 becomes 3, which is >= count, so
     * it returns to 0. It never reposts itself; the move fires onPageSelected, which schedules the
     * next step, and with 0 or 1 pages nothing moves and the cycle stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) {
                position++;
                if (position >= count)
                    position = 0;
                viewPager.setCurrentItem(position);
            }
        }
    };
    ImagePagerAdapter adapter;
    NoScrollViewPager viewPager;
    LinearLayout pagerPoints;
    /**
     * Shared by the listener, runnable and initPoints as the index of the current page.
     */
    public int position = 0;

    public ImagePagerView(Context context) {
        super(context);
        init();
    }

    public ImagePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImagePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCanTouch(boolean canTouch) {
        viewPager.setScrollable(canTouch);
    }

    void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_image_pager, this);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setEnabled(false);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void refreshData(String... objects) {
        if (adapter == null) {
            adapter = new ImagePagerAdapter(getContext());
            viewPager.setAdapter(adapter);
            pagerPoints = (LinearLayout) findViewById(R.id.pagerPoints);
        }
        // An empty array becomes a single empty path, giving one page and one indicator; with one
        // page runnable never advances.
        adapter.resIds = null;
        if (objects == null || objects.length == 0)
            objects = new String[]{""};
        adapter.paths = objects;
        adapter.notifyDataSetChanged();
        initPoints();
    }

    public void refreshData(int... resIds) {
        if (adapter == null) {
            adapter = new ImagePagerAdapter(getContext());
            viewPager.setAdapter(adapter);
            pagerPoints = (LinearLayout) findViewById(R.id.pagerPoints);
        }
        // Paths must be cleared because getCount and getItem use paths whenever they are non-null;
        // unlike the string form, a null or empty resIds yields zero pages and no indicators.
        adapter.paths = null;
        adapter.resIds = resIds;
        adapter.notifyDataSetChanged();
        initPoints();
    }

    /**
     * Drops the adapter's count to 0; the indicator points already in pagerPoints are not removed
     * here.
     */
    public void destroy() {
        removeCallbacks(runnable);
        if (adapter != null) {
            adapter.resIds = null;
            adapter.paths = null;
            adapter.notifyDataSetChanged();
        }
    }

    public void stop() {
        removeCallbacks(runnable);
    }

    public void play() {
        // Cancelling first means repeated play calls still leave only one pending advance.
        stop();
        postDelayed(runnable, IConstant.BANNER_PLAY_WAIT_TIME);
    }

    /**
     * Needs adapter and pagerPoints, which only refreshData creates. Resets to page 0 and adds one
     * PointView per page with the first one active, then starts the autoplay delay.
     */
    void initPoints() {
        pagerPoints.removeAllViews();
        removeCallbacks(runnable);
        if (adapter.getCount() > 0) {
            position = 0;
            viewPager.setCurrentItem(position);
            if (adapter.getCount() > 0) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    PointView view = new PointView(getContext(), i == position);
                    pagerPoints.addView(view);
                }
                postDelayed(runnable, IConstant.BANNER_PLAY_WAIT_TIME);
            }
        }
    }

    /**
     * Showing the view restarts autoplay; INVISIBLE or GONE stops it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE)
            play();
        else
            stop();
    }

    /**
     * Caches one ImageView per position in views so instantiateItem can reuse a view still in the
     * pager, and destroyItem frees the slot.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> views = new ArrayList<>();

        Context context;
        public String[] paths;
        public int[] resIds;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Paths take priority over resIds; the count is 0 when both are null.
            return paths == null ? (resIds == null ? 0 : resIds.length) : paths.length;
        }

        public View getItem(int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            if (paths != null)
                ImageLoader.getInstance().displayImage(paths[position], imageView, AppUtils.largeImageOptions);
            else
                ImageLoader.getInstance().displayImage("drawable://" + resIds[position], imageView, AppUtils.largeImageOptions);
            return imageView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A cached view is still attached to the container, so it is returned without being
            // added again.
            if (views.size() > position) {
                view = views.get(position);
                if (view != null)
                    return view;
            }
            view = getItem(position);
            // Pads with nulls so set works when pages are created out of order: position 2 on an
            // empty list adds three nulls.
            while (views.size() <= position) {
                views.add(null);
            }
            views.set(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imgView = (ImageView) object;
            // Clears the bitmap before removal and nulls the slot, so the next instantiateItem for
            // this position builds a fresh view.
            imgView.setImageBitmap(null);
            container.removeView(imgView);
            views.set(position, null);
        }

    }
}
