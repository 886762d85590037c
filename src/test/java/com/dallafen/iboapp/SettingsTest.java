/*
 * Drives each Settings tile and the playlist switch through the real UI, on a landscape TV-sized
 * screen. openMain starts the main activity from a user model that model() builds from name and
 * URL pairs, then idles the main looper. openSettingsTile opens Settings from menu row 4 and
 * clicks a tile by index (0 player, 1 themes, 2 parental PIN, 3 speed test, 4 language, 5 update,
 * 6 account info). When the tile opens a tagged dialog, it returns that dialog's view. Each choice
 * is checked both in the "preibo" shared preferences and in its visible effect, and every click
 * helper idles the looper so that those effects are in place before the asserts.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.PASS;
import static com.dallafen.iboapp.AppTestSupport.USER;
import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.activities.SplashActivityK;
import com.dallafen.iboapp.fragments.ChangeServerFragment;
import com.dallafen.iboapp.fragments.HideCategoriesFragmentK;
import com.dallafen.iboapp.fragments.MenuFragment;
import com.dallafen.iboapp.fragments.MovieInfoFragment;
import com.dallafen.iboapp.fragments.MoviesSeriesFragment;
import com.dallafen.iboapp.fragments.PlayerFragment;
import com.dallafen.iboapp.fragments.SettingsFragmentK;
import com.dallafen.iboapp.fragments.VLCPlayerFragment;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.standins.StandInServers;
import com.dallafen.iboapp.url.IBO_API;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: settings and changing the playlist, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SettingsTest {

    /**
     * Xtream playlist URL built with the shared test credentials, used as the "Home panel" entry
     * in most tests.
     */
    private static final String XTREAM = StandInServers.xtreamPlaylistUrl(USER, PASS);
    /**
     * Captured when the test instance is created, before any test runs, so that tearDown can undo
     * the language test's change to the JVM default locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
    }

    @After
    public void tearDown() {
        // Restores the locale even when an assert fails, so later tests still see the original
        // language.
        Locale.setDefault(locale);
    }

    @Test
    public void playerChoiceIsSavedAndDecidesWhichPlayerAMovieOpens() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        openMovie(main);
        // With no saved choice, a movie opens in the default PlayerFragment.
        assertTrue(AppTestSupport.current(main) instanceof PlayerFragment);
        // Three presses go back from the player to the movie info screen, to Movies and then to
        // the menu. The idle completes those transactions.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        View players = openSettingsTile(main, 0, "PLAYER_OPTIONS");
        assertEquals(List.of("Exo Player", "VLC Player"), options(players, R.id.player_options_view));
        // Row 0 (Exo Player) is ticked while no preference is saved.
        assertEquals(0, checkedRow(players, R.id.player_options_view));
        clickRow(players, R.id.player_options_view, 1);
        // The choice is saved as its row index, so VLC Player is stored as 1.
        assertEquals(1, prefs(main).getInt("PLAYER_PREFERENCES", 0));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        openMovie(main);
        // The saved index now sends the same movie to VLCPlayerFragment.
        assertTrue(AppTestSupport.current(main) instanceof VLCPlayerFragment);
    }

    @Test
    public void themesListTheUserModelsThemesAndTheChoiceIsSavedAndApplied() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        View themes = openSettingsTile(main, 1, "ChangeTheme");
        // The theme names come from the user model, led by the built-in default.
        assertEquals(List.of("Default theme", "Stand-in theme"), options(themes, R.id.themes_vertical_grid_view));
        assertEquals(0, checkedRow(themes, R.id.themes_vertical_grid_view));

        clickRow(themes, R.id.themes_vertical_grid_view, 1);
        // Themes are saved by name, not by row index.
        assertEquals("Stand-in theme", prefs(main).getString("THEME_PREFERENCE", null));
        assertEquals(1, checkedRow(themes, R.id.themes_vertical_grid_view));
        // The theme image is applied after loading, so the test polls until the main layout's
        // background becomes a bitmap.
        idleUntil("theme image", () -> main.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable);

        clickRow(themes, R.id.themes_vertical_grid_view, 0);
        // The saved value "Default Theme" differs in case from the row label "Default theme".
        // Choosing it brings back the gradient background.
        assertEquals("Default Theme", prefs(main).getString("THEME_PREFERENCE", null));
        assertTrue(main.findViewById(R.id.main_layout).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void parentalPinOpensHideCategoriesWhereEachModulesCategoriesAreHiddenAndShownWithTheirStreams() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        IboRepository repository = IboRepositoryKt.getRepository(main);
        // enterPin opens tile 2 and submits the PIN. A correct PIN makes HideCategoriesFragmentK
        // the current fragment.
        enterPin(main, "00000");
        View hide = ((HideCategoriesFragmentK) AppTestSupport.current(main)).requireView();
        // Only the playlist's own groups are listed here, without the All, Favorites and Recently
        // Viewed rows.
        assertEquals(List.of("News", "Sports", "Adult XXX"), options(hide, R.id.hide_categories_recycler_view));

        clickRow(hide, R.id.hide_categories_recycler_view, 2);
        assertTrue(isChecked(hide, 2));
        assertTrue(hiddenTitles(repository.getLiveTVStreams()).contains("After Hours XXX"));
        // Hiding a category flags exactly its streams: the hidden titles equal the titles of catId
        // 3, in the same order.
        assertEquals(hiddenTitles(repository.getLiveTVStreams()), streamsOf(repository.getLiveTVStreams(), 3));
        // A second click on the same row clears the flag on the category and on every one of its
        // streams.
        clickRow(hide, R.id.hide_categories_recycler_view, 2);
        assertFalse(isChecked(hide, 2));
        assertTrue(hiddenTitles(repository.getLiveTVStreams()).isEmpty());

        // Row 1 of the module list switches the category list to Movies.
        clickRow(hide, R.id.module_recycler_view, 1);
        assertEquals(List.of("Drama Movies", "Comedy Movies", "Adult XXX Movies"),
                options(hide, R.id.hide_categories_recycler_view));
        clickRow(hide, R.id.hide_categories_recycler_view, 2);
        assertFalse(hiddenTitles(repository.getMovieStreams()).isEmpty());
        assertEquals(hiddenTitles(repository.getMovieStreams()), streamsOf(repository.getMovieStreams(), 13));
        // Hiding a movie category leaves every live stream visible, so hiding applies within one
        // module only.
        assertTrue(hiddenTitles(repository.getLiveTVStreams()).isEmpty());

        // Hidden streams are left out of the Movies screen.
        main.onBackPressed();
        // Two presses go back from hide categories to Settings and then to the menu.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(((MenuFragment) AppTestSupport.current(main)).requireView(), R.id.module_list_view, 1);
        View movies = ((MoviesSeriesFragment) AppTestSupport.current(main)).requireView();
        for (String title : hiddenTitles(repository.getMovieStreams())) {
            // Each hidden movie title must be absent from the texts shown on the Movies screen.
            assertFalse(AppTestSupport.visibleTexts(movies).contains(title));
        }
    }

    @Test
    public void hideCategoriesStillListsMoviesWhenLiveTvHasNoCategoryOfItsOwn() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        IboRepository repository = IboRepositoryKt.getRepository(main);
        // Keeps only the first three rows, the fixed ones, so that Live TV has no group of its own
        // when the hide screen opens.
        repository.setLiveTVCategories(new ArrayList<>(repository.getLiveTVCategories().subList(0, 3)));
        enterPin(main, "00000");
        View hide = ((HideCategoriesFragmentK) AppTestSupport.current(main)).requireView();

        clickRow(hide, R.id.module_recycler_view, 1);
        assertEquals(List.of("Drama Movies", "Comedy Movies", "Adult XXX Movies"),
                options(hide, R.id.hide_categories_recycler_view));
    }

    @Test
    public void wrongAndEmptyPinsAreRefusedAndAChangedPinIsTheOneAskedNextTime() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        openSettingsTile(main, 2, null);
        // An empty PIN is refused with a toast.
        typeInPin("");
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        // The tile is clicked again to bring up a PIN dialog for the next attempt.
        clickRow(((SettingsFragmentK) AppTestSupport.current(main)).requireView(), R.id.settings_recycler_view, 2);
        typeInPin("12345");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the same dialog is still showing, so the correct PIN is typed into it.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        typeInPin("00000");

        View hide = ((HideCategoriesFragmentK) AppTestSupport.current(main)).requireView();
        // The change button asks for a new PIN through another dialog, which typeInPin finds as
        // the latest one.
        hide.findViewById(R.id.pin_change_button).performClick();
        // A four-digit PIN is accepted, so the new PIN need not have the same length as the old
        // one.
        typeInPin("2468");
        assertEquals("Password updated.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Settings is already current, so enterPinAgain clicks the tile without going through the
        // menu. The old PIN is now refused.
        enterPinAgain(main, "00000");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        typeInPin("2468");
        assertTrue(AppTestSupport.current(main) instanceof HideCategoriesFragmentK);
    }

    @Test
    public void speedTestLaunchesTheSpeedTestApp() throws Exception {
        // Installs a launchable app under the package name that the speed test tile looks up.
        AppTestSupport.installLauncherApp("org.zwanoo.android.speedtest", "Net Meter");
        MainActivity main = openMain(model("Home panel", XTREAM));
        openSettingsTile(main, 3, null);
        // The launch is polled because it happens after the click, not during it.
        idleUntil("speed test launched", () -> launched(main) != null);
        assertEquals("org.zwanoo.android.speedtest", launched(main).getComponent().getPackageName());
    }

    @Test
    public void speedTestLooksForAnAppLabelledSpeedtestAndSaysSoWhenThereIsNone() throws Exception {
        MainActivity main = openMain(model("Home panel", XTREAM));
        openSettingsTile(main, 3, null);
        // With no matching app installed, a dialog titled "App Not Found" appears instead of a
        // launch.
        idleUntil("not found", () -> "App Not Found".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("No speed test app is installed on this device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // This package does not match the name looked up first. It is found by its label, which
        // shows the lookup also searches app labels for "speed test".
        AppTestSupport.installLauncherApp("org.example.meter", "Speed Test Pro");
        // The negative button closes the not-found dialog before the tile is tried again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        openSettingsTile(main, 3, null);
        idleUntil("labelled app launched", () -> launched(main) != null);
        assertEquals("org.example.meter", launched(main).getComponent().getPackageName());
    }

    @Test
    public void languageChoiceIsSavedAppliedAndRestartsAtTheSplashScreen() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        View languages = openSettingsTile(main, 4, "LANGUAGE_OPTIONS");
        assertEquals(List.of("English", "French", "German", "Spanish", "Italian", "Portuguese", "Turkish", "Arabic"),
                options(languages, R.id.player_options_view));
        assertEquals(0, checkedRow(languages, R.id.player_options_view));

        clickRow(languages, R.id.player_options_view, 1);
        // The language is saved under its display name.
        assertEquals("French", prefs(main).getString("languageToLoad", null));
        // The JVM default locale and the resource configuration both switch to French before the
        // restart.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        // Choosing a language starts the splash screen and finishes the main activity.
        assertEquals(SplashActivityK.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkForUpdateSaysUpToDateOrDownloadsTheNewerVersionForAnInstallerThatTakesOnlyTheAppsSigner()
            throws Exception {
        MainActivity main = openMain(model("Home panel", XTREAM));
        File data = Files.createTempDirectory("updates").toFile();
        // Writes an update list whose only entry is version 6.0. While the property below points
        // here, the update check reads this list and finds that version no newer than the app, so
        // it reports up to date.
        Files.write(new File(data, "updates.json").toPath(), ("{\"versions\":[{\"id\":1,\"app_version\":\"6.0\","
                + "\"file\":\"update.apk\",\"description\":\"\",\"created_at\":\"\",\"updated_at\":\"\"}]}").getBytes());
        System.setProperty("iboapp.stubs.data", data.getPath());
        try {
            openSettingsTile(main, 5, null);
            idleUntil("no newer version", () -> main.getString(R.string.up_to_date)
                    .equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        } finally {
            // Cleared in finally, so the second check below reads the default data, which offers
            // an update.
            System.clearProperty("iboapp.stubs.data");
        }

        openSettingsTile(main, 5, null);
        idleUntil("update offered", () -> "Update Available".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        // The positive button starts the download of the offered file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("download finished", () -> "Update".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        // the served file is no package signed like the app, so it never reaches the installer
        assertEquals(main.getString(R.string.download_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The download is kept under the app's files directory in "Iboapp/", and its bytes must
        // equal the served file.
        File saved = new File(main.getFilesDir(), "Iboapp/" + IBO_API.APP_NAME);
        assertArrayEquals(Files.readAllBytes(StandInServers.dataFile("files/update.apk").toPath()),
                Files.readAllBytes(saved.toPath()));
        Intent started;
        // Drains every activity the app started. None may be an ACTION_VIEW intent, which would
        // hand the file to a package installer.
        while ((started = shadowOf(main.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void accountInfoShowsMacDeviceKeyAndExpiryDate() {
        MainActivity main = openMain(model("Home panel", XTREAM));
        openSettingsTile(main, 6, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account Info", title(dialog));
        // The message is laid out as three lines: MAC, device key and expiry date.
        assertEquals("MAC: " + BaseActivity.session.getMAC() + "\nDevice Key: 482913\nExpiry Date: 2031-01-01",
                shadowOf(dialog).getMessage().toString());
        // A non-empty MAC keeps the message check from passing with a blank "MAC: " line.
        assertFalse(BaseActivity.session.getMAC().isEmpty());
    }

    @Test
    public void changePlaylistTicksTheCurrentOneAndTheShownChoiceIsLoadedAfterTheRestart() {
        // The grid leaves out "Demo Url" and short URLs, so shown rows and model entries differ.
        IboOldUserInfoModel model = model("Home panel", XTREAM, "Demo Url", StandInServers.BASE + "/playlist/demo.m3u",
                "Broken", "x", "Full catalogue", StandInServers.m3uPlaylistUrl());
        MainActivity main = openMain(model);
        clickRow(((MenuFragment) AppTestSupport.current(main)).requireView(), R.id.module_list_view, 3);
        View servers = ((ChangeServerFragment) AppTestSupport.current(main)).requireView();
        // Model positions 0 to 3 are Home panel, Demo Url, Broken and Full catalogue. Only
        // positions 0 and 3 are shown, as grid rows 0 and 1.
        assertEquals("Home panel\n" + XTREAM + "\nFull catalogue\n" + StandInServers.m3uPlaylistUrl() + "\n",
                AppTestSupport.visibleTexts(servers.findViewById(R.id.servers_recycler_view)));
        // The playlist loaded at start, the first entry, is the ticked one.
        assertTrue(serverTicked(servers, 0));
        assertFalse(serverTicked(servers, 1));

        clickRow(servers, R.id.servers_recycler_view, 1);
        // Clicking grid row 1 saves "p4", the 1-based position of "Full catalogue" in the model,
        // not the row index.
        assertEquals("p4", prefs(main).getString("CURRENT_PLAYLIST_POSITION", null));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivityK.class.getName(), restart.getComponent().getClassName());

        // Starts the splash screen from the restart intent, as the relaunch would.
        SplashActivityK splash = Robolectric.buildActivity(SplashActivityK.class, restart).setup().get();
        // Invokes the splash's private status check with the same model and false, taking the step
        // that loads the saved playlist.
        call(splash, "checkOldUserStatus", model, false);
        // mainStartedBy gives the intent the splash used to open the main screen. That intent
        // reopens it below.
        Intent next = AppTestSupport.mainStartedBy(splash);
        assertEquals("p4", BaseActivity.currentPlaylist);
        // The switched-to entry is an M3U URL, so the session no longer marks the playlist as
        // Xtream.
        assertFalse(BaseActivity.session.getIsXtreamPlaylist());
        IboRepository loaded = IboRepositoryKt.getRepository(main);
        // The failure message shows the live, movie and series counts when no movies were loaded.
        assertFalse(loaded.getLiveTVStreams().size() + "/" + loaded.getMovieStreams().size() + "/"
                + loaded.getSeriesStreams().size(), loaded.getMovieStreams().isEmpty());

        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(((MenuFragment) AppTestSupport.current(reopened)).requireView(), R.id.module_list_view, 3);
        View again = ((ChangeServerFragment) AppTestSupport.current(reopened)).requireView();
        // After the restart the tick has moved from the first row to the loaded playlist.
        assertFalse(serverTicked(again, 0));
        assertTrue(serverTicked(again, 1));
    }

    // ---- helpers ----

    private static IboOldUserInfoModel model(String... namesAndUrls) {
        // Every test here uses the same number and PIN string. Only the name and URL pairs vary.
        return AppTestSupport.userModel(2, "00000", namesAndUrls);
    }

    private static MainActivity openMain(IboOldUserInfoModel model) {
        MainActivity main = AppTestSupport.startMain(model).get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Matches by name and argument count only, among the methods declared on the target's own
     * class. Inherited methods are not found, and argument types are not checked.
     */
    private static void call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    // Reflection failures, including an exception thrown inside the invoked
                    // method, surface as an IllegalStateException with the cause kept.
                    throw new IllegalStateException(e);
                }
            }
        }
        // No declared method had this name and argument count.
        throw new IllegalArgumentException(name);
    }

    /** Opens Settings from the menu and clicks a tile; returns the dialog's view when it has a tag. */
    private static View openSettingsTile(MainActivity main, int tile, String dialogTag) {
        // Goes through the menu only when Settings is not current already, so repeated tiles in
        // one test skip it.
        if (!(AppTestSupport.current(main) instanceof SettingsFragmentK)) {
            clickRow(((MenuFragment) AppTestSupport.current(main)).requireView(), R.id.module_list_view, 4);
        }
        clickRow(((SettingsFragmentK) AppTestSupport.current(main)).requireView(), R.id.settings_recycler_view, tile);
        if (dialogTag == null) {
            return null;
        }
        // Dialog tiles are found by their fragment tag. Tiles that open an AlertDialog or start an
        // app pass null instead.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialogTag, dialog);
        return dialog.requireView();
    }

    private static void enterPin(MainActivity main, String pin) {
        openSettingsTile(main, 2, null);
        typeInPin(pin);
    }

    private static void enterPinAgain(MainActivity main, String pin) {
        clickRow(((SettingsFragmentK) AppTestSupport.current(main)).requireView(), R.id.settings_recycler_view, 2);
        typeInPin(pin);
    }

    private static AlertDialog typeInPin(String pin) {
        // Works on the most recent AlertDialog, which is the PIN dialog that the last click
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(pin);
        // The positive button submits the PIN. The idle lets the resulting toast, dialog or
        // fragment change happen before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Movies tile, first movie, play. */
    private static void openMovie(MainActivity main) {
        clickRow(((MenuFragment) AppTestSupport.current(main)).requireView(), R.id.module_list_view, 1);
        clickRow(((MoviesSeriesFragment) AppTestSupport.current(main)).requireView(), R.id.video_recycler_view, 0);
        ((MovieInfoFragment) AppTestSupport.current(main)).requireView().findViewById(R.id.play_movie_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(View root, int gridId, int position) {
        RecyclerView grid = root.findViewById(gridId);
        // row scrolls the grid first when the position is not bound to a view yet.
        row(grid, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> options(View root, int gridId) {
        RecyclerView grid = root.findViewById(gridId);
        // Waits for the first layout, since a dialog's grid has no children right after it opens.
        idleUntil("rows", () -> grid.getChildCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = row(grid, i);
            // Option dialogs use option_title and the hide screen uses category_title. Whichever
            // the row has gives its label.
            TextView title = row.findViewById(R.id.option_title) != null ? row.findViewById(R.id.option_title)
                    : row.findViewById(R.id.category_title);
            out.add(title.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView grid, int position) {
        // Rows outside the laid-out part of the grid have no view holder until the grid is
        // scrolled to them.
        if (grid.findViewHolderForAdapterPosition(position) == null) {
            grid.scrollToPosition(position);
            idleUntil("row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        }
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns -1 when no row is ticked, and fails if more than one is.
     */
    private static int checkedRow(View root, int gridId) {
        RecyclerView grid = root.findViewById(gridId);
        int checked = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            CheckedTextView title = row(grid, i).findViewById(R.id.option_title);
            if (title.isChecked()) {
                assertEquals("one checked row", -1, checked);
                checked = i;
            }
        }
        return checked;
    }

    private static boolean isChecked(View hide, int row) {
        RecyclerView grid = hide.findViewById(R.id.hide_categories_recycler_view);
        // Does not scroll, so the row must already be bound, as rows near the top of the list are.
        return ((CompoundButton) grid.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.category_select_checkbox)).isChecked();
    }

    private static boolean serverTicked(View servers, int row) {
        RecyclerView grid = servers.findViewById(R.id.servers_recycler_view);
        // Waits for the row to be bound, since the servers grid can still be laying out when it is
        // first read.
        idleUntil("row " + row, () -> grid.findViewHolderForAdapterPosition(row) != null);
        return ((CompoundButton) grid.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.server_select_checkbox)).isChecked();
    }

    private static List<String> hiddenTitles(List<StreamInfo> streams) {
        List<String> out = new ArrayList<>();
        for (StreamInfo s : streams) {
            if (s.isHidden()) {
                out.add(s.getTitle());
            }
        }
        return out;
    }

    private static List<String> streamsOf(List<StreamInfo> streams, int catId) {
        List<String> out = new ArrayList<>();
        for (StreamInfo s : streams) {
            // catId can be null, and the null check stops a null from being unboxed for the
            // comparison.
            if (s.getCatId() != null && s.getCatId() == catId) {
                out.add(s.getTitle());
            }
        }
        return out;
    }

    private static SharedPreferences prefs(Context context) {
        // Settings choices such as the player, theme, language and playlist position are read from
        // this preferences file.
        return context.getSharedPreferences("preibo", Context.MODE_PRIVATE);
    }

    private static String title(AlertDialog dialog) {
        // Returns null while no dialog exists, so idleUntil can poll before the first dialog
        // appears.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The next started activity of another package, skipping the app's own. */
    private static Intent launched(MainActivity main) {
        Intent intent;
        // Peeks before consuming, so a matching intent stays queued and repeated calls return the
        // same one.
        while ((intent = shadowOf(main.getApplication()).peekNextStartedActivity()) != null) {
            // An intent with no component, or one aimed at the app's own package, is consumed
            // below and skipped.
            if (intent.getComponent() != null && !intent.getComponent().getPackageName().equals(main.getPackageName())) {
                return intent;
            }
            shadowOf(main.getApplication()).getNextStartedActivity();
        }
        return null;
    }

}
