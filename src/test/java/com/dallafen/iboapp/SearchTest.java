/*
 * Drives in-app search for each module through the real UI, after a playlist has been loaded the
 * way the licensed start loads it. startMain builds a one-playlist user model and opens the main
 * screen. openSearch taps a module in the menu, waits for its search button, presses it and
 * returns the SearchFragment. type then sets the query and idles so that texts reads the filtered
 * grid. The tests cover case-insensitive matching, blank queries and hidden movies. They also
 * cover where a clicked result leads, which depends on whether the playlist came from an Xtream
 * panel or an M3U file.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.clickRow;
import static com.dallafen.iboapp.AppTestSupport.current;
import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static com.dallafen.iboapp.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.fragments.MovieInfoFragment;
import com.dallafen.iboapp.fragments.PlayerFragment;
import com.dallafen.iboapp.fragments.SearchFragment;
import com.dallafen.iboapp.fragments.SeriesInfoFragment;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.standins.StandInServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Search from Movies, Series and Live TV, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
        // Storage permission is granted before any activity starts.
        AppTestSupport.grantStoragePermission();
        // a fresh process has no Xtream panel yet
        XtreamServiceKt.setXtream_BASE_URL("");
        // Empty base URL, username and password mean that only an Xtream playlist loaded later
        // sets real panel values.
        XtreamServiceKt.setXtream_USERNAME("");
        XtreamServiceKt.setXtream_PASSWORD("");
    }

    @Test
    public void movieSearchFiltersTitlesIgnoringCaseLeavesHiddenOutAndOpensTheMovie() {
        MainActivity main = startMain(xtreamUrl());
        // as the parental control's hide list marks a category and its streams
        for (StreamCategory category : IboRepositoryKt.getRepository(main).getMovieCategories()) {
            // Every category's flag is set each time, true only for the adult movie category, so
            // no flag from an earlier run stays on.
            category.setHidden(category.getTitle().equals("Adult XXX Movies"));
        }
        for (StreamInfo movie : IboRepositoryKt.getRepository(main).getMovieStreams()) {
            // Streams carry their own hidden flag, separate from the category flag. It is set here
            // for the movies with catId 13.
            movie.setHidden(movie.getCatId() == 13);
        }
        SearchFragment search = openSearch(main, 1);
        RecyclerView results = search.requireView().findViewById(R.id.search_grid_view);

        // An upper-case query still matches "The ..." titles, so matching ignores case.
        type(search, "THE");
        assertEquals(Arrays.asList("The Lighthouse Keeper", "The Wrong Wedding"), texts(results, R.id.video_title));
        // A query of spaces only leaves the previous results as they were, rather than clearing
        // them or listing every title.
        type(search, "   ");
        assertEquals(Arrays.asList("The Lighthouse Keeper", "The Wrong Wedding"), texts(results, R.id.video_title));
        // No results for "xxx" shows that the movies flagged hidden above are left out of search.
        type(search, "xxx");
        assertEquals(Collections.emptyList(), texts(results, R.id.video_title));
        type(search, "winter");
        assertEquals(Arrays.asList("Winter Orchard"), texts(results, R.id.video_title));

        // Clicking a movie result opens its info screen.
        clickRow(results, 0);
        MovieInfoFragment info = (MovieInfoFragment) current(main);
        assertEquals("Winter Orchard", ((TextView) info.requireView().findViewById(R.id.movie_title1)).getText().toString());
        TextView details = info.requireView().findViewById(R.id.movie_details);
        // The details text arrives after the screen is shown, so the test polls until the expected
        // credit appears.
        idleUntil("movie details", () -> details.getText().toString().contains("Pieter Lund"));
    }

    @Test
    public void anXtreamSeriesResultOpensItsInfoAndAChannelResultPlays() {
        MainActivity main = startMain(xtreamUrl());
        SearchFragment search = openSearch(main, 2);
        // Lower-case "north" finds the series, using the same case-insensitive match as movies.
        type(search, "north");
        RecyclerView results = search.requireView().findViewById(R.id.search_grid_view);
        assertEquals(Arrays.asList("Northern Line"), texts(results, R.id.video_title));
        clickRow(results, 0);
        assertTrue(current(main) instanceof SeriesInfoFragment);

        // Three presses go back from series info to search, to the Series screen and then to the
        // menu. The idle below lets those transactions finish before the menu is tapped again.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        AppTestSupport.idleFor(100);
        search = openSearch(main, 0);
        type(search, "NEWS");
        RecyclerView channels = search.requireView().findViewById(R.id.search_grid_view);
        // Channel rows show their title in channel_item_title, not video_title.
        assertEquals(Arrays.asList("Harbour News 24"), texts(channels, R.id.channel_item_title));
        clickRow(channels, 0);
        assertTrue(current(main) instanceof PlayerFragment);
        // A channel result opens the player under the tag "LIVE_TV".
        assertEquals("LIVE_TV", current(main).getTag());
    }

    @Test
    public void anM3uSeriesResultPlaysInsteadOfOpeningTheInfoThatNeedsThePanel() {
        // With an M3U playlist the panel credentials stay as emptied in setUp, so no series info
        // can be fetched.
        MainActivity main = startMain(StandInServers.m3uPlaylistUrl());
        SearchFragment search = openSearch(main, 2);
        type(search, "flatmates s02");
        RecyclerView results = search.requireView().findViewById(R.id.search_grid_view);
        // The space inside "flatmates s02" is part of the match, which picks out only the two
        // season-2 episodes.
        assertEquals(Arrays.asList("Flatmates S02E01", "Flatmates S02E02"), texts(results, R.id.video_title));
        clickRow(results, 1);
        // A series result from an M3U playlist goes straight to the player instead of the series
        // info screen.
        assertTrue(current(main) instanceof PlayerFragment);
        assertEquals("LIVE_TV", current(main).getTag());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String xtreamUrl() {
        return StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS);
    }

    /** Loads the playlist as the start does behind the licence check, then opens the main screen. */
    private static MainActivity startMain(String url) {
        // Builds a user model holding one playlist named "Catalogue". get() returns the started
        // MainActivity.
        return AppTestSupport.startMain(AppTestSupport.userModel(1, "00000", "Catalogue", url)).get();
    }

    /** Opens a module from the menu (0 Live TV, 1 Movies, 2 Series) and presses its search button. */
    private static SearchFragment openSearch(MainActivity main, int module) {
        clickRow(main.findViewById(R.id.module_list_view), module);
        // The search button belongs to the module screen that the click made current.
        View searchButton = current(main).requireView().findViewById(R.id.search_button);
        // The button is polled because it may not be shown yet when the module screen first
        // becomes current.
        idleUntil("search button", () -> searchButton.isShown());
        searchButton.performClick();
        // A fixed idle gives the fragment transaction time to make SearchFragment the current
        // fragment before the cast.
        AppTestSupport.idleFor(150);
        return (SearchFragment) current(main);
    }

    private static void type(SearchFragment search, String text) {
        ((EditText) search.requireView().findViewById(R.id.search_input)).setText(text);
        // Search filters on the text change. The idle lets the grid update before the results are
        // read.
        AppTestSupport.idleFor(100);
    }

    private static List<String> texts(RecyclerView grid, int id) {
        List<String> out = new ArrayList<>();
        // Loops over the adapter's item count, not the child count, so rows outside the viewport
        // are read as well, through row.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(grid, i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
