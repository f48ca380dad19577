/*
 * Shows one full-size image per queued song in a RecyclerView, using the base adapter's mData
 * list. onCreateHolder inflates album_art_item as a bare ImageView, and onBindView hands the song
 * at that position to its holder, which loads the art through Glide. getCurrentLoadedList exposes
 * that same list, so callers can map a carousel position back to a song.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.interfaces.AdapterList;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.base.BaseRecyclerAdapter;

import java.util.List;

/**
 * The album art of each song in the player's queue, in queue order, for the carousel.
 */
public class AlbumArtAdapter extends BaseRecyclerAdapter<Song, AlbumArtAdapter.ViewHolder> implements AdapterList<Song> {

    @Override
    protected ViewHolder onCreateHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires album_art_item's root to be an ImageView. Any wrapping layout would
        // make it throw ClassCastException.
        return new ViewHolder((ImageView) getViewForHolder(parent, R.layout.album_art_item));
    }

    @Override
    protected void onBindView(@NonNull ViewHolder holder, int position) {
        holder.bindData(mData.get(position));
    }

    @NonNull
    @Override
    public List<Song> getCurrentLoadedList() {
        // Positions in this list are carousel positions.
        return mData;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final ImageView mIvAlbumArt;

        private ViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            // The row is the image itself.
            mIvAlbumArt = itemView;
        }

        private void bindData(@NonNull Song song) {
            // A failed or missing art load shows the launcher icon. The image is resized to
            // BIG_ALBUM_ART_SIZE and cropped to fill the view.
            Glide.with(mIvAlbumArt)
                    .load(song.getAlbumArt())
                    .apply(new RequestOptions().error(R.mipmap.ic_launcher)
                            .override(Constants.BIG_ALBUM_ART_SIZE).centerCrop())
                    .into(mIvAlbumArt);
        }
    }
}
