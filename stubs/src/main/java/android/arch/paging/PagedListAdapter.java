// Stand-in for android.arch.paging (paging 1.0.x): not served by the registry, and androidx.paging
// works on AndroidX RecyclerViews, not the support library's. Called members only.
package android.arch.paging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a PagedList. A submitted list replaces the old one as a whole
 * (notifyDataSetChanged); pages appended later are reported as inserted rows.
 */
public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Nullable
    private PagedList<T> mList;
    private final PagedList.Callback mListCallback = this::notifyItemRangeInserted;

    /**
     * The item callback is accepted for the callers' sake; whole-list changes are not diffed.
     */
    protected PagedListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
    }

    public void submitList(@Nullable PagedList<T> pagedList) {
        if (pagedList == mList) return;
        if (mList != null) mList.removeCallback(mListCallback);
        mList = pagedList;
        if (pagedList != null) pagedList.addCallback(mListCallback);
        // Always a full refresh; the library reports a first list as inserted rows and a null one
        // as removed rows, and diffs two lists off the main thread.
        notifyDataSetChanged();
    }

    /**
     * Reading a row near the end loads the next page (see PagedList.loadAround).
     */
    @Nullable
    protected T getItem(int position) {
        if (mList == null) {
            throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
        }
        mList.loadAround(position);
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Nullable
    public PagedList<T> getCurrentList() {
        return mList;
    }
}
