/*
 * Paged grid: items live in one list and are split into pages of 8, each shown as a 4-column
 * GridView inside a ViewPager, with a row of PointView dots for the current page. Callers change
 * the list through refresh, add or clear, then must call notifyDataSetChanged. That call
 * recomputes pageCount, refreshes the adapter, restores the page and rebuilds the dots. The
 * adapter shares the same list instance and reads the outer pageCount, so nothing changes on
 * screen until that call.
 */
package shop.ganyou.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.http.Logger;
import shop.ganyou.member.R;
import shop.ganyou.member.views.PointView;
import shop.ganyou.utils.ViewUtils;
import shop.ganyou.view.adapter.TypeAdapter;

/**
 * 具有分页效果的GridView
 */

public class GridViewPager extends LinearLayout {
    Context context;
    ViewPager viewPager;
    LinearLayout pagerPoints;
    AdapterView.OnItemClickListener onitemClickListener;
    int pageIndex, pageCount;
    List<Object> objects = new ArrayList<>();
    int width;

    public GridViewPager(Context context) {
        super(context);
        init();
    }

    public GridViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    final void init() {
        context = getContext();
        // A quarter of the display width in pixels.
        width = getResources().getDisplayMetrics().widthPixels / 4;
        inflate(context, R.layout.view_grid_view_pager, this);
        viewPager = ViewUtils.findViewById(this, R.id.viewPager);
        // The adapter receives this same list object, so later edits reach it without copying.
        GridPagerAdapter adapter = new GridPagerAdapter(context, objects);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageIndex = position;
                // pagerPoints is assigned after this listener is registered, which is fine because
                // the listener runs only when a page is later selected.
                int childCount = pagerPoints.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    PointView pv = (PointView) pagerPoints.getChildAt(j);
                    pv.active(position == j);
                }
            }
        });
        pagerPoints = ViewUtils.findViewById(this, R.id.pagerPoints);
    }

    public void setOnitemClickListener(AdapterView.OnItemClickListener onitemClickListener) {
        this.onitemClickListener = onitemClickListener;
    }


    public void refresh(List<Object> os) {
        objects.clear();
        // A null list leaves the items empty, and nothing is redrawn until notifyDataSetChanged.
        if (os != null)
            objects.addAll(os);
    }

    public void add(Object o){
        if(o != null)
            objects.add(o);
    }

    public Object getPosition(int position) {
        // Only the upper bound is checked, so position must be non-negative; past the end it
        // returns null.
        if (objects != null && position < objects.size())
            return objects.get(position);
        return null;
    }

    public int getPage() {
        return viewPager.getCurrentItem();
    }

    public void notifyDataSetChanged() {
        // Ceiling division by the page size: 17 items give 2 + 1 = 3 pages, 16 give 2, and 0 give
        // none.
        pageCount = objects.size() / 8 + (objects.size() % 8 > 0 ? 1 : 0);
        // If the list shrank below the current page, it returns to the first page.
        if (pageIndex >= pageCount) {
            pageIndex = 0;
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(pageIndex);
        initPoints();
    }

    void initPoints() {
        pagerPoints.removeAllViews();
        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                // Only the dot for the current page is created with true.
                PointView pointView = new PointView(getContext(), pageIndex == i);
                pagerPoints.addView(pointView);
            }
        }
    }

    public void clear() {
        objects.clear();
    }

    public class GridPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        List<Object> objects;
        private ArrayList<View> views = new ArrayList<View>();

        public GridPagerAdapter(Context context, List<Object> objects) {
            this.context = context;
            this.objects = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer pageCount, which only notifyDataSetChanged updates.
            return pageCount;
        }

        /**
         * Page p covers indices p*8 through p*8+7, cut at the list end; page 2 of 17 items holds
         * only index 16. The click listener is captured when the grid is built, so setting it
         * later does not reach pages already created.
         */
        public View getItem(int position) {
            GridView view = new GridView(context);
            view.setLayoutParams(new ViewPager.LayoutParams());
            List<Object> objs = new ArrayList<>();
            int perPage = 8;
            for (int i = position * perPage; i < objects.size() && i < ((position + 1) * perPage); i++)
                objs.add(objects.get(i));
            TypeAdapter adapter = new TypeAdapter(context, objs);
            view.setNumColumns(4);
            view.setAdapter(adapter);
            view.setOnItemClickListener(onitemClickListener);
            return view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Pages are cached by position, and a null slot means the page must be built again.
            if (views.size() > position) {
                view = views.get(position);
                if (view != null) {
                    return view;
                }
            }
            view = getItem(position);
            // Pads with nulls so set(position) is valid even when pages are created out of order.
            while (views.size() <= position) {
                views.add(null);
            }
            views.set(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so cached grids never show old items.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
            // Clearing the slot makes the next instantiateItem build a new grid from the current
            // list.
            views.set(position, null);
            Logger.log("移除>>>" + object);
        }
    }

}
