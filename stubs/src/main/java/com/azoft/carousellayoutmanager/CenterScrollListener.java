// Stand-in for com.azoft.carousellayoutmanager (carousel): not served by the registry. A linear
// list whose side padding lets every item, the first and last too, sit in the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * When a scroll stops, smooth-scrolls the item nearest the centre into the middle. Subclasses
 * overriding onScrollStateChanged must call super.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE
                || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager manager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        View center = manager.findCenterChild();
        if (center == null) return;
        int offset = manager.offsetFromCenter(center);
        if (offset != 0) {
            if (manager.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
                recyclerView.smoothScrollBy(offset, 0);
            } else {
                recyclerView.smoothScrollBy(0, offset);
            }
        }
    }
}
