/*
 * Tests the song paging rules against REST_API and the app's paged view models. The first test
 * reads one page of every song and checks which of its songs belong to one artist. The others
 * build a view model, observe its LiveData so the pager starts, wait for the first page, then read
 * the request state or call the data source directly. Artists are looked up by a letter through
 * artist.
 */
package com.drareno.drareno.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.arch.paging.PagedList;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.songs.LiveSongsViewModel;
import com.drareno.drareno.data.songs.SongsViewModel;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.SongsResponse;
import com.drareno.drareno.testsupport.AppTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the song lists: an artist's songs of a response, and where paging ends. */
public class PagingRulesTest extends AppTest {

    @Test
    public void responseGivesAnArtistsSongsAndEveryArtistsForNewArtist() throws Exception {
        // Page 2 of every song: 20 songs, the three of Blue Harbor among them.
        SongsResponse page = REST_API.API.requestAllSongs(2).execute().body();
        Artist blueHarbor = artist("B");
        // A blank Artist matches every song on the page, so all 20 come back.
        assertEquals(20, page.getSongs(new Artist()).size());
        assertEquals(Arrays.asList("Harbor Lights", "Stone and Salt", "Rust and Thunder"),
                titles(page.getSongs(blueHarbor)));
        // A response parsed from an empty object has no song list, and getSongs still returns an
        // empty list instead of failing.
        assertTrue(new Gson().fromJson("{}", SongsResponse.class).getSongs(blueHarbor).isEmpty());
    }

    @Test
    public void shortPageIsTheLastAndAFailedPageIsAskedAgain() throws Exception {
        LiveSongsViewModel model = new LiveSongsViewModel(RuntimeEnvironment.getApplication());
        LiveData<PagedList<Song>> songs = model.getLiveData(artist("A")); // Amber Lane: 22 songs
        // A paged LiveData computes nothing until it is active, so an observer is attached even
        // though it ignores the values.
        songs.observeForever(list -> { });
        waitFor("first page", () -> songs.getValue() != null);
        assertEquals(20, songs.getValue().size());
        // 20 of the 22 songs fill a whole page, so the list is not marked as finished.
        assertFalse(request(model).isLastRow());

        @SuppressWarnings("unchecked")
        ItemKeyedDataSource<Long, Song> source = (ItemKeyedDataSource<Long, Song>) songs.getValue().getDataSource();
        // An interrupted fetch thread fails the call as a lost connection would.
        assertTrue(loadAfter(source, true).isEmpty());
        // The failed load delivered no songs and recorded REST_API.API_FAILURE on the model's
        // request.
        assertEquals(REST_API.API_FAILURE, request(model).getCode());
        // The retry asks for page 2 again: its two songs, a short page, so the last one.
        assertEquals(Arrays.asList("Last Train Home", "Amber Dreams"), titles(loadAfter(source, false)));
        // 2 songs is fewer than the page size of 20, so the retry's page is taken as the end and
        // isLastRow turns true.
        assertEquals(200, request(model).getCode());
        assertTrue(request(model).isLastRow());
    }

    @Test
    public void fullPagesWithoutAnArtistsSongsDoNotEndTheirList() throws Exception {
        SongsViewModel model = new SongsViewModel(RuntimeEnvironment.getApplication());
        // Silver Moth's two songs are on page 3 of every song; pages 1 and 2 are full.
        LiveData<PagedList<Song>> songs = model.getLiveData(artist("S"));
        songs.observeForever(list -> { });
        waitFor("first page", () -> songs.getValue() != null);
        // The first page holds only Silver Moth's two songs, so the model kept fetching past full
        // pages that had none of them.
        assertEquals(Arrays.asList("Moth to Flame", "Silver Morning"), titles(songs.getValue()));
    }

    private static Artist artist(String letter) throws Exception {
        // Asks for page 1 of the artists for that letter, with the other filters empty, and takes
        // the first one; an empty result throws here.
        return REST_API.API.requestArtists(1, letter, "", "").execute().body().getArtists().get(0);
    }

    private static NetworkRequest request(LiveSongsViewModel model) {
        // Idles the main looper first so that values posted from the fetch thread reach the
        // LiveData before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return model.getNetworkRequest().getValue();
    }

    /** Loads the next page on a fetch thread of its own, as the pager does. */
    private static List<Song> loadAfter(ItemKeyedDataSource<Long, Song> source, boolean interrupted)
            throws InterruptedException {
        List<Song> page = new ArrayList<>();
        Thread fetch = new Thread(() -> {
            if (interrupted) Thread.currentThread().interrupt();
            source.loadAfter(new ItemKeyedDataSource.LoadParams<>(0L, 20), new ItemKeyedDataSource.LoadCallback<Song>() {
                @Override
                public void onResult(@NonNull List<Song> data) {
                    page.addAll(data);
                }
            });
        });
        fetch.start();
        // join makes the call synchronous, so page holds whatever onResult delivered, or stays
        // empty if onResult never ran.
        fetch.join();
        return page;
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getSongTitle());
        return titles;
    }
}
