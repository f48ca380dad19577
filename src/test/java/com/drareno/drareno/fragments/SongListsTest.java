/*
 * Drives the main screen, the song search screen and the artist search screen against the served
 * catalogue, and checks the rows each list shows. rowsOf waits until an adapter holds an exact
 * count, lays the list out and reads one text view per row. scrollToEnd keeps showing the current
 * last item so that paging asks for the next page. title idles the main looper so that a pending
 * fragment transaction has set the toolbar title. Counts include the loading row, so a full page
 * of 20 songs shows as 21 rows.
 */
package com.drareno.drareno.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.activities.SearchActivity;
import com.drareno.drareno.activities.SongsSearchActivity;
import com.drareno.drareno.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * The server's lists as the screens show them: Songs and Albums tabs, drawer categories, an
 * artist's songs, song search and artist search.
 */
public class SongListsTest extends AppTest {

    @Test
    public void songsTabPagesTheCatalogueWithALoadingRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView songs = main.findViewById(R.id.rvSongs);
        // 45 songs: pages of 20, 20 and 5; the loading row follows a full page.
        assertEquals("Morning Light", rowsOf(songs, R.id.tvSongTitle, 21).get(0));
        // 41 rows are 40 songs plus the loading row after the second full page. The last laid-out
        // child is then that row, which has no title view and holds a ProgressBar.
        scrollToEnd(songs, 41);
        ViewGroup last = (ViewGroup) songs.getChildAt(songs.getChildCount() - 1);
        assertNull(last.findViewById(R.id.tvSongTitle));
        assertTrue(last.getChildAt(0) instanceof ProgressBar);
        // The short third page is the last: no loading row after it.
        scrollToEnd(songs, 45);
        // lastTitle also checks that every child has a title, so reaching exactly 45 rows proves
        // that no loading row follows the short page.
        assertEquals("Tone Deaf Love", lastTitle(songs));
    }

    @Test
    public void letterTabListsItsArtistsAndAnArtistOpensTheirSongs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView artists = main.findViewById(R.id.rvArtists);
        // Waiting for the default tab's ten rows before selecting another tab keeps a late result
        // from the first tab out of the count of two that follows.
        rowsOf(artists, R.id.tvArtistName, 10);
        ((TabLayout) main.findViewById(R.id.alphabetTabs)).getTabAt(2).select(); // "B", after a hidden tab and "A"
        assertEquals(Arrays.asList("Blue Harbor", "Bright Hollow"), rowsOf(artists, R.id.tvArtistName, 2));

        // Child 1 is the second artist under "B". Its name becomes the toolbar title, and its
        // three songs replace the artist list.
        artists.getChildAt(1).performClick();
        assertEquals("Bright Hollow", title(main));
        assertEquals(Arrays.asList("Hollow Tree", "River Bend", "Bramble Path"),
                rowsOf(main.findViewById(R.id.rvSongs), R.id.tvSongTitle, 3));
    }

    @Test
    public void categoryListsItsArtistsWhoseSongsPagePastTheFirstPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawerMain)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navMain)).getMenu().performIdentifierAction(R.id.navCategories, 0);
        assertEquals(main.getString(R.string.title_categories), title(main));
        RecyclerView categories = main.findViewById(R.id.rvCategories);
        assertEquals(Arrays.asList("Pop", "Rock", "Jazz", "Folk"), rowsOf(categories, R.id.tvCategoryName, 4));

        // The first category, Pop, is opened. Its name becomes the title, and only its three
        // artists are listed.
        categories.getChildAt(0).performClick();
        assertEquals("Pop", title(main));
        RecyclerView artists = main.findViewById(R.id.rvArtists);
        assertEquals(Arrays.asList("Amber Lane", "Delta Rain", "Silver Moth"), rowsOf(artists, R.id.tvArtistName, 3));

        artists.getChildAt(0).performClick();
        assertEquals("Amber Lane", title(main));
        RecyclerView songs = main.findViewById(R.id.rvSongs);
        // 21 rows are a full first page plus the loading row. The second page is short, so the
        // list ends at 22 rows that all have titles.
        rowsOf(songs, R.id.tvSongTitle, 21);
        scrollToEnd(songs, 22);
        assertEquals("Amber Dreams", lastTitle(songs));
    }

    @Test
    public void searchActionListsMatchingSongsAndCloseClearsTheQuery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // The toolbar action only records the activity start. The search screen is built here from
        // that recorded intent.
        ActivityController<SongsSearchActivity> controller = Robolectric.buildActivity(SongsSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView songs = controller.get().findViewById(R.id.rvSongs);
        // Before any query, the screen lists the catalogue's first page with its loading row.
        rowsOf(songs, R.id.tvSongTitle, 21);

        // The query is submitted (the second argument is true). Only the three titles containing
        // "morning" remain, and they have no loading row.
        searchView(controller.get()).setQuery("morning", true);
        assertEquals(Arrays.asList("Morning Light", "Delta Morning", "Silver Morning"),
                rowsOf(songs, R.id.tvSongTitle, 3));
        // Rotated: the same results.
        SongsSearchActivity search = controller.recreate().get();
        songs = search.findViewById(R.id.rvSongs);
        // The SearchView is looked up again because recreate() returns a new activity with its own
        // toolbar menu.
        SearchView query = searchView(search);
        assertEquals(Arrays.asList("Morning Light", "Delta Morning", "Silver Morning"),
                rowsOf(songs, R.id.tvSongTitle, 3));

        // search_close_btn is the SearchView's clear button. Clearing the query brings back the
        // unfiltered first page, whose second row is checked.
        query.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", query.getQuery().toString());
        assertEquals("Paper Boats", rowsOf(songs, R.id.tvSongTitle, 21).get(1));
    }

    @Test
    public void artistSearchListsMatchingArtistsThatOpenTheirSongs() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        RecyclerView artists = search.findViewById(R.id.rvArtists);
        rowsOf(artists, R.id.tvArtistName, 10);
        // "er" matches two artists, so the list drops from ten rows to two.
        searchView(search).setQuery("er", true);
        assertEquals(Arrays.asList("Amber Lane", "Silver Moth"), rowsOf(artists, R.id.tvArtistName, 2));

        artists.getChildAt(1).performClick();
        assertEquals("Silver Moth", title(search));
        // While an artist's songs are shown, the search action is hidden. The same check after
        // recreating shows that this state survives rotation.
        assertFalse(((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        assertEquals(Arrays.asList("Moth to Flame", "Silver Morning"),
                rowsOf(search.findViewById(R.id.rvSongs), R.id.tvSongTitle, 2));

        // Rotated: the same songs, title and hidden search action.
        search = controller.recreate().get();
        assertEquals("Silver Moth", title(search));
        assertFalse(((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        assertEquals(Arrays.asList("Moth to Flame", "Silver Morning"),
                rowsOf(search.findViewById(R.id.rvSongs), R.id.tvSongTitle, 2));
    }

    private static String title(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle(); // the fragment transaction
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static SearchView searchView(Activity activity) {
        // The SearchView is the action view of the search menu item, so it can only be found once
        // the toolbar menu has been inflated.
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
    }

    /** The texts of the rows shown once the list holds count rows, a loading row included. */
    private static List<String> rowsOf(RecyclerView list, int textId, int count) {
        // The wait compares the adapter's item count for equality, not the children, so for
        // example 21 and 41 rows are told apart.
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
        // Items the adapter already reports become child views only after a layout pass, so the
        // list is laid out before the texts are read.
        layout(list);
        return rowTexts(list, textId);
    }

    /** Shows the last row, as a user scrolling down would, until the list holds count rows. */
    private static void scrollToEnd(RecyclerView list, int count) {
        waitFor(count + " rows", () -> {
            // Each try scrolls to whatever is last now: the loading row, or the last song once a
            // page arrives. Paging is triggered again and again until count is reached.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            layout(list);
            return list.getAdapter().getItemCount() == count;
        });
        // Once count is reached, the final item is brought into view so that its row is among the
        // children that lastTitle and the loading-row checks read.
        list.scrollToPosition(count - 1);
        layout(list);
    }

    private static String lastTitle(RecyclerView list) {
        List<String> titles = rowTexts(list, R.id.tvSongTitle);
        // A loading row has no title view, so a title count equal to the child count shows that no
        // loading row is present.
        assertEquals(list.getChildCount(), titles.size()); // no loading row
        return titles.get(titles.size() - 1);
    }
}
