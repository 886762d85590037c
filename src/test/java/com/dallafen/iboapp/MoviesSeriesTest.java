/*
 * Robolectric tests that drive MainActivity through the Movies and Series modules: each test
 * starts from reset app state, loads a playlist with startMain, opens a module tile with
 * openModule, then clicks rows and reads views through the helpers. The repository from repo() is
 * the state the tests share with the app: they change its lists (resume positions, favourites,
 * hidden flags) before or after opening a screen, then check both the screen and the repository.
 * useCatalogue points a system property at an edited copy of the catalogue data before the
 * playlist loads, and tearDown clears that property so the next test gets the unchanged data.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.clickRow;
import static com.dallafen.iboapp.AppTestSupport.current;
import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static com.dallafen.iboapp.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.fragments.MovieInfoFragment;
import com.dallafen.iboapp.fragments.PlayerFragment;
import com.dallafen.iboapp.fragments.SeriesInfoFragment;
import com.dallafen.iboapp.fragments.SortOptionsFragment;
import com.dallafen.iboapp.fragments.VLCPlayerFragment;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.standins.StandInServers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Browse, sort, movie info, series info and the category grid's edges, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MoviesSeriesTest {
    /**
     * System property that useCatalogue sets to its edited data directory; tearDown clears it
     * after every test.
     */
    private static final String DATA_DIR_PROPERTY = "iboapp.stubs.data";

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
        AppTestSupport.grantStoragePermission();
        // a fresh process has no Xtream panel yet
        XtreamServiceKt.setXtream_BASE_URL("");
        XtreamServiceKt.setXtream_USERNAME("");
        XtreamServiceKt.setXtream_PASSWORD("");
    }

    @After
    public void tearDown() {
        // Without this the edited catalogue of one test would still be read by the tests that run
        // after it.
        System.clearProperty(DATA_DIR_PROPERTY);
    }

    @Test
    public void browseListsCategoriesPostersWithProgressAndAsksThePinForAdult() {
        MainActivity main = startMain(xtreamUrl());
        // Marks a movie as a quarter watched (1,380,000 of 5,520,000) so its poster should show a
        // progress bar, while the other posters should not.
        StreamInfo started = stream(repo().getMovieStreams(), "The Wrong Wedding");
        started.setResumePosition(1_380_000);
        started.setDuration(5_520_000);
        repo().updateStreamResume(started, 2);

        // Tile 1 of the menu is the Movies module.
        View screen = openModule(main, 1);
        RecyclerView categories = screen.findViewById(R.id.category_recycler_view);
        RecyclerView posters = screen.findViewById(R.id.video_recycler_view);
        // The three fixed entries come before the panel's own categories, so panel category rows
        // start at 3.
        assertEquals(Arrays.asList("All Movies", "Favorites", "Recently Viewed", "Drama Movies", "Comedy Movies",
                "Adult XXX Movies"), texts(categories, R.id.category_title));
        assertEquals(Arrays.asList("Winter Orchard", "The Lighthouse Keeper"), texts(posters, R.id.video_title));

        // Row 4 is Comedy Movies; only The Wrong Wedding has a resume position, so only the second
        // poster shows progress.
        clickRow(categories, 4);
        assertEquals(Arrays.asList("Parking Ticket", "The Wrong Wedding"), texts(posters, R.id.video_title));
        assertEquals(Arrays.asList(false, true), progressShown(posters));

        // The adult row leaves the grid empty until a PIN is entered; a wrong PIN only shows a
        // toast, and the value given to userModel in startMain opens the category.
        clickRow(categories, 5);
        assertEquals(0, posters.getAdapter().getItemCount());
        enterPin("1234");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, posters.getAdapter().getItemCount());
        enterPin("00000");
        assertEquals(Arrays.asList("Midnight Studio XXX"), texts(posters, R.id.video_title));
    }

    @Test
    public void sortButtonReordersPostersAndKeepsTheChoiceForLaterCategories() {
        MainActivity main = startMain(xtreamUrl());
        View screen = openModule(main, 1);
        RecyclerView categories = screen.findViewById(R.id.category_recycler_view);
        RecyclerView posters = screen.findViewById(R.id.video_recycler_view);
        assertEquals(Arrays.asList("Winter Orchard", "The Lighthouse Keeper"), texts(posters, R.id.video_title));

        // Sort option 2 reverses the two posters and option 4 puts them back in their first order.
        chooseSort(main, screen, 2);
        assertEquals(Arrays.asList("The Lighthouse Keeper", "Winter Orchard"), texts(posters, R.id.video_title));
        chooseSort(main, screen, 4);
        assertEquals(Arrays.asList("Winter Orchard", "The Lighthouse Keeper"), texts(posters, R.id.video_title));

        // The first test shows Comedy as Parking Ticket then The Wrong Wedding; the reversed order
        // here shows that option 4 still applies after a category change.
        clickRow(categories, 4);
        assertEquals(Arrays.asList("The Wrong Wedding", "Parking Ticket"), texts(posters, R.id.video_title));
        screen.findViewById(R.id.sort_button).performClick();
        AppTestSupport.idleFor(100);
        // Reopening the dialog should mark only the last option chosen, the fifth of five.
        RecyclerView options = sortDialog(main).requireView().findViewById(R.id.sort_options_view);
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            checked.add(((CheckedTextView) row(options, i).findViewById(R.id.option_title)).isChecked());
        }
        assertEquals(Arrays.asList(false, false, false, false, true), checked);
    }

    @Test
    public void movieInfoShowsDetailsTogglesTheFavouriteAndPlaysInTheChosenPlayer() {
        MainActivity main = startMain(xtreamUrl());
        View screen = openModule(main, 1);
        clickPoster(screen, "The Lighthouse Keeper");
        MovieInfoFragment info = (MovieInfoFragment) current(main);
        TextView details = info.requireView().findViewById(R.id.movie_details);
        // The details text fills in after the screen opens, so the test waits until the director's
        // name is there.
        idleUntil("movie details", () -> details.getText().toString().contains("Ana Ribeiro"));
        assertEquals("The Lighthouse Keeper", text(info.requireView(), R.id.movie_title1));
        assertEquals("Released: 2019\nGenre: Drama\nDirector: Ana Ribeiro\nCast: Tomas Veld, Mira Haas, Jon Akers",
                details.getText().toString());
        assertEquals("A retired sailor takes charge of a remote lighthouse and finds letters hidden in its walls.",
                text(info.requireView(), R.id.movie_synopsis));

        TextView favourite = info.requireView().findViewById(R.id.addToFavoritesButton);
        // Each click flips the stream's favourite flag and the button text, and changes the count
        // of the Favorites category, which is index 1 of the movie categories.
        favourite.performClick();
        assertEquals("Remove from Favorites", favourite.getText().toString());
        assertTrue(stream(repo().getMovieStreams(), "The Lighthouse Keeper").isFavorite());
        assertEquals(1, repo().getMovieCategories().get(1).getStreamCount());
        favourite.performClick();
        assertEquals("Add to Favorites", favourite.getText().toString());
        assertEquals(0, repo().getMovieCategories().get(1).getStreamCount());

        // Player position 1 selects the VLC player, so the play button must open
        // VLCPlayerFragment.
        main.saveCurrentPlayerPosition(1);
        info.requireView().findViewById(R.id.play_movie_button).performClick();
        AppTestSupport.idleFor(200);
        assertTrue(current(main) instanceof VLCPlayerFragment);
    }

    @Test
    public void seriesInfoListsSeasonsAndEpisodesPlaysOneAndSavesItsProgressTitle() throws Exception {
        // the panel names the series so that its episode titles hold the letters "SE" before "S02E02"
        useCatalogue(cat -> cat.getAsJsonArray("series").get(0).getAsJsonObject()
                .addProperty("name", "NORTHERN LINE CASE FILES"));
        MainActivity main = startMain(xtreamUrl());
        View screen = openModule(main, 2);
        clickPoster(screen, "NORTHERN LINE CASE FILES");
        SeriesInfoFragment info = (SeriesInfoFragment) current(main);
        ListView seasons = info.requireView().findViewById(R.id.seasons_list_view);
        ListView episodes = info.requireView().findViewById(R.id.episodes_list_view);
        idleUntil("seasons", () -> seasons.getAdapter() != null && episodes.getAdapter() != null);
        assertTrue(text(info.requireView(), R.id.series_info).contains("Director: Hanna Berg."));
        assertEquals("Detectives on a night train solve one case per journey.",
                text(info.requireView(), R.id.series_description));
        assertEquals(Arrays.asList("Season 1", "Season 2"), listTexts(seasons, R.id.season_title));
        assertEquals(Arrays.asList("NORTHERN LINE CASE FILES S01E01 - Departure",
                "NORTHERN LINE CASE FILES S01E02 - Sleeper Car"), listTexts(episodes, R.id.episode_title));

        // Row 1 of the seasons list is Season 2, which has three episodes; the second one is
        // S02E02.
        seasons.performItemClick(seasons, 1, 0);
        assertEquals(3, episodes.getAdapter().getCount());
        assertEquals("NORTHERN LINE CASE FILES S02E02 - Border", listTexts(episodes, R.id.episode_title).get(1));

        // The series favourite works like the movie one: the Favorites category (index 1) counts
        // the series.
        info.requireView().findViewById(R.id.favorite_button).performClick();
        StreamInfo series = stream(repo().getSeriesStreams(), "NORTHERN LINE CASE FILES");
        assertTrue(series.isFavorite());
        assertEquals(1, repo().getSeriesCategories().get(1).getStreamCount());

        // With no player chosen the episode opens PlayerFragment tagged "SERIES", and the series
        // keeps the episode code as its progress title.
        episodes.performItemClick(episodes, 1, 0);
        AppTestSupport.idleFor(200);
        assertTrue(current(main) instanceof PlayerFragment);
        assertEquals("SERIES", current(main).getTag());
        assertEquals("S02E02", series.getProgressTitle());
    }

    @Test
    public void anEpisodeOfASeriesMissingFromTheStoredOnesPlaysAndPausesInEitherPlayer() {
        MainActivity main = startMain(xtreamUrl());
        View screen = openModule(main, 2);
        // Taking the series out of the stored list before its poster is clicked means the info
        // screen opens a series that has no stored entry.
        repo().getSeriesStreams().remove(stream(repo().getSeriesStreams(), "Northern Line"));
        clickPoster(screen, "Northern Line");
        SeriesInfoFragment info = (SeriesInfoFragment) current(main);
        // Player position 0 opens PlayerFragment and 1 opens VLC; each pass plays the first
        // episode and checks that back returns to the same info fragment.
        for (int player = 0; player < 2; player++) {
            main.saveCurrentPlayerPosition(player);
            ListView episodes = info.requireView().findViewById(R.id.episodes_list_view);
            idleUntil("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
            episodes.performItemClick(episodes, 0, 0);
            AppTestSupport.idleFor(200);
            assertTrue(current(main) instanceof PlayerFragment || current(main) instanceof VLCPlayerFragment);
            main.onBackPressed();
            AppTestSupport.idleFor(100);
            assertSame(info, current(main));
        }
    }

    @Test
    public void gridEdgesKeepFocusAndALongPressReordersCategoriesAndSavesTheOrder() {
        MainActivity main = startMain(xtreamUrl());
        View screen = openModule(main, 1);
        RecyclerView categories = screen.findViewById(R.id.category_recycler_view);
        // Rows 0 and 5 are the first and last of the six categories; a focus search past the top,
        // left or bottom edge must stay on the same row.
        View first = row(categories, 0);
        View last = row(categories, 5);
        first.requestFocus();
        assertSame(first, first.focusSearch(View.FOCUS_UP));
        assertSame(first, first.focusSearch(View.FOCUS_LEFT));
        last.requestFocus();
        assertSame(last, last.focusSearch(View.FOCUS_DOWN));

        View comedy = row(categories, 4);
        // A long press on Comedy Movies (row 4) starts a move, and focus up then swaps it with
        // Drama Movies above it; the waits give each move time to finish.
        assertTrue(comedy.performLongClick());
        comedy.requestFocus();
        comedy.focusSearch(View.FOCUS_UP);
        AppTestSupport.idleFor(400);
        // Comedy Movies is now row 3, and moving it up would take it past Recently Viewed, which
        // is fixed, so the order must not change.
        View fixed = row(categories, 3);
        fixed.requestFocus();
        fixed.focusSearch(View.FOCUS_UP); // the fixed entries do not move
        AppTestSupport.idleFor(400);
        last.requestFocus();
        last.focusSearch(View.FOCUS_DOWN); // nor does the last one past the end
        AppTestSupport.idleFor(400);
        assertEquals(Arrays.asList("All Movies", "Favorites", "Recently Viewed", "Comedy Movies", "Drama Movies",
                "Adult XXX Movies"), texts(categories, R.id.category_title));

        // read back as the next start does
        repo().loadDataFromRoom(true);
        ArrayList<StreamCategory> stored = repo().getMovieCategories();
        repo().sortCategories(stored);
        List<String> saved = new ArrayList<>();
        for (StreamCategory category : stored) {
            saved.add(category.getTitle());
        }
        assertEquals(Arrays.asList("All Movies", "Favorites", "Recently Viewed", "Comedy Movies", "Drama Movies",
                "Adult XXX Movies"), saved);
    }

    @Test
    public void allLeavesOutTheStreamsOfHiddenCategoriesForMoviesAndSeries() {
        MainActivity main = startMain(xtreamUrl());
        // Hiding Drama Movies also hides its streams, so the All Movies list (row 0) must leave
        // out its posters and keep the others in order.
        hideCategory(repo().getMovieCategories(), repo().getMovieStreams(), "Drama Movies");
        hideCategory(repo().getSeriesCategories(), repo().getSeriesStreams(), "Comedy Series");

        View movies = openModule(main, 1);
        assertFalse(texts(movies.findViewById(R.id.category_recycler_view), R.id.category_title).contains("Drama Movies"));
        clickRow(movies.findViewById(R.id.category_recycler_view), 0);
        assertEquals(Arrays.asList("The Wrong Wedding", "Parking Ticket", "Midnight Studio XXX"),
                texts(movies.findViewById(R.id.video_recycler_view), R.id.video_title));

        main.onBackPressed();
        AppTestSupport.idleFor(100);
        // The same rule holds for Series: with Comedy Series hidden, All Series has only Northern
        // Line.
        View series = openModule(main, 2);
        clickRow(series.findViewById(R.id.category_recycler_view), 0);
        assertEquals(Arrays.asList("Northern Line"), texts(series.findViewById(R.id.video_recycler_view), R.id.video_title));
    }

    @Test
    public void aModuleWithEveryCategoryOfItsOwnHiddenOpensOnAll() {
        MainActivity main = startMain(xtreamUrl());
        // Indexes from 3 on are the panel's own categories, so this hides every one of them and
        // leaves only the three fixed entries.
        for (StreamCategory category : repo().getSeriesCategories().subList(3, repo().getSeriesCategories().size())) {
            hideCategory(repo().getSeriesCategories(), repo().getSeriesStreams(), category.getTitle());
        }
        // The tile is clicked directly because openModule waits for at least one poster, and here
        // the grid stays empty.
        clickRow(main.findViewById(R.id.module_list_view), 2);
        View series = current(main).requireView();
        assertEquals(Arrays.asList("All Series", "Favorites", "Recently Viewed"),
                texts(series.findViewById(R.id.category_recycler_view), R.id.category_title));
        assertEquals(0, ((RecyclerView) series.findViewById(R.id.video_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aRecycledPosterHidesTheProgressLabelOfTheVideoItShowedBefore() {
        MainActivity main = startMain(xtreamUrl());
        // Northern Line gets a progress title and a resume position, so only its poster shows the
        // progress label.
        StreamInfo started = stream(repo().getSeriesStreams(), "Northern Line");
        started.setProgressTitle("S01E02");
        repo().updateStreamProgressTitle(started, 3);
        started.setResumePosition(600_000);
        started.setDuration(2_940_000);
        repo().updateStreamResume(started, 3);

        View screen = openModule(main, 2);
        RecyclerView posters = screen.findViewById(R.id.video_recycler_view);
        clickRow(screen.findViewById(R.id.category_recycler_view), 0);
        assertEquals(Arrays.asList("Northern Line", "Flatmates"), texts(posters, R.id.video_title));
        assertEquals(Arrays.asList(true, false), labelShown(posters));

        // Sort option 3 swaps the two posters; the label must move with Northern Line, so the row
        // holder that showed it before must hide it for Flatmates.
        chooseSort(main, screen, 3);
        assertEquals(Arrays.asList("Flatmates", "Northern Line"), texts(posters, R.id.video_title));
        assertEquals(Arrays.asList(false, true), labelShown(posters));
    }

    @Test
    public void anM3uMovieOpensItsInfoWithoutThePanelAndAnM3uSeriesPlaysFromTheGrid() {
        // An M3U playlist gives no panel to ask, so the movie info screen shows only the title and
        // the no-information text.
        MainActivity main = startMain(StandInServers.m3uPlaylistUrl());
        View movies = openModule(main, 1);
        clickPoster(movies, "Winter Orchard");
        MovieInfoFragment info = (MovieInfoFragment) current(main);
        AppTestSupport.idleFor(300);
        assertEquals("Winter Orchard", text(info.requireView(), R.id.movie_title1));
        assertEquals(main.getString(R.string.no_information), text(info.requireView(), R.id.movie_details));

        // The first back leaves the info screen and the second leaves the Movies module, which
        // returns to the menu.
        main.onBackPressed();
        main.onBackPressed();
        AppTestSupport.idleFor(100);
        View series = openModule(main, 2);
        // An M3U series entry is played straight from the grid in VLCPlayerFragment tagged
        // "TV_SERIES", without an info screen.
        clickPoster(series, "Northern Line S01E02");
        assertTrue(current(main) instanceof VLCPlayerFragment);
        assertEquals("TV_SERIES", current(main).getTag());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String xtreamUrl() {
        return StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS);
    }

    private static IboRepository repo() {
        return IboRepositoryKt.getRepository(RuntimeEnvironment.getApplication());
    }

    /** Loads the playlist as the start does behind the licence check, then opens the main screen. */
    private static MainActivity startMain(String url) {
        // The activity is taken from the controller returned by AppTestSupport.startMain.
        return AppTestSupport.startMain(AppTestSupport.userModel(1, "00000", "Catalogue", url)).get();
    }

    /** A copy of stubs/data with the catalogue changed, served by the stand-in for this test. */
    private static void useCatalogue(java.util.function.Consumer<JsonObject> change) throws Exception {
        // Every data file is copied so that only catalogue.json differs; it must run before
        // startMain, since the playlist is read when the app starts.
        File dir = Files.createTempDirectory("catalogue").toFile();
        for (File file : StandInServers.dataDir().listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        File catalogue = new File(dir, "catalogue.json");
        JsonObject cat = JsonParser.parseString(new String(Files.readAllBytes(catalogue.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The caller edits the parsed catalogue in place; the edited object is then written back
        // over the copy.
        change.accept(cat);
        Files.write(catalogue.toPath(), cat.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(DATA_DIR_PROPERTY, dir.getPath());
    }

    /** Clicks a module tile of the menu and returns the module's screen. */
    private static View openModule(MainActivity main, int position) {
        RecyclerView modules = main.findViewById(R.id.module_list_view);
        clickRow(modules, position);
        View screen = current(main).requireView();
        RecyclerView posters = screen.findViewById(R.id.video_recycler_view);
        // Waits until the poster grid has an adapter and at least one laid-out row, so a module
        // whose grid stays empty cannot be opened with this.
        idleUntil("posters", () -> posters.getAdapter() != null && posters.getChildCount() > 0);
        return screen;
    }

    private static void clickPoster(View screen, String title) {
        RecyclerView posters = screen.findViewById(R.id.video_recycler_view);
        // The title must be one of the posters; otherwise indexOf gives -1 and that is passed on
        // as the row.
        clickRow(posters, texts(posters, R.id.video_title).indexOf(title));
    }

    private static void chooseSort(MainActivity main, View screen, int option) {
        screen.findViewById(R.id.sort_button).performClick();
        AppTestSupport.idleFor(100);
        clickRow(sortDialog(main).requireView().findViewById(R.id.sort_options_view), option);
    }

    private static SortOptionsFragment sortDialog(MainActivity main) {
        // The sort dialog is looked up by its fragment tag, "ChangeTheme".
        return (SortOptionsFragment) AppTestSupport.fragment(main, "ChangeTheme");
    }

    private static void enterPin(String pin) {
        // Works on the most recently shown AlertDialog, which must still be showing; the PIN goes
        // into the first EditText found in its window.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
    }

    /**
     * Depth-first search that returns the view itself or its first matching descendant in child
     * order, or null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void hideCategory(List<StreamCategory> categories, List<StreamInfo> streams, String title) {
        // as the parental control's hide list marks a category and its streams
        for (StreamCategory category : categories) {
            if (category.getTitle().equals(title)) {
                category.setHidden(true);
                for (StreamInfo stream : streams) {
                    // The category id is a string while a stream's category id is an int, so it is
                    // parsed; an id that is not a number would throw NumberFormatException here.
                    if (stream.getCatId() == Integer.parseInt(category.getCategoryId())) {
                        stream.setHidden(true);
                    }
                }
            }
        }
    }

    private static StreamInfo stream(List<StreamInfo> streams, String title) {
        for (StreamInfo stream : streams) {
            if (stream.getTitle().equals(title)) {
                return stream;
            }
        }
        // A missing title fails the test with the title in the message, not with a null value
        // later.
        throw new AssertionError("no stream " + title);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of one view of each row, in adapter order. */
    private static List<String> texts(RecyclerView grid, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each row is fetched by adapter position through row, so the list follows adapter
            // order and not the order of the laid-out children.
            out.add(text(row(grid, i), id));
        }
        return out;
    }

    private static List<Boolean> progressShown(RecyclerView posters) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < posters.getAdapter().getItemCount(); i++) {
            // True where the progress bar of that poster is visible; both GONE and INVISIBLE count
            // as hidden.
            out.add(row(posters, i).findViewById(R.id.video_progress).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    private static List<Boolean> labelShown(RecyclerView posters) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < posters.getAdapter().getItemCount(); i++) {
            // Same check as progressShown, on the text label that shows the progress title.
            out.add(row(posters, i).findViewById(R.id.progress_title).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    private static List<String> listTexts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no view to reuse, so every item is read,
            // including those the list has not laid out.
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }
}
