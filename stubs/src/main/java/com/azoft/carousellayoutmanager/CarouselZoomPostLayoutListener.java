// Stand-in for com.azoft.carousellayoutmanager (carousel): not served by the registry. A linear
// list whose side padding lets every item, the first and last too, sit in the centre.
package com.azoft.carousellayoutmanager;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Shrinks items as they move away from the centre, down to 80% one item away.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void onLayoutChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f - 0.2f * Math.min(1f, Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
