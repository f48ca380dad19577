/*
 * Lists categories in a RecyclerView from the base adapter's mData list. onCreateHolder inflates
 * category_item, and onBindView passes the item at the position plus the shared click callback to
 * the holder. The holder sets the name and a click listener that reports that category.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drareno.drareno.R;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.support.base.BaseRecyclerAdapter;

/**
 * One row per category name; a click reports the category.
 */
public class CategoriesAdapter extends BaseRecyclerAdapter<Category, CategoriesAdapter.ViewHolder> {

    /**
     * One callback is shared by every row, and each row's listener passes its own category to it.
     */
    @NonNull
    private final CategoryItemClickEvents mClickEvents;

    public CategoriesAdapter(@NonNull CategoryItemClickEvents clickEvents) {
        super();
        mClickEvents = clickEvents;
    }

    @Override
    protected ViewHolder onCreateHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getViewForHolder(parent, R.layout.category_item));
    }

    @Override
    protected void onBindView(@NonNull ViewHolder holder, int position) {
        holder.bindData(mData.get(position), mClickEvents);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvCategoryName)
        TextView mTvCategoryName;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bindData(@NonNull final Category category,
                @NonNull final CategoryItemClickEvents clickEvents) {
            mTvCategoryName.setText(category.getCategoryName());
            // Set on each bind, which replaces the listener from the row's previous category when
            // the view is recycled.
            itemView.setOnClickListener(v -> clickEvents.onCategoryClick(category));
        }
    }

    public interface CategoryItemClickEvents {
        void onCategoryClick(@NonNull final Category category);
    }
}
