/*
 * Shows a fully loaded list of songs kept in the base adapter's mData, with no loading row. New
 * lists are applied by diffing against the current one. Each row reads its favourite flag from the
 * app's song box when bound and passes clicks to the screen's ClickEvents. Tapping favourite adds
 * at once, while removing asks for confirmation first.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.interfaces.AdapterList;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.base.BaseRecyclerAdapter;
import com.drareno.drareno.utils.DiffUpdaterUtils;
import com.drareno.drareno.utils.Utils;

import java.util.List;

public class SongsAdapter extends BaseRecyclerAdapter<Song, SongsAdapter.ViewHolder> implements AdapterList<Song> {

    @NonNull
    private final ClickEvents mClickEvents;

    public SongsAdapter(@NonNull ClickEvents clickEvents) {
        super();
        mClickEvents = clickEvents;
    }

    @Override
    protected ViewHolder onCreateHolder(@NonNull final ViewGroup parent, int viewType) {
        // There is one row type, the song_item layout.
        return new ViewHolder(getViewForHolder(parent, R.layout.song_item));
    }

    @Override
    protected void onBindView(@NonNull final ViewHolder holder, final int position) {
        // Every row maps straight onto mData at the same position.
        holder.bindData(mData.get(position), mClickEvents);
    }

    @Override
    public void updateData(@Nullable List<Song> data) {
        // Hands the old and new lists to DiffUpdaterUtils, which works out the change instead of
        // refreshing the whole list.
        DiffUpdaterUtils.update(this, mData, data);
    }

    @NonNull
    @Override
    public List<Song> getCurrentLoadedList() {
        // Returns mData itself, not a copy.
        return mData;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivAlbumArt)
        ImageView mIvAlbumArt;
        @BindView(R.id.ibtOptions)
        ImageButton mIbtOptions;
        @BindView(R.id.tvSongTitle)
        TextView mTvSongTitle;
        @BindView(R.id.tvCategoryName)
        TextView mTvCategoryName;
        @BindView(R.id.tvArtistName)
        TextView mTvArtistName;
        @BindView(R.id.tvViews)
        TextView mTvViews;
        @BindView(R.id.ibtFavourite)
        ImageButton mIbtFavourite;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private boolean isFavourite(long songId) {
            // Looks the song up by id in the app's song box; a missing entry counts as not a
            // favourite.
            Song favSong = Appli.getInstance().getSongBox().get(songId);
            if (favSong != null) {
                return favSong.getIsFavourite();
            }
            return false;
        }

        private void bindData(@NonNull final Song song, @NonNull final ClickEvents clickEvents) {
            // Overwrites the song's flag from the stored copy on every bind, so the icon reflects
            // stored state.
            song.setFavourite(isFavourite(song.getSongId()));
            mTvSongTitle.setText(song.getSongTitle());
            mTvCategoryName.setText(song.getCategoryName());
            mTvArtistName.setText(song.getArtistName());
            mTvViews.setText(song.getVisit().concat(" times"));
            mIbtOptions.setOnClickListener(v -> clickEvents.onOptionsClick(song, mIbtOptions));
            setAlbumArt(song.getAlbumArt());
            itemView.setOnClickListener(v -> clickEvents.onSongClick(song));
            if (song.getIsFavourite()) {
                mIbtFavourite.setImageResource(R.drawable.baseline_favorite_white_48);
            } else {
                mIbtFavourite.setImageResource(R.drawable.baseline_favorite_border_white_48);
            }
            // Adding a favourite happens at once; removing one waits for Yes in the dialog, and
            // only then updates the flag, the listener and the icon.
            mIbtFavourite.setOnClickListener(view -> {
                if (song.getIsFavourite()) {
                    Utils.showYesNoAlert(view.getContext(), R.string.cnfrm_remove_favourite, dialog -> {
                        song.setFavourite(false);
                        clickEvents.removeFromFavourites(song);
                        mIbtFavourite.setImageResource(R.drawable.baseline_favorite_border_white_48);
                        dialog.dismiss();
                    });
                } else {
                    song.setFavourite(true);
                    mIbtFavourite.setImageResource(R.drawable.baseline_favorite_white_48);
                    clickEvents.addToFavourites(song);
                }
            });
        }

        private void setAlbumArt(String imageUrl) {
            // Loads the art at a fixed 108 by 108 pixels with a quarter-size thumbnail first,
            // showing the launcher icon if loading fails.
            Glide.with(mIvAlbumArt)
                    .load(imageUrl)
                    .apply(new RequestOptions().error(R.mipmap.ic_launcher).override(108, 108).fitCenter())
                    .thumbnail(0.25f)
                    .into(mIvAlbumArt);
        }
    }

    /**
     * Row callbacks supplied by the screen that owns the list.
     */
    public interface ClickEvents {
        void onSongClick(@NonNull final Song song);

        void onOptionsClick(@NonNull final Song song, @NonNull final View anchor);

        void addToFavourites(@NonNull final Song song);

        void removeFromFavourites(@NonNull final Song song);
    }
}
