/*
 * Robolectric tests of the main menu screen in a landscape 960x540 dp configuration: account and
 * expiry text, clock, module tiles, theme background, weather panel, exit prompt, server and
 * Firebase messages, the first-start flag, and the apps tile. openMain builds a user model with
 * numbered playlists and starts MainActivity, keeping both its controller and intent;
 * startMainAgain reuses that intent to build a new activity in the same process, the way a
 * reopened app would. The first public-IP source and the Firebase message values are static or
 * shared state that some tests change, so tearDown puts them back after every test. Helpers idle
 * the main looper after clicks so fragment changes have finished before asserts.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.PASS;
import static com.dallafen.iboapp.AppTestSupport.USER;
import static com.dallafen.iboapp.AppTestSupport.idleFor;
import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.activities.SplashActivityK;
import com.dallafen.iboapp.fragments.AppsFragment;
import com.dallafen.iboapp.fragments.ChangeServerFragment;
import com.dallafen.iboapp.fragments.ExitDialogFragment;
import com.dallafen.iboapp.fragments.LiveTv;
import com.dallafen.iboapp.fragments.MenuFragment;
import com.dallafen.iboapp.fragments.MoviesSeriesFragment;
import com.dallafen.iboapp.fragments.NotificationMessageFragment;
import com.dallafen.iboapp.fragments.SettingsFragmentK;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.standins.StandInServers;
import com.dallafen.iboapp.utility.Utils;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 8: the main screen behind the licence check (a user model in IBOApplication). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainScreenTest {

    private static final String XTREAM = StandInServers.xtreamPlaylistUrl(USER, PASS);
    /**
     * Read when JUnit creates the test instance, so tearDown can restore the static field that the
     * weather tests overwrite.
     */
    private final String firstIpSource = Utils.fetchPublicIpFromFirstSource;
    /**
     * Kept by openMain so startMainAgain can start the main screen with the same user model.
     */
    private Intent mainIntent;
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
    }

    @After
    public void tearDown() {
        Utils.fetchPublicIpFromFirstSource = firstIpSource;
        FirebaseDatabase.getInstance().getReference("ibo_app").child("message").setValue(null);
        FirebaseDatabase.getInstance().getReference("ibo_app").child("show_message").setValue(null);
    }

    @Test
    public void menuShowsAccountBrandingAndTickingClockAndItsTilesOpenTheModules() {
        MainActivity main = openMain(XTREAM);
        View menu = shown(main, MenuFragment.class).requireView();
        assertEquals(USER, text(menu, R.id.username_tv));
        // Accepts either of two calendar dates, each with any weekday name, and then the day count
        // in brackets is checked separately.
        Matcher expiry = Pattern.compile("(?s)\\w+day 0?1, Jan 2031|\\w+day 31, Dec 2030").matcher(text(menu, R.id.expiry_date));
        assertTrue(text(menu, R.id.expiry_date), expiry.lookingAt());
        Matcher days = Pattern.compile("\\(Days Left: (\\d+)\\)").matcher(text(menu, R.id.expiry_date));
        assertTrue(days.find());
        long expected = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2031, 1, 1));
        // The day count may differ by one from the count computed here between today and 1 Jan
        // 2031.
        assertTrue(days.group(), Math.abs(Long.parseLong(days.group(1)) - expected) <= 1);
        assertEquals("Home Screen", text(menu, R.id.logo_title));
        assertEquals("Evening lineup", text(menu, R.id.logo_caption));

        ((TextView) menu.findViewById(R.id.showtime)).setText("");
        ((TextView) menu.findViewById(R.id.showdate)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(text(menu, R.id.showtime).isEmpty());
        assertTrue(text(menu, R.id.showdate).matches("\\d\\d/\\d\\d/\\d{4}"));

        // Tiles 0 to 4 open these fragments in order; tiles 1 and 2 both open
        // MoviesSeriesFragment, and Back returns to the menu before the next tile.
        Class<?>[] opened = {LiveTv.class, MoviesSeriesFragment.class, MoviesSeriesFragment.class,
                ChangeServerFragment.class, SettingsFragmentK.class};
        for (int tile = 0; tile < opened.length; tile++) {
            clickRow(shown(main, MenuFragment.class).requireView(), R.id.module_list_view, tile);
            assertEquals("tile " + tile, opened[tile], shown(main, Fragment.class).getClass());
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Tile 5 starts SplashActivityK and finishes the main screen.
        clickRow(shown(main, MenuFragment.class).requireView(), R.id.module_list_view, 5);
        assertEquals(SplashActivityK.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSavedThemeIsAppliedToTheMainBackground() {
        MainActivity main = openMain(XTREAM);
        assertTrue(background(main) instanceof GradientDrawable);

        // A saved name that the user model no longer lists falls back to the built-in gradient.
        main.getSharedPreferences("preibo", Context.MODE_PRIVATE).edit()
                .putString("THEME_PREFERENCE", "Theme that was removed").commit();
        assertTrue(background(startMainAgain()) instanceof GradientDrawable);

        main.getSharedPreferences("preibo", Context.MODE_PRIVATE).edit()
                .putString("THEME_PREFERENCE", "Stand-in theme").commit();
        // A theme name that the user model lists loads its image asynchronously, so the background
        // becomes a BitmapDrawable only after some idling.
        MainActivity themed = startMainAgain();
        idleUntil("theme image", () -> background(themed) instanceof BitmapDrawable);
    }

    @Test
    public void weatherPanelShowsCityConditionIconAndMinMaxFromTheChain() {
        View menu = shown(openMain(XTREAM), MenuFragment.class).requireView();
        // City, temperatures, condition and icon all come from the answers of the test servers;
        // the city is the sign that the panel has been filled.
        idleUntil("weather", () -> text(menu, R.id.city2).equals("Lisbon"));
        assertEquals("23\u00B0C", text(menu, R.id.max_weather_temp2));
        assertEquals("17\u00B0C", text(menu, R.id.min_weather_temp2));
        assertEquals("Feels Like Clear", text(menu, R.id.weather_con2));
        assertEquals(R.drawable.a01d, iconRes(menu));
    }

    @Test
    public void weatherFallsBackToTheSecondIpSourceWhenTheFirstFails() {
        // Points the first IP source at another path on the test server, so the panel is filled
        // from the second source and shows its city.
        Utils.fetchPublicIpFromFirstSource = StandInServers.BASE + "/ip/none";
        View menu = shown(openMain(XTREAM), MenuFragment.class).requireView();
        idleUntil("weather", () -> text(menu, R.id.city2).equals("Oslo"));
        assertEquals("9\u00B0C", text(menu, R.id.max_weather_temp2));
        assertEquals("4\u00B0C", text(menu, R.id.min_weather_temp2));
        assertEquals("Feels Like Rain", text(menu, R.id.weather_con2));
        assertEquals(R.drawable.a10d, iconRes(menu));
    }

    // A first IP source that answers only after the main screen has closed: the answer is dropped.
    @Test
    public void weatherAnswerThatComesAfterTheMenuIsGoneIsDropped() throws Exception {
        // The held server keeps a request open until release, so the answer can be timed to arrive
        // after the activity is destroyed.
        AppTestSupport.HeldServer ipSource = new AppTestSupport.HeldServer();
        try {
            Utils.fetchPublicIpFromFirstSource = ipSource.base() + "/ip/none";
            openMain(XTREAM);
            idleUntil("public IP asked", () -> ipSource.arrived() == 1);
            // Passes if the late answer, released after destroy and given 1 s of idling, throws
            // nothing.
            mainController.pause().stop().destroy();
            ipSource.release();
            idleFor(1000);
        } finally {
            // Stops the held server even when the test fails, so it cannot keep serving later
            // tests.
            ipSource.stop();
        }
    }

    @Test
    public void backOnTheMenuAsksAndExitClearsThePlaylistAndClosesWhileCancelStays() {
        MainActivity main = openMain(XTREAM);
        IboRepository repository = IboRepositoryKt.getRepository(main);

        // Back on the menu opens the dialog tagged EXIT_PROMPT; Cancel removes it and keeps the
        // activity and the loaded streams.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        exitDialog(main).requireView().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("EXIT_PROMPT"));
        assertFalse(main.isFinishing());
        assertFalse(repository.getLiveTVStreams().isEmpty());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit finishes the activity and empties the live, movie and series streams and the live
        // categories in the repository.
        exitDialog(main).requireView().findViewById(R.id.exit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(repository.getLiveTVStreams().isEmpty());
        assertTrue(repository.getMovieStreams().isEmpty());
        assertTrue(repository.getSeriesStreams().isEmpty());
        assertTrue(repository.getLiveTVCategories().isEmpty());
    }

    @Test
    public void serverMessageShowsOncePerIdOnResumeAndEveryFifteenMinutesButNotAfterARestart() {
        MainActivity main = openMain(XTREAM);
        idleUntil("server message", () -> !messages(main).isEmpty());
        assertEquals(List.of("Maintenance window: The playlist server will be restarted on Sunday"
                + " between 02:00 and 03:00 UTC."), messages(main));
        dismissMessages(main);

        // The check repeats every 15 minutes; with the shown mark lost it shows the message again.
        main.getSharedPreferences("messages", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        idleUntil("server message again", () -> !messages(main).isEmpty());
        dismissMessages(main);

        // A main screen started again after this one is destroyed shows no message, even after 1.5
        // s of idling.
        mainController.pause().stop().destroy();
        MainActivity restarted = startMainAgain();
        idleFor(1500);
        assertTrue(messages(restarted).isEmpty());
    }

    @Test
    public void firebaseMessageReadAtTheSplashScreenIsShownOnStartWhenSwitchedOn() {
        AppTestSupport.grantStoragePermission();
        FirebaseDatabase.getInstance().getReference("ibo_app").child("message").setValue("New channels tonight");
        // With show_message at 0 the Firebase text is not shown; at 1 a second main screen shows
        // it under the title "Notification".
        FirebaseDatabase.getInstance().getReference("ibo_app").child("show_message").setValue(0);
        MainActivity main = openMain(XTREAM);
        assertFalse(messages(main).contains("Notification: New channels tonight"));

        FirebaseDatabase.getInstance().getReference("ibo_app").child("show_message").setValue(1);
        main = openMain(XTREAM);
        assertTrue(messages(main).toString(), messages(main).contains("Notification: New channels tonight"));
    }

    @Test
    public void remoteRestartFirstCallbackOnlyRecordsTheCurrentValue() {
        // As left by an earlier main screen of the same process, e.g. before a change of playlist.
        BaseActivity.firstStart = false;
        MainActivity main = openMain(XTREAM);
        assertFalse(BaseActivity.firstStart);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void appsTileListsTheLauncherAppsAndAClickLaunchesOne() throws Exception {
        // Installs two launcher apps; the list shows them sorted by label, so row 1 is Radio
        // Garden and a click launches its package.
        AppTestSupport.installLauncherApp("org.example.radio", "Radio Garden");
        AppTestSupport.installLauncherApp("org.example.clock", "Big Clock");
        MainActivity main = openMain(XTREAM);

        clickRow(shown(main, MenuFragment.class).requireView(), R.id.module_list_view, 6);
        View apps = shown(main, AppsFragment.class).requireView();
        idleUntil("apps listed", () -> ((RecyclerView) apps.findViewById(R.id.apps_recycler_view)).getChildCount() == 2);
        assertEquals("Big Clock\nRadio Garden\n", AppTestSupport.visibleTexts(apps.findViewById(R.id.apps_recycler_view)));

        clickRow(apps, R.id.apps_recycler_view, 1);
        Intent launched = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("org.example.radio", launched.getComponent().getPackageName());
    }

    /**
     * Turns the URLs into name and URL pairs: one URL gives ["Playlist 1", url], two give
     * ["Playlist 1", url1, "Playlist 2", url2].
     */
    private MainActivity openMain(String... playlistUrls) {
        String[] namesAndUrls = new String[playlistUrls.length * 2];
        for (int i = 0; i < playlistUrls.length; i++) {
            namesAndUrls[2 * i] = "Playlist " + (i + 1);
            namesAndUrls[2 * i + 1] = playlistUrls[i];
        }
        mainController = AppTestSupport.startMain(AppTestSupport.userModel(2, "00000", namesAndUrls));
        mainIntent = mainController.getIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    /** The main screen started again in the same process, as after the app is reopened. */
    private MainActivity startMainAgain() {
        // setup takes the new activity through create, start and resume, and the looper is idled
        // so its fragments are shown.
        mainController = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    private static Drawable background(MainActivity main) {
        return main.findViewById(R.id.main_layout).getBackground();
    }

    private static int iconRes(View menu) {
        // Reads, from Robolectric's drawable shadow, the resource id that the weather icon was
        // loaded from.
        return shadowOf(((ImageView) menu.findViewById(R.id.weather_icon2)).getDrawable()).getCreatedFromResId();
    }

    private static ExitDialogFragment exitDialog(MainActivity main) {
        ExitDialogFragment exit = (ExitDialogFragment) main.getSupportFragmentManager().findFragmentByTag("EXIT_PROMPT");
        assertNotNull("exit dialog", exit);
        return exit;
    }

    /** "title: message" of each message dialog open on the main screen. */
    private static List<String> messages(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationMessageFragment && f.getView() != null) {
                out.add(text(f.getView(), R.id.notification_title) + ": " + text(f.getView(), R.id.notification_message));
            }
        }
        return out;
    }

    /**
     * Clicks OK on each message dialog and then asserts that none of them is left open.
     */
    private static void dismissMessages(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationMessageFragment && f.getView() != null) {
                f.getView().findViewById(R.id.notification_ok_button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages(main).isEmpty());
    }

    private static void call(Object target, String name, Object arg) {
        try {
            // Looks up only a method declared on the runtime class with one int parameter, so an
            // inherited method is not found; any reflection failure becomes an
            // IllegalStateException.
            Method method = target.getClass().getDeclaredMethod(name, int.class);
            method.setAccessible(true);
            method.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // Asserts the type of the current fragment and uses its string form as the failure
        // message.
        Fragment fragment = AppTestSupport.current(main);
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return (T) fragment;
    }

    private static void clickRow(View root, int gridId, int position) {
        RecyclerView grid = root.findViewById(gridId);
        // Waits until the row at that position is bound, clicks it, and idles the looper so the
        // opened fragment is in place.
        idleUntil("row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
