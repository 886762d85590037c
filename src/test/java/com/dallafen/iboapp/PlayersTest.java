/*
 * Robolectric tests that play live channels and movies through MainActivity in both players.
 * openMain keeps the ActivityController in a field so that tests can pause and resume the activity
 * and closeTheApp can tear it down after each test. Each test reaches a player by going through
 * the menu tiles and screens (playSearchedChannel, playMovie), then sends remote keys, clicks
 * controller buttons or answers the Resume dialog. It then checks the player views and both the
 * in-memory and the database copies of the streams in the repository.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.fragments.LiveTv;
import com.dallafen.iboapp.fragments.MovieInfoFragment;
import com.dallafen.iboapp.fragments.MoviesSeriesFragment;
import com.dallafen.iboapp.fragments.PlayerFragment;
import com.dallafen.iboapp.fragments.SearchFragment;
import com.dallafen.iboapp.fragments.VLCPlayerFragment;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.standins.StandInServers;
import com.dallafen.iboapp.utility.CustomPlayerView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Stays null until openMain runs, so the teardown skips tests that never started the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
        AppTestSupport.grantStoragePermission();
    }

    @After
    public void closeTheApp() {
        // paused players let go of their streams and of the key broadcasts
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void playerOpensTheSearchedChannelWithItsOverlayAndEpgAndMarksItRecent() throws Exception {
        openMain();
        // Searching for "i" and clicking result 1 plays Track and Field Live, whose overlay shows
        // the channel name.
        playSearchedChannel("i", 1);
        View view = AppTestSupport.current(main).requireView();
        assertEquals("Track and Field Live", text(view, R.id.channel_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.channel_info_layout).getVisibility());
        // The programme title arrives after the player opens; either of the two listed programmes
        // is accepted.
        idleUntil("EPG", () -> text(view, R.id.title).length() > 0);
        assertTrue(text(view, R.id.title), List.of("Athletics Meeting", "Marathon Memories").contains(text(view, R.id.title)));
        // Playing the channel puts it in the third live category, with a count of one, and marks
        // its stored row as recent.
        assertEquals(1, repository().getLiveTVCategories().get(2).getStreamCount());
        assertTrue(savedLive(104).isRecent());
    }

    @Test
    public void remoteKeysMoveTheLivePlayerToTheNextOrPreviousChannelWhileTheControllerIsHidden() throws Exception {
        openMain();
        playSearchedChannel("i", 1);
        View view = AppTestSupport.current(main).requireView();

        // Right goes to the next channel in the search results; at the last one it stays, and that
        // channel has no programme data.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Regional Channel", text(view, R.id.channel_title));
        idleUntil("no EPG", () -> text(view, R.id.title).equals("No information"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // the last channel of the list
        assertEquals("Regional Channel", text(view, R.id.channel_title));
        // Two presses go back to Pitchside One, the first channel, and a further left stays on it;
        // all three channels played are counted.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Pitchside One", text(view, R.id.channel_title));
        key(KeyEvent.KEYCODE_DPAD_LEFT); // the first one
        assertEquals("Pitchside One", text(view, R.id.channel_title));
        assertEquals(3, repository().getLiveTVCategories().get(2).getStreamCount());

        // a key that reaches the player view while its controller is hidden is left to the activity
        CustomPlayerView player = view.findViewById(R.id.full_screen_player_view);
        // Returning false shows that the player view did not consume the key while its controller
        // was hidden.
        assertFalse(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertFalse(player.isControllerVisible());
        key(KeyEvent.KEYCODE_DPAD_UP); // shows the controller; keys are then the controller's
        assertTrue(player.isControllerVisible());
        // With the controller showing, right is used by the controller and the channel stays the
        // same.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Pitchside One", text(view, R.id.channel_title));
    }

    @Test
    public void movieWithASavedPositionAsksResumeOrStartOverAndSavesThePositionOnClose() throws Exception {
        openMain();
        // Stream 202 is Winter Orchard, the first poster; its saved position makes the player ask
        // to resume.
        StreamInfo movie = movie(202);
        movie.setResumePosition(90000);
        repository().updateStreamResume(movie, 2);

        playMovie(0);
        assertTrue(AppTestSupport.current(main) instanceof PlayerFragment);
        View view = AppTestSupport.current(main).requireView();
        assertEquals("Winter Orchard", text(view, R.id.channel_title));
        // Movies hide the programme title that live channels show.
        assertEquals(View.GONE, view.findViewById(R.id.title).getVisibility());
        answerResume(R.id.resume_button);
        // back from another app over this one: the movie is opened again and asks again
        controller.pause().resume();
        answerResume(R.id.resume_button);
        main.onBackPressed();
        idleUntil("back on the info", () -> AppTestSupport.current(main) instanceof MovieInfoFragment);
        // The position is checked both in memory and in the database row after closing the player.
        assertEquals(90000, movie(202).getResumePosition());
        assertEquals(90000, savedMovie(202).getResumePosition());

        AppTestSupport.current(main).requireView().findViewById(R.id.play_movie_button).performClick();
        idleUntil("player", () -> AppTestSupport.current(main) instanceof PlayerFragment);
        // Start over clears the saved position, so the database row holds 0 after closing.
        answerResume(R.id.start_over_button);
        main.onBackPressed();
        idleUntil("back on the info", () -> AppTestSupport.current(main) instanceof MovieInfoFragment);
        assertEquals(0, savedMovie(202).getResumePosition());
    }

    @Test
    public void trackButtonsSayNoneAreAvailableWhenTheStreamHasNone() throws Exception {
        openMain();
        // The second poster has no saved position, so no Resume dialog is added before the track
        // buttons are tried.
        playMovie(1);
        View view = AppTestSupport.current(main).requireView();
        assertNull(AppTestSupport.fragment(main, "Resume"));
        view.findViewById(R.id.exo_subtitles_list).performClick();
        assertEquals("No subtitles are available.", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.exo_audio_tracks).performClick();
        assertEquals("No other audio tracks are available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vlcChosenInSettingsPlaysTheMovieWithItsControllerResumeAndOverlay() throws Exception {
        openMain();
        // Tile 4 is settings; its row 0 opens the PLAYER_OPTIONS dialog, and row 1 there sets
        // player position 1, which is VLC.
        openMenuTile(4);
        clickRow(AppTestSupport.current(main).requireView().findViewById(R.id.settings_recycler_view), 0);
        DialogFragment options = (DialogFragment) AppTestSupport.fragment(main, "PLAYER_OPTIONS");
        clickRow(options.requireView().findViewById(R.id.player_options_view), 1);
        assertEquals(1, main.getCurrentPlayerPosition());
        main.onBackPressed();
        AppTestSupport.idleFor(100);

        StreamInfo movie = movie(202);
        movie.setResumePosition(90000);
        repository().updateStreamResume(movie, 2);
        playMovie(0);
        assertTrue(AppTestSupport.current(main) instanceof VLCPlayerFragment);
        View view = AppTestSupport.current(main).requireView();
        assertEquals("Winter Orchard", text(view, R.id.channel_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.channel_info_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.epg_title).getVisibility());
        answerResume(R.id.resume_button);
        // After resuming, the pause button shows and the duration reads "0:00".
        assertEquals(View.VISIBLE, view.findViewById(R.id.exo_pause).getVisibility());
        assertEquals("0:00", text(view, R.id.exo_duration));

        // Pause and play toggle which of the two buttons is visible.
        view.findViewById(R.id.exo_pause).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.exo_play).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.exo_pause).getVisibility());
        view.findViewById(R.id.exo_play).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.exo_pause).getVisibility());

        view.findViewById(R.id.exo_subtitles_list).performClick();
        // The VLC player's track buttons give different toast texts from the other player's.
        assertEquals("Subtitles are not available!", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.exo_audio_tracks).performClick();
        assertEquals("Audio tracks are not available!", ShadowToast.getTextOfLatestToast());

        // back from another app over this one: the movie plays again
        controller.pause().resume();
        // After the activity pauses and resumes, VLC must be playing again.
        assertTrue(vlcPlayer().isPlaying());
    }

    // ---- helpers ----

    /** Behind the licence check: the user model is in place, the splash loads the Xtream playlist. */
    private void openMain() throws Exception {
        // the server's message was seen before, so no message dialog covers the screens
        RuntimeEnvironment.getApplication().getSharedPreferences("messages", Context.MODE_PRIVATE)
                .edit().putBoolean("message7", true).commit();
        // The user model carries the Xtream playlist URL, which is loaded before the main screen
        // opens.
        controller = AppTestSupport.startMain(AppTestSupport.userModel(1, "00000", "Evening",
                StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS)));
        main = controller.get();
    }

    private void openMenuTile(int position) {
        RecyclerView modules = main.findViewById(R.id.module_list_view);
        clickRow(modules, position);
    }

    /** Live TV, its search button, a keyword, then a click on one of the results. */
    private void playSearchedChannel(String keyword, int position) {
        openMenuTile(0);
        // Each step waits for the next screen's fragment, because clicks only take effect after
        // the main looper runs.
        idleUntil("live tv", () -> AppTestSupport.current(main) instanceof LiveTv);
        AppTestSupport.current(main).requireView().findViewById(R.id.search_button).performClick();
        idleUntil("search", () -> AppTestSupport.current(main) instanceof SearchFragment);
        ((EditText) AppTestSupport.current(main).requireView().findViewById(R.id.search_input)).setText(keyword);
        clickRow(AppTestSupport.current(main).requireView().findViewById(R.id.search_grid_view), position);
        idleUntil("player", () -> AppTestSupport.current(main) instanceof PlayerFragment);
    }

    /** Movies, a poster of the first category, then the info screen's play button. */
    private void playMovie(int position) {
        openMenuTile(1);
        idleUntil("movies", () -> AppTestSupport.current(main) instanceof MoviesSeriesFragment);
        clickRow(AppTestSupport.current(main).requireView().findViewById(R.id.video_recycler_view), position);
        idleUntil("movie info", () -> AppTestSupport.current(main) instanceof MovieInfoFragment);
        AppTestSupport.current(main).requireView().findViewById(R.id.play_movie_button).performClick();
        // Either player is accepted here; the tests check which one opened.
        idleUntil("player", () -> AppTestSupport.current(main) instanceof PlayerFragment || AppTestSupport.current(main) instanceof VLCPlayerFragment);
    }

    private void answerResume(int buttonId) {
        // The dialog is found by its tag, "Resume", once it has been added.
        idleUntil("resume question", () -> AppTestSupport.fragment(main, "Resume") != null);
        DialogFragment resume = (DialogFragment) AppTestSupport.fragment(main, "Resume");
        resume.requireView().findViewById(buttonId).performClick();
        AppTestSupport.idleFor(200);
    }

    private static org.videolan.libvlc.MediaPlayer vlcPlayer() throws Exception {
        // Reads the static vlcPlayer field of VLCPlayerFragment by reflection; get(null) works
        // only because the field is static.
        Field player = VLCPlayerFragment.class.getDeclaredField("vlcPlayer");
        player.setAccessible(true);
        return (org.videolan.libvlc.MediaPlayer) player.get(null);
    }

    private IboRepository repository() {
        return IboRepositoryKt.getRepository(main);
    }

    private StreamInfo movie(int streamId) {
        // Searches the in-memory movie list; savedMovie and savedLive read the database copies
        // instead, so the tests can check both.
        return repository().getMovieStreams().stream().filter(s -> s.getStreamId() == streamId).findFirst().get();
    }

    private StreamInfo savedMovie(int streamId) {
        return repository().getMovieStreamsInformationFromDatabase().stream()
                .filter(s -> s.getStreamId() == streamId).findFirst().get();
    }

    private StreamInfo savedLive(int streamId) {
        return repository().getLiveTVStreamsInformationFromDatabase().stream()
                .filter(s -> s.getStreamId() == streamId).findFirst().get();
    }

    private static void clickRow(RecyclerView list, int position) {
        // Waits until the row is laid out, because findViewHolderForAdapterPosition gives null for
        // rows with no view yet.
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestSupport.idleFor(100);
    }

    private void key(int keyCode) {
        // A key is sent as a down and an up event through the activity, as a remote would send it,
        // then the looper runs.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppTestSupport.idleFor(100);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
