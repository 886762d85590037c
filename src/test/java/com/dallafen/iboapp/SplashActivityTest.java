/*
 * Robolectric tests that drive the splash screen from the storage-permission check and activation
 * through the playlist download, then the main menu's tiles. Every test starts from reset app
 * state with storage permission granted. Each test either waits for the activation dialog shown
 * after the server refuses, or calls private splash methods by reflection to go on as if login had
 * succeeded. The tests then read the shared state the flow leaves behind: the static session,
 * BaseActivity fields, the repository singleton, the "preibo" preferences and the toast counts.
 * Helpers poll with idleUntil instead of sleeping.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.PASS;
import static com.dallafen.iboapp.AppTestSupport.USER;
import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static com.dallafen.iboapp.AppTestSupport.userModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.activities.SplashActivityK;
import com.dallafen.iboapp.fragments.DownloadingLiveTvFragment;
import com.dallafen.iboapp.fragments.DownloadingMoviesFragment;
import com.dallafen.iboapp.fragments.DownloadingSeriesFragment;
import com.dallafen.iboapp.fragments.LiveTv;
import com.dallafen.iboapp.fragments.MoviesSeriesFragment;
import com.dallafen.iboapp.fragments.PlaylistDownloadErrorFragment;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.standins.StandInServers;
import com.dallafen.iboapp.url.Xtream_API;
import com.dallafen.iboapp.utility.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Built from the same USER and PASS the test support uses, so the panel accepts it and a
     * changed password is refused.
     */
    private static final String XTREAM = StandInServers.xtreamPlaylistUrl(USER, PASS);
    private static final String M3U = StandInServers.m3uPlaylistUrl();
    /**
     * A playlist path under the same base whose download fails; the "Broken" entry below uses it.
     */
    private static final String MISSING = StandInServers.BASE + "/playlist/missing.m3u";

    @Before
    public void setUp() {
        // Tests share statics (session, repository, BaseActivity fields), so each one starts from
        // a cleared state.
        AppTestSupport.resetAppState();
        // Lets the splash screen pass its permission branch; the denied-permission test overrides
        // this grant.
        AppTestSupport.grantStoragePermission();
    }

    // Job 1
    @Test
    public void launchShowsMacAndKeyThenTheActivationDialogWhoseExitCloses() {
        // setup() runs create, start and resume, which starts the permission check and the
        // activation request.
        SplashActivityK splash = Robolectric.buildActivity(SplashActivityK.class).setup().get();
        idleUntil("activation dialog", () -> AppTestSupport.fragment(splash, "Activate") != null);

        String mac = BaseActivity.session.getMAC();
        assertTrue(mac.length() > 0);
        // Before any activation the device key reads "N/A" on both the splash text and the dialog.
        assertEquals("MAC - " + mac + "\nDevice Key - N/A",
                ((TextView) splash.findViewById(R.id.mac_address_text)).getText().toString());
        DialogFragment dialog = (DialogFragment) AppTestSupport.fragment(splash, "Activate");
        assertTrue(AppTestSupport.visibleTexts(dialog.requireView()).contains("Device Key - N/A"));
        // the activation client's log has the request lines, not the bodies with the device's MAC
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("okhttp.OkHttpClient")) {
            assertFalse(line.msg, line.msg.contains(mac));
        }

        dialog.requireView().findViewById(R.id.exit_button).performClick();
        // The exit button finishes the activity rather than starting another screen.
        idleUntil("app closed", splash::isFinishing);
    }

    // Job 1, its permission branch: denied, the app closes and asks no server.
    @Test
    public void deniedStoragePermissionClosesTheApp() {
        // Overrides the grant from setUp, so setup() has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivityK splash = Robolectric.buildActivity(SplashActivityK.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 with a denied result is the path that finishes the activity.
        splash.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        // Idling 300 ms shows that no activation dialog appears later, so no activation request
        // was sent.
        AppTestSupport.idleFor(300);
        assertNull(AppTestSupport.fragment(splash, "Activate"));
    }

    // Job 2 (and the mend: showLogin clears authenticationApiCalled, so attempts run again)
    @Test
    public void activationCodeIsRefusedAndCanBeTriedAgain() {
        SplashActivityK splash = refusedSplash();
        openTrialDialog(splash, userModel(1, "000000", "Home", M3U));
        click(AppTestSupport.fragment(splash, "TRAIL_INFO"), R.id.activate_button);
        EditText code = splash.findViewById(R.id.user_name);
        View login = splash.findViewById(R.id.login_button);
        // Both the code field and the login button must be visible before the empty-code attempt
        // below.
        idleUntil("code entry", () -> code.getVisibility() == View.VISIBLE && login.getVisibility() == View.VISIBLE);

        // With an empty field no request is made; only the enter_activation_code toast is shown.
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(splash.getString(R.string.enter_activation_code), ShadowToast.getTextOfLatestToast());

        code.setText("731904");
        login.performClick();
        // The field hides as soon as the request is sent and comes back after the refusal.
        assertEquals(View.GONE, code.getVisibility());
        // The empty-code toast was the first, so this refusal makes the count 2 and the next
        // attempt makes it 3.
        awaitRefusal(splash, code, 2);

        code.setText("118822");
        // The keyboard's Go action takes the same path as the login button.
        code.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(View.GONE, code.getVisibility());
        awaitRefusal(splash, code, 3);
    }

    // Job 3
    @Test
    public void trialNoticeContinuesToThePlaylistOrClosesWhenExpired() {
        SplashActivityK splash = refusedSplash();
        openTrialDialog(splash, userModel(1, "000000", "Evening", M3U));
        View trial = AppTestSupport.fragment(splash, "TRAIL_INFO").requireView();
        String texts = AppTestSupport.visibleTexts(trial);
        assertTrue(texts, texts.contains("free to try") && texts.contains("Device Key - 482913"));
        click(AppTestSupport.fragment(splash, "TRAIL_INFO"), R.id.positive_button);
        // A trial that has not expired continues to the main screen, and the M3U playlist gives 6
        // live streams.
        awaitStarted(splash, MainActivity.class);
        assertEquals(6, repository().getLiveTVStreams().size());

        SplashActivityK expired = refusedSplash();
        // This model's dialog omits "free to try", and its positive button closes the app instead
        // of opening the playlist.
        openTrialDialog(expired, userModel(1, "00000", "Evening", M3U));
        assertFalse(AppTestSupport.visibleTexts(AppTestSupport.fragment(expired, "TRAIL_INFO").requireView())
                .contains("free to try"));
        click(AppTestSupport.fragment(expired, "TRAIL_INFO"), R.id.positive_button);
        idleUntil("app closed", expired::isFinishing);
        assertNull(shadowOf(expired).getNextStartedActivity());
    }

    // Job 4
    @Test
    public void xtreamPlaylistLoadsAccountAndAllModulesThenOpensTheMenu() throws Exception {
        // Skips activation and goes straight to the non-trial path with the Xtream playlist.
        SplashActivityK splash = behindTheCheck(userModel(0, "000000", "Home Panel", XTREAM));
        Intent main = awaitStarted(splash, MainActivity.class);

        IboRepository repository = repository();
        assertTrue(BaseActivity.session.getIsXtreamPlaylist());
        assertEquals(6, repository.getLiveTVStreams().size());
        assertEquals(5, repository.getMovieStreams().size());
        assertEquals(2, repository.getSeriesStreams().size());
        // Index 4 of the live categories and index 3 of the series categories are fixed by the
        // panel's answer order.
        assertEquals("Sports", repository.getLiveTVCategories().get(4).getTitle());
        assertEquals("Drama Series", repository.getSeriesCategories().get(3).getTitle());
        assertEquals(6, repository.getLiveTVStreamsInformationFromDatabase().size());
        assertEquals(5, repository.getMovieStreamsInformationFromDatabase().size());
        assertEquals(6, repository.getSeriesCategoriesInformationFromDatabase().size());
        // The URL is saved only after a successful download; the wrong-password test sees the
        // "none" default.
        assertEquals(XTREAM, savedPlaylistUrl());
        // The expected raw expiry is this instant formatted as yyyy-MM-dd with the JVM's default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(1924992000000L)),
                BaseActivity.session.getCurrentPlaylistExpiryDateRaw());

        // the service's account call, as a Call to run
        assertEquals(USER, XtreamServiceKt.getXtreamApi().getService().getUserInfo(USER, PASS).execute()
                .body().getUser_info().getUsername());

        // Passing the splash screen's intent gives the menu the same extras it would get on
        // device.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(USER, ((TextView) menu.findViewById(R.id.username_tv)).getText().toString());
        String expiry = ((TextView) menu.findViewById(R.id.expiry_date)).getText().toString();
        assertTrue(expiry, expiry.startsWith(BaseActivity.session.getCurrentPlaylistExpiryDate())
                && expiry.contains("Days Left"));
    }

    // Job 4, the harmless mistake: a wrong password ends in the try-again dialog, whose exit closes.
    @Test
    public void wrongXtreamPasswordOpensTheTryAgainDialogWhoseExitCloses() {
        // Any password other than PASS is refused by the panel, so the playlist download fails.
        SplashActivityK splash = behindTheCheck(userModel(0, "000000", "Home Panel",
                StandInServers.xtreamPlaylistUrl(USER, "tv-pass-4812")));
        awaitDownloadError(splash);
        assertEquals(splash.getString(R.string.playlist_dowload_failed), ShadowToast.getTextOfLatestToast());
        // "none" is the default in savedPlaylistUrl, so it shows nothing was saved.
        assertEquals("none", savedPlaylistUrl());
        assertTrue(repository().getLiveTVStreams().isEmpty());

        // The negative button of the try-again dialog closes the app and starts no other screen.
        click(AppTestSupport.fragment(splash, "DownloadError"), R.id.negative_button);
        idleUntil("app closed", splash::isFinishing);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // Job 5
    @Test
    public void m3uPlaylistIsDownloadedAndParsedThenOpensTheMenu() {
        SplashActivityK splash = behindTheCheck(userModel(0, "000000", "Catalogue", M3U));
        awaitStarted(splash, MainActivity.class);

        IboRepository repository = repository();
        assertFalse(BaseActivity.session.getIsXtreamPlaylist());
        assertEquals(6, repository.getLiveTVStreams().size());
        assertEquals("Harbour News 24", repository.getLiveTVStreams().get(0).getTitle());
        assertEquals(5, repository.getMovieStreams().size());
        assertEquals(9, repository.getSeriesStreams().size());
        assertEquals("Adult XXX Movies", repository.getMovieCategories().get(5).getTitle());
    }

    // Job 6
    @Test
    public void savedXtreamPlaylistStartsFromRoomWithoutDownloading() {
        IboOldUserInfoModel model = userModel(0, "000000", "Home Panel", XTREAM);
        awaitStarted(behindTheCheck(model), MainActivity.class);
        // A new process: the repository's lists are gone, Room and the saved URL stay.
        AppTestSupport.setStatic(IboRepositoryKt.class, "repository", null);

        SplashActivityK again = behindTheCheck(model);
        awaitStarted(again, MainActivity.class);
        // "loading_playlist" rather than "downloading_playlist" shows the playlist came from Room.
        assertEquals(again.getString(R.string.loading_playlist) + ": Home Panel", statusText(again));
        assertEquals(6, repository().getLiveTVStreams().size());
        assertEquals(5, repository().getMovieStreams().size());
        assertEquals(USER, BaseActivity.session.getCurrentPlaylistUserName());
    }

    // Job 7 (and the mends: the failure opens the try-again dialog, once; the change-server list
    // ticks and loads the playlist shown under the cursor, though "Demo Url" is not shown)
    @Test
    public void failedDownloadOffersRetryAndChangeOfPlaylist() {
        // "p2" is the Broken entry and "p3" the Catalogue entry, as the ticks and the chosen id
        // below show.
        savedPlaylistChoice("p2");
        SplashActivityK splash = behindTheCheck(threePlaylists());
        awaitDownloadError(splash);
        String title = ((TextView) AppTestSupport.fragment(splash, "DownloadError").requireView()
                .findViewById(R.id.dialog_title)).getText().toString();
        assertEquals("Playlist Broken: Download Error!", title);

        Fragment first = AppTestSupport.fragment(splash, "DownloadError");
        click(first, R.id.positive_button);
        // Retry replaces the dialog with a new instance; awaitDownloadError then checks that only
        // one exists.
        idleUntil("retry", () -> AppTestSupport.fragment(splash, "DownloadError") != first);
        awaitDownloadError(splash);

        click(AppTestSupport.fragment(splash, "DownloadError"), R.id.option_button);
        idleUntil("change playlist", () -> AppTestSupport.fragment(splash, "ChangeServer") != null
                && AppTestSupport.fragment(splash, "ChangeServer").getView() != null);
        RecyclerView grid = AppTestSupport.fragment(splash, "ChangeServer").requireView()
                .findViewById(R.id.servers_recycler_view);
        // "Demo Url" is hidden, so row 0 is Broken ("p2") and row 1 is Catalogue ("p3"), while the
        // URL list holds three entries.
        assertEquals(List.of("Broken", "Catalogue"), rows(grid));
        assertEquals(List.of(true, false), ticks(grid));

        // Clicking row 1 must load "p3"; taking index 1 of the URL list would pick Broken and fail
        // again.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        awaitStarted(splash, MainActivity.class);
        assertEquals("p3", BaseActivity.currentPlaylist);
        assertEquals(6, repository().getLiveTVStreams().size());
    }

    // The menu's change-playlist tile, from the same list (the mend of ChangeServerFragment)
    @Test
    public void changePlaylistTileRestartsWithThePlaylistShownUnderTheCursor() {
        savedPlaylistChoice("p3");
        Intent toMain = awaitStarted(behindTheCheck(threePlaylists()), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

        // Tile 3 opens the change-playlist list inside the menu.
        clickTile(main, 3);
        RecyclerView grid = AppTestSupport.current(main).requireView().findViewById(R.id.servers_recycler_view);
        assertEquals(List.of("Broken", "Catalogue"), rows(grid));
        // With "p3" saved, the Catalogue row (row 1) is the ticked one.
        assertEquals(List.of(false, true), ticks(grid));

        // Choosing row 0 saves "p2", empties the repository, finishes the menu and restarts the
        // splash screen.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("p2", BaseActivity.currentPlaylist);
        assertTrue(repository().getLiveTVStreams().isEmpty());
        assertEquals(SplashActivityK.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // Job 8 (and the mend: the downloads answer the main screen on its main thread)
    @Test
    public void emptyXtreamModulesAreDownloadedFromTheMenu() {
        // The wrong password makes the first live TV download fail so the retry path can be
        // checked.
        xtreamSession(USER, "tv-pass-0000");
        IBOApplication.setOldIboUserInfo(userModel(0, "000000", "Home Panel", XTREAM));
        // Built without an intent, so the menu starts with empty modules that its tiles must
        // download.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Boolean> onMainThread = recordModuleResults(main);

        clickTile(main, 0);
        // The live TV download dialog is found under the "DownloadMovies" tag.
        DialogFragment live = (DialogFragment) AppTestSupport.fragment(main, "DownloadMovies");
        assertTrue(live instanceof DownloadingLiveTvFragment);
        View retry = live.requireView().findViewById(R.id.positive_button);
        idleUntil("retry and cancel", () -> retry.getVisibility() == View.VISIBLE
                && live.requireView().findViewById(R.id.negative_button).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.download_failed_simple),
                ((TextView) live.requireView().findViewById(R.id.dialog_title)).getText().toString());

        // Correct credentials are set before retrying, so the second attempt succeeds.
        xtreamSession(USER, PASS);
        retry.performClick();
        idleUntil("live TV", () -> AppTestSupport.current(main) instanceof LiveTv);
        assertEquals(6, repository().getLiveTVStreams().size());

        // Returns to the menu so the next tile's view holder is attached.
        main.getSupportFragmentManager().popBackStackImmediate();
        clickTile(main, 1);
        assertTrue(AppTestSupport.fragment(main, "DownloadMovies") instanceof DownloadingMoviesFragment);
        idleUntil("movies", () -> AppTestSupport.current(main) instanceof MoviesSeriesFragment);
        assertEquals(5, repository().getMovieStreams().size());

        main.getSupportFragmentManager().popBackStackImmediate();
        clickTile(main, 2);
        assertTrue(AppTestSupport.fragment(main, "DownloadSeries") instanceof DownloadingSeriesFragment);
        idleUntil("series", () -> AppTestSupport.current(main) instanceof MoviesSeriesFragment
                && repository().getSeriesStreams().size() == 2);
        // each tile's request, then each download's answer
        assertEquals(List.of(true, true, true, true, true, true), onMainThread);
    }

    // Job 8, a slow panel: a download still running when the main screen closes is dropped.
    @Test
    public void moduleDownloadStillRunningWhenTheMainScreenClosesIsDropped() throws Exception {
        AppTestSupport.HeldServer panel = new AppTestSupport.HeldServer();
        // Collects exceptions thrown on any thread, such as a late download callback running after
        // destroy.
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            xtreamSession(USER, PASS);
            // Points module requests at the held panel, whose answer is delayed until release()
            // below.
            XtreamServiceKt.setXtream_BASE_URL(panel.base() + "/");
            IBOApplication.setOldIboUserInfo(userModel(0, "000000", "Home Panel", XTREAM));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

            clickTile(controller.get(), 2);
            // The series request must have reached the panel before the screen is torn down.
            idleUntil("series asked", () -> panel.arrived() == 1);
            // Destroys the screen while the request is still open, then lets the answer through.
            controller.pause().stop().destroy();
            panel.release();
            AppTestSupport.idleFor(1000);
            // A late answer must neither throw nor fill the repository.
            assertEquals(List.of(), uncaught);
            assertTrue(repository().getSeriesStreams().isEmpty());
        } finally {
            // Restores the previous handler and stops the panel even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
            panel.stop();
        }
    }

    // Job 9
    @Test
    public void reloadPlaylistTileDownloadsThePlaylistAgain() {
        IboOldUserInfoModel model = userModel(0, "000000", "Home Panel", XTREAM);
        Intent toMain = awaitStarted(behindTheCheck(model), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

        // Tile 5 clears the saved URL, finishes the menu and starts the splash screen.
        clickTile(main, 5);
        assertNotEquals(XTREAM, savedPlaylistUrl());
        assertTrue(main.isFinishing());
        Intent toSplash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivityK.class.getName(), toSplash.getComponent().getClassName());

        // Reuses the intent the menu sent, so the splash screen sees the reload request.
        SplashActivityK splash = behindTheCheck(model, toSplash);
        awaitStarted(splash, MainActivity.class);
        // "downloading_playlist" here, against "loading_playlist" in the saved-playlist test,
        // shows the playlist was fetched again.
        assertEquals(splash.getString(R.string.downloading_playlist) + ": Home Panel", statusText(splash));
        assertEquals(XTREAM, savedPlaylistUrl());
        assertEquals(6, repository().getLiveTVStreams().size());
    }

    // ---- helpers ----

    /** "Demo Url" is not listed when there are others, so shown rows and the URL list differ. */
    private static IboOldUserInfoModel threePlaylists() {
        // Arguments after the first two come as title and URL pairs in list order: Demo Url,
        // Broken, Catalogue.
        return userModel(0, "000000", "Demo Url", MISSING + "?demo", "Broken", MISSING, "Catalogue", M3U);
    }

    /** The playlist id that an earlier choice in the change-server list saved. */
    private static void savedPlaylistChoice(String id) {
        // commit() writes synchronously, so the choice is in place before the splash screen reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("preibo", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_PLAYLIST_POSITION", id).commit();
    }

    private static List<String> rows(RecyclerView grid) {
        // Waits until the last row is bound so every row has a view holder; this assumes all rows
        // fit on screen.
        idleUntil("playlist rows", () -> grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            out.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.server_title))
                    .getText().toString());
        }
        return out;
    }

    /**
     * Relies on rows() having already waited for every view holder to be bound.
     */
    private static List<Boolean> ticks(RecyclerView grid) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            out.add(((CheckBox) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.server_select_checkbox)).isChecked());
        }
        return out;
    }

    /** The splash screen after the activation server's refusal, as it really ends here. */
    private static SplashActivityK refusedSplash() {
        return refusedSplash(new Intent(RuntimeEnvironment.getApplication(), SplashActivityK.class));
    }

    private static SplashActivityK refusedSplash(Intent intent) {
        SplashActivityK splash = Robolectric.buildActivity(SplashActivityK.class, intent).setup().get();
        // The activation check against the test server is refused, which leaves the "Activate"
        // dialog open.
        idleUntil("activation check refused", () -> AppTestSupport.fragment(splash, "Activate") != null);
        return splash;
    }

    /** Runs what follows an accepted login for a user model that is not a trial. */
    private static SplashActivityK behindTheCheck(IboOldUserInfoModel model) {
        return behindTheCheck(model, new Intent(RuntimeEnvironment.getApplication(), SplashActivityK.class));
    }

    private static SplashActivityK behindTheCheck(IboOldUserInfoModel model, Intent intent) {
        SplashActivityK splash = refusedSplash(intent);
        // Setting the global user info first lets code that reads it see the same model that is
        // passed in.
        IBOApplication.setOldIboUserInfo(model);
        // Calls the private method by reflection with false, the non-trial path the tests need.
        invoke(splash, "checkOldUserStatus", model, false);
        return splash;
    }

    /** Runs what follows an accepted login for a trial user model. */
    private static void openTrialDialog(SplashActivityK splash, IboOldUserInfoModel model) {
        invoke(splash, "showTrialDialog", model);
        // Waits for the view as well, since the callers look up buttons inside it right away.
        idleUntil("trial dialog", () -> AppTestSupport.fragment(splash, "TRAIL_INFO") != null
                && AppTestSupport.fragment(splash, "TRAIL_INFO").getView() != null);
    }

    /** What loadOnlinePlaylist leaves behind for an Xtream playlist URL. */
    private static void xtreamSession(String user, String pass) {
        // Sets every static that Xtream module requests read, both the Java API fields and the
        // Kotlin service settings.
        Xtream_API.baseUrl = StandInServers.BASE;
        BaseActivity.userName = user;
        BaseActivity.password = pass;
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setIsXtreamPlaylist(true);
        XtreamServiceKt.setXtream_BASE_URL(StandInServers.BASE + "/");
        XtreamServiceKt.setXtream_USERNAME(user);
        XtreamServiceKt.setXtream_PASSWORD(pass);
    }

    /**
     * Stands in for the main screen's "ModuleRequest" listener: notes whether each result came on
     * the main thread, then opens the module as the main screen does.
     */
    private static List<Boolean> recordModuleResults(MainActivity main) {
        List<Boolean> onMainThread = Collections.synchronizedList(new ArrayList<>());
        // FragmentManager keeps one listener per key, so this one replaces the activity's own
        // listener for "ModuleRequest".
        main.getSupportFragmentManager().setFragmentResultListener("ModuleRequest", main, (key, result) -> {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            // Calls the activity's private changeFragment with the requested module number, as its
            // listener does.
            invoke(main, "changeFragment", result.getInt("ModuleRequest"));
        });
        return onMainThread;
    }

    private static void awaitRefusal(SplashActivityK splash, EditText code, int toasts) {
        // Waits for an exact toast count so an earlier toast with the same text cannot satisfy it.
        idleUntil("activation refused", () -> ShadowToast.shownToastCount() == toasts);
        assertEquals(splash.getString(R.string.activation_failed), ShadowToast.getTextOfLatestToast());
        idleUntil("code entry again", () -> code.getVisibility() == View.VISIBLE);
    }

    private static void awaitDownloadError(SplashActivityK splash) {
        idleUntil("try-again dialog", () -> AppTestSupport.fragment(splash, "DownloadError") != null
                && AppTestSupport.fragment(splash, "DownloadError").getView() != null);
        // Idles a further 300 ms and then counts, so a second dialog shown late would be caught.
        AppTestSupport.idleFor(300);
        long dialogs = splash.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlaylistDownloadErrorFragment).count();
        assertEquals(1, dialogs);
    }

    private static Intent awaitStarted(Activity from, Class<?> target) {
        // A one-element array lets the lambda hand back the intent it finds.
        Intent[] started = new Intent[1];
        idleUntil(target.getSimpleName() + " started", () -> {
            // Each call takes one started intent off the queue; intents for other screens are
            // skipped until the target shows up.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(target.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void clickTile(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.module_list_view);
        // The grid may be null or detached while the menu is still setting up, so both are checked
        // before reading holders.
        idleUntil("menu tile " + position, () -> grid != null && grid.isAttachedToWindow()
                && grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String statusText(SplashActivityK splash) {
        return ((TextView) splash.findViewById(R.id.textView2)).getText().toString();
    }

    /**
     * Returns "none" when no playlist URL has been saved.
     */
    private static String savedPlaylistUrl() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preibo", Context.MODE_PRIVATE)
                .getString("PLAYLIST_URL", "none");
    }

    private static IboRepository repository() {
        return IboRepositoryKt.getRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * Matches by name and parameter count only and invokes the first such method; primitive
     * arguments are boxed and Method.invoke unboxes them.
     */
    private static Object invoke(Object target, String name, Object... args) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so the test fails with the real exception
                    // from the method.
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Reached when no declared method with this name and argument count exists.
        throw new AssertionError("no method " + name);
    }
}
