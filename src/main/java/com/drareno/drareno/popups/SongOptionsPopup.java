/*
 * Builds a two-item popup menu for one song: a download item and a playlist item, chosen from the
 * copy that the song box stores. Each item passes the song to one ClickEvents callback, and the
 * screen that owns the popup decides what the action does. The row's own Song object is used only
 * when the box has no copy.
 */
package com.drareno.drareno.popups;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.interfaces.Method;
import com.drareno.drareno.models.Song;

/**
 * A song row's options menu. It offers what fits the song's state as the song box holds it: a
 * song not in the box is neither downloaded nor in the playlist.
 */
public class SongOptionsPopup {

    @NonNull
    private final ClickEvents mClickEvents;

    public SongOptionsPopup(@NonNull ClickEvents clickEvents) {
        mClickEvents = clickEvents;
    }

    /**
     * Returns the shown menu.
     */
    @NonNull
    public PopupMenu showFor(@NonNull Song song, @NonNull View anchor) {
        // Looked up by id, because the row's object comes from the server and lacks the local
        // flags; get returns null when the song was never stored.
        final Song dbSong = Appli.getInstance().getSongBox().get(song.getSongId());
        // The stored copy is handed on when there is one, so a later put keeps its other flags.
        final Song target = dbSong != null ? dbSong : song;
        // With no stored copy the status counts as 0, so the menu offers a download.
        final int downloadStatus = dbSong != null ? dbSong.getDownloadStatus() : 0;
        final boolean inPlayList = dbSong != null && dbSong.getIsInPlayList();

        final PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        final Menu menu = popup.getMenu();
        // Status 0 is none, 1 to 3 are downloading, queued and paused, 4 is downloaded.
        if (downloadStatus == 0) {
            // Only one download item is ever added, so a song can't be downloaded twice or
            // cancelled while idle.
            add(menu, R.string.option_download, target, mClickEvents::addToDownloads);
        } else if (downloadStatus == 4) {
            add(menu, R.string.option_remove_download, target, mClickEvents::removeFromDownloads);
        } else {
            add(menu, R.string.option_cancel_download, target, mClickEvents::cancelDownload);
        }
        if (inPlayList) {
            add(menu, R.string.option_remove_from_playlist, target, mClickEvents::removeFromPlayList);
        } else {
            add(menu, R.string.option_add_to_playlist, target, mClickEvents::addToPlayList);
        }
        // The menu is filled before show() is called, so both items are present when it appears.
        popup.show();
        return popup;
    }

    private static void add(@NonNull Menu menu, @StringRes int titleId, @NonNull Song song,
            @NonNull Method<Song> action) {
        // The listener holds on to the song chosen above, so a click acts on that copy even if the
        // box changes while the menu is open.
        menu.add(titleId).setOnMenuItemClickListener(item -> {
            action.execute(song);
            // Returning true marks the click as handled, so nothing else processes it.
            return true;
        });
    }

    /**
     * The popup's choices, reported to the screen that shows the row.
     */
    public interface ClickEvents {
        void addToDownloads(@NonNull final Song song);

        void removeFromDownloads(@NonNull final Song song);

        void cancelDownload(@NonNull final Song song);

        void addToPlayList(@NonNull final Song song);

        void removeFromPlayList(@NonNull final Song song);
    }
}
