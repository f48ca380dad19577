/*
 * Takes care of the RecyclerView adapter plumbing so subclasses only build and bind holders. The
 * final onCreateViewHolder and onBindViewHolder forward to the abstract hooks, the item count
 * follows mData, and updateData replaces mData's content in one go. Because mData is final,
 * subclasses and helpers such as DiffUpdaterUtils change its content in place rather than swapping
 * the list.
 */
package com.drareno.drareno.support.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain (not paged) adapter over mData.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * The count and the binding both read this list, so it should change only together with a
     * notify call.
     */
    @NonNull
    protected final List<T> mData = new ArrayList<>();

    protected abstract VH onCreateHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindView(@NonNull VH holder, int position);

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    protected final View getViewForHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; the RecyclerView adds the row itself later.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Replaces everything; subclasses whose rows change one by one override this with a diff.
     */
    public void updateData(@Nullable List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }
}
