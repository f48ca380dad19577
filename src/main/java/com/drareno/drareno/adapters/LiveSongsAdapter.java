/*
 * Shows a paged list of songs with an extra loading row at the end until the caller calls
 * setLastRow(true). Rows come from PagedListAdapter using the shared song diff callback. Each
 * bound row reads the song's favourite flag from the app's song box and passes clicks to
 * ClickEvents. The favourite button updates its own icon and tells the listener; removal asks for
 * confirmation first. Placeholder items, which are null, are shown as blank rows with no
 * listeners.
 */
package com.drareno.drareno.adapters;

import android.arch.paging.PagedListAdapter;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.interfaces.AdapterList;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.DiffCallback;
import com.drareno.drareno.utils.CollectionUtils;
import com.drareno.drareno.utils.Utils;

import java.util.List;

public class LiveSongsAdapter extends PagedListAdapter<Song, RecyclerView.ViewHolder> implements AdapterList<Song> {

    /**
     * Row type for a song.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    /**
     * Row type for the trailing loading spinner.
     */
    private static final int VIEW_TYPE_LOADING = 1;
    @NonNull
    private final ClickEvents mClickEvents;
    /**
     * True once no more pages are expected; the loading row is then dropped.
     */
    private boolean mLastRow;

    public LiveSongsAdapter(@NonNull ClickEvents clickEvents) {
        super(DiffCallback.SONG_DIFF_CALLBACK);
        mClickEvents = clickEvents;
        mLastRow = false;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.song_item, parent, false);
                holder = new ViewHolder(v1);
                break;

            case VIEW_TYPE_LOADING:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_item, parent, false);
                holder = new RecyclerView.ViewHolder(v2) {
                };
                break;

            default:
                throw new IllegalArgumentException("Invalid ViewType");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Loading rows need no binding, so only content rows are handled.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CONTENT:
                Song song = getItem(position);
                // A null item is a paging placeholder not yet loaded; clear() blanks the row so it
                // shows no old data.
                if (song != null) {
                    ((ViewHolder) holder).bindData(song, mClickEvents);
                } else {
                    ((ViewHolder) holder).clear();
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the loading row while more is expected. Example: 20 loaded songs,
        // mLastRow false, count 21, so position 20 is loading and positions 0 to 19 are songs.
        if (!mLastRow && (position == getItemCount() - 1)) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the loaded songs holds the loading row until the last page.
        return super.getItemCount() + (mLastRow ? 0 : 1);
    }

    @NonNull
    @Override
    public List<Song> getCurrentLoadedList() {
        // Wraps getCurrentList(), which can be null before a list is submitted.
        return CollectionUtils.nonNull(getCurrentList());
    }

    /**
     * A full refresh is needed because the row count and the type of the last row both change.
     */
    public void setLastRow(boolean lastRow) {
        mLastRow = lastRow;
        notifyDataSetChanged();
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

        /**
         * Looks the song up by id in the app's song box; a missing entry counts as not a
         * favourite.
         */
        private boolean isFavourite(long songId) {
            Song favSong = Appli.getInstance().getSongBox().get(songId);
            if(favSong!=null){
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
            // getVisit is a string; the suffix gives, say, "12 times".
            mTvViews.setText(song.getVisit().concat(" times"));
            mIbtOptions.setOnClickListener(view -> clickEvents.onOptionsClick(song, mIbtOptions));
            setAlbumArt(song.getAlbumArt());
            itemView.setOnClickListener(view -> clickEvents.onSongClick(song));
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
            // Requests the art at the shared medium size with a quarter-size thumbnail first,
            // showing the launcher icon if loading fails.
            Glide.with(mIvAlbumArt)
                    .load(imageUrl)
                    .apply(new RequestOptions().error(R.mipmap.ic_launcher).override(Constants.MEDIUM_ALBUM_ART_SIZE).fitCenter())
                    .thumbnail(0.25f)
                    .into(mIvAlbumArt);
        }

        private void clear() {
            mTvSongTitle.setText("");
            mTvCategoryName.setText("");
            mTvArtistName.setText("");
            mTvViews.setText("");
            itemView.setOnClickListener(null);
            mIbtOptions.setOnClickListener(null);
            // Resource 0 clears the image.
            mIvAlbumArt.setImageResource(0);
            mIbtFavourite.setImageResource(0);
            mIbtFavourite.setOnClickListener(null);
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
