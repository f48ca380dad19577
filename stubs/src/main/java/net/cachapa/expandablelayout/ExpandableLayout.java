// Stand-in for net.cachapa.expandablelayout (ExpandableLayout): not served by the registry.
// No animation: collapsing hides the children (GONE), expanding shows them again.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Starts expanded (no XML attribute is read). Meant to hold one child: the app's own visibility
 * changes belong inside that child, as expanding makes every direct child VISIBLE.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded = true;

    public ExpandableLayout(@NonNull Context context) {
        super(context);
    }

    public ExpandableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public void toggle() {
        setExpanded(!mExpanded);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!mExpanded) child.setVisibility(GONE);
    }
}
