// Stand-in for com.azoft.carousellayoutmanager (carousel): not served by the registry. A linear
// list whose side padding lets every item, the first and last too, sit in the centre.
package com.azoft.carousellayoutmanager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that reports half the free space around one item as its padding, so
 * scrollToPosition (and smoothScrollToPosition) put that item in the middle and the neighbours show
 * beside it. circleLayout (an endless loop) is not supported: the list stops at its ends.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    @Nullable
    private PostLayoutListener mPostLayoutListener;
    /**
     * Size of one item along the orientation, measured on layout (items are taken as equal).
     */
    private int mItemExtent;
    private int mLastScrolledPosition;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // LinearLayoutManager's constructor does not use its Context.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(@Nullable PostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    /**
     * The adapter position of the child whose centre is nearest the list's centre; before any
     * layout, the position last scrolled to.
     */
    public int getCenterItemPosition() {
        View child = findCenterChild();
        return child == null ? mLastScrolledPosition : getPosition(child);
    }

    @Override
    public void scrollToPosition(int position) {
        mLastScrolledPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!state.isPreLayout() && state.getItemCount() > 0) {
            if (getChildCount() > 0) {
                mItemExtent = extentOf(getChildAt(0));
            } else {
                View view = recycler.getViewForPosition(0);
                measureChildWithMargins(view, 0, 0);
                mItemExtent = extentOf(view);
                recycler.recycleView(view);
            }
        }
        super.onLayoutChildren(recycler, state);
        dispatchPostLayout();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        dispatchPostLayout();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        dispatchPostLayout();
        return scrolled;
    }

    @Override
    public int getPaddingLeft() {
        return getOrientation() == HORIZONTAL ? sidePadding() : super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return getOrientation() == HORIZONTAL ? sidePadding() : super.getPaddingRight();
    }

    @Override
    public int getPaddingTop() {
        return getOrientation() == VERTICAL ? sidePadding() : super.getPaddingTop();
    }

    @Override
    public int getPaddingBottom() {
        return getOrientation() == VERTICAL ? sidePadding() : super.getPaddingBottom();
    }

    /**
     * The side padding is layout room only: neighbours are laid out and drawn in it.
     */
    @Override
    public boolean getClipToPadding() {
        return false;
    }

    /**
     * Signed distance from the child's centre to the list's centre, in pixels.
     */
    int offsetFromCenter(@NonNull View child) {
        if (getOrientation() == HORIZONTAL) {
            return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - getWidth() / 2;
        }
        return (getDecoratedTop(child) + getDecoratedBottom(child)) / 2 - getHeight() / 2;
    }

    @Nullable
    View findCenterChild() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(offsetFromCenter(child));
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private int sidePadding() {
        int total = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        return mItemExtent > 0 && total > mItemExtent ? (total - mItemExtent) / 2 : 0;
    }

    private int extentOf(@NonNull View child) {
        return getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
    }

    private void dispatchPostLayout() {
        if (mPostLayoutListener == null || mItemExtent <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPostLayoutListener.onLayoutChild(child, offsetFromCenter(child) / (float) mItemExtent, getOrientation());
        }
    }

    /**
     * Told of each child after every layout and scroll.
     */
    public interface PostLayoutListener {
        /**
         * @param itemPositionToCenterDiff distance of the child's centre from the list's centre,
         *                                 in items (0 for the centred one)
         */
        void onLayoutChild(@NonNull View child, float itemPositionToCenterDiff, int orientation);
    }
}
