/*
 * Renders the paged artist list and a trailing loading row in a RecyclerView. getItemViewType
 * tells real positions from the extra one by comparing against the paged count, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills artist rows and routes
 * their clicks to ClickEvents. Items arrive through PagedListAdapter's list submission, diffed by
 * ARTIST_DIFF_CALLBACK, and the caller flips setLastRow once no more pages will come, which
 * removes the loading row.
 */
package com.drareno.drareno.adapters;

import android.arch.paging.PagedListAdapter;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.DiffCallback;

/**
 * Paged artist list. While more pages may come, a loading row follows the loaded artists.
 */
public class ArtistsAdapter extends PagedListAdapter<Artist, RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    @NonNull
    private final ClickEvents mClickEvents;
    /**
     * True once the caller reports that the last page has loaded. It starts false, so a loading
     * row shows before any data arrives.
     */
    private boolean mLastRow;

    public ArtistsAdapter(@NonNull ClickEvents clickEvents) {
        super(DiffCallback.ARTIST_DIFF_CALLBACK);
        mClickEvents = clickEvents;
        mLastRow = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LOADING) {
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract. This
            // holder needs no fields.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.loading_item, parent, false)) {
            };
        }
        return new ViewHolder(inflater.inflate(R.layout.artist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row carries no data.
        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
            final Artist artist = getItem(position);
            // getItem can return null for a position not yet loaded. The row is then cleared, so a
            // recycled view does not keep showing another artist.
            if (artist != null) {
                ((ViewHolder) holder).bindData(artist, mClickEvents);
            } else {
                ((ViewHolder) holder).clear();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The loading row is extra, so no artist is hidden behind it. It does not depend on the
        // list size, so the list's own insert and remove notifications stay consistent.
        return super.getItemCount() + (mLastRow ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 20 artists loaded and more to come, positions 0 to 19 are content and
        // position 20 is the loading row.
        return position < super.getItemCount() ? VIEW_TYPE_CONTENT : VIEW_TYPE_LOADING;
    }

    public void setLastRow(boolean lastRow) {
        // Skipping equal values avoids a needless full redraw after every page result.
        if (mLastRow != lastRow) {
            mLastRow = lastRow;
            // The item count changes with the loading row.
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivAlbumArt)
        ImageView mIvAlbumArt;
        @BindView(R.id.tvArtistName)
        TextView mTvArtistName;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bindData(@NonNull final Artist artist, @NonNull final ClickEvents clickEvents) {
            mTvArtistName.setText(artist.getArtistName());
            Glide.with(mIvAlbumArt)
                    .load(artist.getAlbumArt())
                    .apply(new RequestOptions().error(R.mipmap.ic_launcher)
                            .override(Constants.MEDIUM_ALBUM_ART_SIZE).fitCenter())
                    .into(mIvAlbumArt);
            // The listener captures this row's artist. Rebinding replaces it, so a click always
            // reports the artist that is shown.
            itemView.setOnClickListener(v -> clickEvents.onArtistClick(artist));
        }

        /**
         * Resets a recycled row shown for a null placeholder.
         */
        private void clear() {
            mTvArtistName.setText("");
            // Resource 0 removes the previous image.
            mIvAlbumArt.setImageResource(0);
            itemView.setOnClickListener(null);
        }
    }

    public interface ClickEvents {
        void onArtistClick(@NonNull final Artist artist);
    }
}
