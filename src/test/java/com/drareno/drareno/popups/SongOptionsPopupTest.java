/*
 * Checks that the song options popup builds its download and playlist choices from the Song stored
 * in the box under the same id, not from the Song passed in. It also checks that a tap hands that
 * stored copy to the listener. The listener is a dynamic proxy that records each call's method
 * name and the passed song's download status. The final list therefore shows both which action ran
 * and which copy it received.
 */
package com.drareno.drareno.popups;

import static org.junit.Assert.assertEquals;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.ContactActivity;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.testsupport.AppTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SongOptionsPopupTest extends AppTest {

    private final List<String> mCalls = new ArrayList<>();
    /**
     * Every ClickEvents method reaches this handler, which casts args[0] to Song; each method must
     * take the song as its first argument.
     */
    private final SongOptionsPopup mPopup = new SongOptionsPopup((SongOptionsPopup.ClickEvents) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{SongOptionsPopup.ClickEvents.class},
            (proxy, method, args) -> mCalls.add(method.getName() + " " + ((Song) args[0]).getDownloadStatus())));

    @Test
    public void choicesFollowTheStoredDownloadAndPlaylistState() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        // Only the id and title are set. This row Song keeps its default download and playlist
        // state throughout, because only stored is changed later.
        Song song = new Gson().fromJson("{\"song_id\":7,\"song_title\":\"Seven\"}", Song.class);

        // Not in the box: neither downloaded nor in the playlist.
        assertEquals(titles(activity, R.string.option_download, R.string.option_add_to_playlist),
                choose(mPopup.showFor(song, anchor), 0));

        // The box's copy decides, not the row's, and is the one handed on.
        Song stored = new Gson().fromJson("{\"song_id\":7,\"song_title\":\"Seven\"}", Song.class);
        stored.setInPlayList(true);
        // Statuses 1 to 3 all offer cancel. Index 1 taps the playlist removal, so the recorded
        // status shows which copy was handed on.
        for (int status : new int[]{1, 2, 3}) {
            stored.setDownloadStatus(status);
            Appli.getInstance().getSongBox().put(stored);
            assertEquals(titles(activity, R.string.option_cancel_download, R.string.option_remove_from_playlist),
                    choose(mPopup.showFor(song, anchor), 1));
        }
        // At status 4 the first choice turns into removing the download, and index 0 taps it.
        stored.setDownloadStatus(4);
        Appli.getInstance().getSongBox().put(stored);
        assertEquals(titles(activity, R.string.option_remove_download, R.string.option_remove_from_playlist),
                choose(mPopup.showFor(song, anchor), 0));

        // The first call reports status 0 because no stored copy existed yet. The later calls
        // report 1 to 4, the stored copy's statuses, even though the row Song never changed.
        assertEquals(Arrays.asList("addToDownloads 0", "removeFromPlayList 1", "removeFromPlayList 2",
                "removeFromPlayList 3", "removeFromDownloads 4"), mCalls);
    }

    /** Taps the item at the given place and returns the titles shown. */
    private static List<String> choose(PopupMenu popup, int index) {
        Menu menu = popup.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        ((MenuBuilder) menu).performItemAction(menu.getItem(index), 0);
        return titles;
    }

    private static List<String> titles(ContactActivity activity, int... ids) {
        List<String> titles = new ArrayList<>();
        // The expected titles are resolved from string resources in the given order, to match the
        // menu positions.
        for (int id : ids) titles.add(activity.getString(id));
        return titles;
    }
}
