/*
 * Scroll listener that, once a vertical list stops at its bottom with an item count that is an
 * exact multiple of IConstant.PAGE_SIZE, calls moveDown, which does nothing here unless
 * overridden.
 */
package shop.ganyou.member.viewhelper;

import android.support.v7.widget.RecyclerView;

import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;

public class OnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Logger.log("滚动状态>>>" + newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                /** 判断滚动是否到底部 **/
                if (!recyclerView.canScrollVertically(1)) {
                    // A full last page, e.g. 40 items with a page size of 20, means more may
                    // exist; 35 items means the last page came back short, and an empty list also
                    // passes.
                    if (recyclerView.getAdapter().getItemCount() % IConstant.PAGE_SIZE == 0) {
                        //有可能有更多
                        Logger.log("滚动至底部，并且可以记载更多>>>");
                        moveDown();
                    }

                }
                break;
        }
    }

    public void moveDown() {

    }
}
