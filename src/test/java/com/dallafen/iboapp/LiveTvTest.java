/*
 * Robolectric tests that drive the Live TV screen of MainActivity through its lists, buttons and
 * remote keys, then check the titles shown and what the repository saves. Each test starts the
 * main screen with a playlist URL through openMain and then opens the first menu tile through
 * openLiveTvFromMenu. That second step sets root to the Live TV fragment's view, and most helpers
 * read from root, so they only work after it. Clicks, key presses and list reads idle the main
 * looper for a few milliseconds first or afterwards, so posted work settles before the asserts.
 */
package com.dallafen.iboapp;

import static com.dallafen.iboapp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.fragments.LiveTv;
import com.dallafen.iboapp.fragments.MenuFragment;
import com.dallafen.iboapp.fragments.SearchFragment;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.standins.StandInServers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Set by openMain and used by closeTheApp to take the activity through pause, stop and
     * destroy; it stays null if a test fails before openMain.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The Live TV fragment's view, captured in openLiveTvFromMenu; text, list and row look up
     * views under it.
     */
    private View root;

    @Before
    public void setUp() {
        // Starts each test from reset app state, because the tests assert on saved favourites,
        // list positions and counts that leftover data would change.
        AppTestSupport.resetAppState();
        AppTestSupport.grantStoragePermission();
    }

    @After
    public void closeTheApp() {
        // a paused Live TV lets go of its player
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void liveTvListsCategoriesPlaysInPreviewThenFullScreenWithEpgAndTogglesFavourite() throws Exception {
        // The category list shows three built-in rows (All Channels, Favorites, Recently Viewed)
        // before the server's categories, and the first server category's channels are already
        // open in the preview.
        openLiveTv(StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS));
        assertEquals(List.of("All Channels", "Favorites", "Recently Viewed", "News", "Sports", "Adult XXX"),
                rows(R.id.category_recycler_view, R.id.category_title));
        assertEquals(List.of("Harbour News 24", "World Desk"), rows(R.id.channel_recycler_view, R.id.channel_item_title));
        assertEquals("Harbour News 24", text(R.id.channel_title));

        // Position 4 is Sports; a first click on channel 1 only moves it into the preview, so the
        // full-screen info layout stays GONE.
        clickRow(R.id.category_recycler_view, 4);
        assertEquals(List.of("Pitchside One", "Track and Field Live", "Regional Channel"),
                rows(R.id.channel_recycler_view, R.id.channel_item_title));
        clickRow(R.id.channel_recycler_view, 1);
        assertEquals("Track and Field Live", text(R.id.channel_title));
        assertEquals(View.GONE, root.findViewById(R.id.channel_info_layout).getVisibility());

        // The favourite button marks the previewed channel: the count of row 1 (Favorites) becomes
        // "1" and the saved stream with id 104 has its flag set.
        root.findViewById(R.id.favorite_button).performClick();
        assertEquals("1", rows(R.id.category_recycler_view, R.id.category_count).get(1));
        assertTrue(savedStream(104).isFavorite());
        clickRow(R.id.category_recycler_view, 1);
        assertEquals(List.of("Track and Field Live"), rows(R.id.channel_recycler_view, R.id.channel_item_title));

        // A second click on the channel that is already previewed switches to full screen, which
        // shows the info layout and hides the category list.
        clickRow(R.id.channel_recycler_view, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.channel_info_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.category_recycler_view).getVisibility());
        assertEquals("Track and Field Live", text(R.id.channel_info_title));
        // The now/next programme arrives asynchronously, so the test waits for a non-empty title
        // and accepts either of the two programmes of that channel.
        idleUntil("EPG now/next", () -> text(R.id.epg_title).length() > 0);
        assertTrue(text(R.id.epg_title), List.of("Athletics Meeting", "Marathon Memories").contains(text(R.id.epg_title)));
        assertEquals(text(R.id.epg_title), text(R.id.epg_info_title));
        // The category at index 2 is the one the rows list as Recently Viewed; playing one channel
        // full screen gives it a count of 1.
        assertEquals("1", repository().getLiveTVCategories().get(2).getStreamCount() + "");

        root.findViewById(R.id.search_button).performClick();
        idleUntil("search", () -> AppTestSupport.current(main) instanceof SearchFragment);
    }

    @Test
    public void adultCategoryAsksForTheParentalPinAndRefusesEmptyOrWrongOnes() throws Exception {
        openLiveTv(StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS));

        // Position 5 is Adult XXX, which opens a PIN dialog instead of the channels; a refused PIN
        // leaves the previous channel list in place.
        clickRow(R.id.category_recycler_view, 5);
        enterPin("");
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Harbour News 24", "World Desk"), rows(R.id.channel_recycler_view, R.id.channel_item_title));

        clickRow(R.id.category_recycler_view, 5);
        enterPin("12345");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Harbour News 24", "World Desk"), rows(R.id.channel_recycler_view, R.id.channel_item_title));
        // No new click is needed here, because a wrong PIN keeps the dialog open and enterPin
        // asserts that it is still showing.
        enterPin("00000");
        assertEquals(List.of("After Hours XXX"), rows(R.id.channel_recycler_view, R.id.channel_item_title));
    }

    @Test
    public void longPressReordersCategoriesAndChannelsAndSavesTheOrder() throws Exception {
        openLiveTv(StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS));
        // A long press on row 3 (News) starts sort mode, and moving focus down swaps it with
        // Sports.
        row(R.id.category_recycler_view, 3).performLongClick();
        moveFocused(row(R.id.category_recycler_view, 3), View.FOCUS_DOWN);
        assertEquals(List.of("All Channels", "Favorites", "Recently Viewed", "Sports", "News", "Adult XXX"),
                rows(R.id.category_recycler_view, R.id.category_title));
        // Row 3 is now Sports; focus up would move it above Recently Viewed, so it stays at
        // position 3.
        moveFocused(row(R.id.category_recycler_view, 3), View.FOCUS_UP); // the built-in rows stay first
        assertEquals("Sports", rows(R.id.category_recycler_view, R.id.category_title).get(3));
        // The new order is saved: the categories read from the database and sorted by list
        // position match the rows on screen.
        assertEquals(List.of("All Channels", "Favorites", "Recently Viewed", "Sports", "News", "Adult XXX"),
                repository().getLiveTVCategoriesInformationFromDatabase().stream()
                        .sorted(Comparator.comparingInt(StreamCategory::getListPosition))
                        .map(StreamCategory::getTitle).collect(Collectors.toList()));
        clickRow(R.id.category_recycler_view, 4); // a click ends sort mode and opens the row
        assertEquals(List.of("Harbour News 24", "World Desk"), rows(R.id.channel_recycler_view, R.id.channel_item_title));

        // The same sort mode works on channels; moving World Desk up saves it with a lower list
        // position than Harbour News 24 (ids 102 and 101).
        row(R.id.channel_recycler_view, 1).performLongClick();
        moveFocused(row(R.id.channel_recycler_view, 1), View.FOCUS_UP);
        assertEquals(List.of("World Desk", "Harbour News 24"), rows(R.id.channel_recycler_view, R.id.channel_item_title));
        assertTrue(savedStream(102).getListPosition() < savedStream(101).getListPosition());
        clickRow(R.id.channel_recycler_view, 0); // a click ends sort mode; one Back then leaves Live TV
        main.onBackPressed();
        AppTestSupport.idleFor(100);
        assertTrue(AppTestSupport.current(main) instanceof MenuFragment);
    }

    @Test
    public void fullScreenRemoteKeysZapWithinTheListAndCentreReturnsToPreview() throws Exception {
        openLiveTv(StandInServers.xtreamPlaylistUrl(AppTestSupport.USER, AppTestSupport.PASS));
        // Clicking the channel that the first category already previews goes straight to full
        // screen.
        clickRow(R.id.channel_recycler_view, 0);
        assertEquals("Harbour News 24", text(R.id.channel_info_title));

        // In full screen, DPAD_UP zaps to the next channel in the list (position 0 to 1) and also
        // updates the preview title.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("World Desk", text(R.id.channel_info_title));
        assertEquals("World Desk", text(R.id.channel_title));
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // already the last channel
        assertEquals("World Desk", text(R.id.channel_info_title));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Harbour News 24", text(R.id.channel_info_title));
        // Both channels were played full screen, so Recently Viewed now counts 2.
        assertEquals("2", repository().getLiveTVCategories().get(2).getStreamCount() + "");

        // CENTER leaves full screen and brings back the preview with the channel list.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, root.findViewById(R.id.channel_info_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.channel_recycler_view).getVisibility());
    }

    @Test
    public void builtInListsLeaveOutHiddenCategoriesAndShowRecentLastPlayedFirstWithoutEpgForM3u() throws Exception {
        // Uses the M3U playlist and hides the Sports category and its streams in the repository
        // before Live TV is opened.
        openMain(StandInServers.m3uPlaylistUrl());
        IboRepository repo = repository();
        for (StreamCategory category : repo.getLiveTVCategories()) {
            if (category.getTitle().equals("Sports")) {
                category.setHidden(true);
                for (StreamInfo stream : repo.getLiveTVStreams()) {
                    // The null check comes before the comparison, because getCatId is unboxed when
                    // compared with the int parsed from the category's string id.
                    if (stream.getCatId() != null && stream.getCatId() == Integer.parseInt(category.getCategoryId())) {
                        stream.setHidden(true);
                    }
                }
            }
        }
        openLiveTvFromMenu();
        assertEquals(List.of("All Channels", "Favorites", "Recently Viewed", "News", "Adult XXX"),
                rows(R.id.category_recycler_view, R.id.category_title));

        // All Channels leaves out the streams of the hidden category, so only three of the
        // channels remain.
        clickRow(R.id.category_recycler_view, 0);
        assertEquals(List.of("Harbour News 24", "World Desk", "After Hours XXX"),
                rows(R.id.channel_recycler_view, R.id.channel_item_title));
        clickRow(R.id.channel_recycler_view, 0); // already in the preview: full screen
        // With the M3U playlist the full-screen EPG shows the placeholder text instead of a
        // programme.
        assertEquals("No Information", text(R.id.epg_title));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        AppTestSupport.idleFor(50);
        // Two clicks on row 1: the first previews World Desk and the second plays it full screen,
        // so it becomes the last channel played.
        clickRow(R.id.channel_recycler_view, 1);
        clickRow(R.id.channel_recycler_view, 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);

        // Recently Viewed lists the last played channel first: World Desk played after Harbour
        // News 24, so it comes first.
        clickRow(R.id.category_recycler_view, 2);
        assertEquals("2", rows(R.id.category_recycler_view, R.id.category_count).get(2));
        assertEquals(List.of("World Desk", "Harbour News 24"), rows(R.id.channel_recycler_view, R.id.channel_item_title));
    }

    // ---- helpers ----

    private void openLiveTv(String playlistUrl) throws Exception {
        openMain(playlistUrl);
        openLiveTvFromMenu();
    }

    /** Behind the licence check: the user model is in place, the splash loads the playlist. */
    private void openMain(String playlistUrl) throws Exception {
        // the server's message was seen before, so no message dialog covers the screens
        RuntimeEnvironment.getApplication().getSharedPreferences("messages", Context.MODE_PRIVATE)
                .edit().putBoolean("message7", true).commit();
        // startMain returns the controller; the activity comes from it, and tests read the current
        // fragment from that activity.
        controller = AppTestSupport.startMain(AppTestSupport.userModel(1, "00000", "Evening", playlistUrl));
        main = controller.get();
    }

    /**
     * The menu and Live TV lists are laid out asynchronously, so each step waits for its bound
     * rows or its fragment before clicking or reading.
     */
    private void openLiveTvFromMenu() {
        RecyclerView modules = main.findViewById(R.id.module_list_view);
        idleUntil("menu tiles", () -> modules.findViewHolderForAdapterPosition(0) != null);
        modules.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil("live tv", () -> AppTestSupport.current(main) instanceof LiveTv);
        root = AppTestSupport.current(main).requireView();
        // Waits until the first category's channels are bound, so tests can read or click channel
        // rows right away.
        idleUntil("first category opened", () -> list(R.id.channel_recycler_view).getAdapter() != null
                && row(R.id.channel_recycler_view, 0) != null);
    }

    private IboRepository repository() {
        return IboRepositoryKt.getRepository(main);
    }

    /**
     * Reads the saved streams from the database instead of the in-memory list; findFirst().get()
     * throws if no stream has the id, which fails the test.
     */
    private StreamInfo savedStream(int streamId) {
        return repository().getLiveTVStreamsInformationFromDatabase().stream()
                .filter(s -> s.getStreamId() == streamId).findFirst().get();
    }

    private RecyclerView list(int id) {
        return root.findViewById(id);
    }

    /**
     * Returns null when no view holder is bound at that position, for example before layout.
     */
    private View row(int listId, int position) {
        RecyclerView.ViewHolder holder = list(listId).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Waits for the row to be bound, clicks it, and then idles 100 ms so the work the click posts
     * has run.
     */
    private void clickRow(int listId, int position) {
        idleUntil("row " + position, () -> row(listId, position) != null);
        row(listId, position).performClick();
        AppTestSupport.idleFor(100);
    }

    /**
     * Walks every adapter position; an unbound row adds null, so the list still has one entry per
     * item and a comparison shows where a row is missing.
     */
    private List<String> rows(int listId, int textId) {
        AppTestSupport.idleFor(50);
        RecyclerView list = list(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(listId, i);
            out.add(row == null ? null : ((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** What the view system does with an arrow key: ask the focused row's parent for the next focus. */
    private void moveFocused(View row, int direction) {
        row.requestFocus();
        // The returned view is not used; the tests check the reordered rows after idling 400 ms,
        // which gives the move and its save time to finish.
        row.focusSearch(direction);
        AppTestSupport.idleFor(400);
    }

    private void key(int keyCode) {
        // Sends both the down and the up event, so a handler that reacts to either one sees the
        // key.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppTestSupport.idleFor(100);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void enterPin(String pin) {
        // Takes the most recent AlertDialog; the isShowing assert makes a missing or closed PIN
        // dialog fail here instead of at setText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        findEditText(dialog.getWindow().getDecorView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(100);
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
