/*
 * Shows the active downloads in a RecyclerView, with a progress bar and pause, resume and cancel
 * buttons for each song. The data lives in the base adapter's mData. updateData hands the old and
 * new lists to DiffUpdaterUtils instead of replacing them wholesale, and onBindView then fills
 * each changed row. Every button forwards its song to the ClickEvents callback given to the
 * constructor, which carries out the action.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.base.BaseRecyclerAdapter;
import com.drareno.drareno.utils.DiffUpdaterUtils;

import java.util.List;

/**
 * Songs being downloaded, queued or paused, each with its progress and the actions its status
 * allows.
 */
public class DownloadingSongsAdapter extends BaseRecyclerAdapter<Song, DownloadingSongsAdapter.ViewHolder> {

    @NonNull
    private final ClickEvents mClickEvents;

    public DownloadingSongsAdapter(@NonNull ClickEvents clickEvents) {
        super();
        mClickEvents = clickEvents;
    }

    @Override
    protected ViewHolder onCreateHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getViewForHolder(parent, R.layout.downloading_song_item));
    }

    @Override
    protected void onBindView(@NonNull ViewHolder holder, int position) {
        // The holder receives the callback on each bind because its listeners capture the song of
        // that bind.
        holder.bindData(mData.get(position), mClickEvents);
    }

    @Override
    public void updateData(@Nullable List<Song> data) {
        // Progress updates arrive often; a diff rebinds rows in place instead of redrawing all.
        DiffUpdaterUtils.update(this, mData, data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvSongTitle)
        TextView mTvSongTitle;
        @BindView(R.id.pbDownload)
        ProgressBar mPbDownload;
        @BindView(R.id.ibtPause)
        ImageButton mIbtPause;
        @BindView(R.id.ibtResume)
        ImageButton mIbtResume;
        @BindView(R.id.ibtCancel)
        ImageButton mIbtCancel;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bindData(@NonNull final Song song, @NonNull final ClickEvents clickEvents) {
            mTvSongTitle.setText(song.getSongTitle());
            // The maximum is set on every bind, before the progress. That way the progress is
            // measured against MAX_DOWNLOAD_PROGRESS and not clamped to an earlier maximum.
            mPbDownload.setMax(Constants.MAX_DOWNLOAD_PROGRESS);
            mPbDownload.setProgress(song.getDownloadProgress());
            // Status 3 is paused and can be resumed; 1 (downloading) and 2 (queued) can be paused.
            final boolean paused = song.getDownloadStatus() == 3;
            // Exactly one of pause and resume is visible. GONE also removes the hidden button from
            // the layout.
            mIbtPause.setVisibility(paused ? View.GONE : View.VISIBLE);
            mIbtResume.setVisibility(paused ? View.VISIBLE : View.GONE);
            mIbtPause.setOnClickListener(v -> clickEvents.pauseDownload(song));
            mIbtResume.setOnClickListener(v -> clickEvents.resumeDownload(song));
            // Cancel is wired in every status, whatever the pause state.
            mIbtCancel.setOnClickListener(v -> clickEvents.cancelDownload(song));
        }
    }

    public interface ClickEvents {
        void pauseDownload(@NonNull final Song song);

        void resumeDownload(@NonNull final Song song);

        void cancelDownload(@NonNull final Song song);
    }
}
