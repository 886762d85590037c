/*
 * Hosts the app's main screens in one container: menu, live TV, movies, series, server change and
 * settings fragments are swapped in by numeric id, driven by "ModuleRequest" fragment results, and
 * reused after first creation. While resumed it polls a notifications endpoint every fifteen
 * minutes and shows each new message once, remembering shown ids in preferences. It keeps theme,
 * player, sort, language and per-episode playback values in the "preibo" preferences file, loads
 * theme backgrounds from URLs on a background thread, forwards remote keys to the player fragments
 * as local broadcasts, and asks for confirmation before exiting from the menu.
 */
package com.dallafen.iboapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dallafen.iboapp.IBOApplication;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.fragments.ChangeServerFragment;
import com.dallafen.iboapp.fragments.DownloadingLiveTvFragment;
import com.dallafen.iboapp.fragments.DownloadingMoviesFragment;
import com.dallafen.iboapp.fragments.DownloadingSeriesFragment;
import com.dallafen.iboapp.fragments.ExitDialogFragment;
import com.dallafen.iboapp.fragments.LiveTv;
import com.dallafen.iboapp.fragments.MenuFragment;
import com.dallafen.iboapp.fragments.MoviesSeriesFragment;
import com.dallafen.iboapp.fragments.NotificationMessageFragment;
import com.dallafen.iboapp.fragments.PlayerFragment;
import com.dallafen.iboapp.fragments.SettingsFragmentK;
import com.dallafen.iboapp.fragments.TrailDialogFragment;
import com.dallafen.iboapp.fragments.VLCPlayerFragment;
import com.dallafen.iboapp.models.IboMessagesModel;
import com.dallafen.iboapp.models.IboNotificationsPostBody;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.network.IboServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.url.IBO_API;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    ConstraintLayout mainLayout;

    LiveTv liveTvFragment;
    MoviesSeriesFragment moviesFragment;
    MoviesSeriesFragment seriesFragment;
    MenuFragment menuFragment;
    SettingsFragmentK settingsFragment;
    ChangeServerFragment changeServerFragment;

    /**
     * Last key-down event seen by onKeyDown, kept statically so other code can read it.
     */
    public static KeyEvent keyEvent;

    //Notification handler
    Handler messageHandler = new Handler();
    /**
     * Runs one poll, then reposts itself 15 × 60000 = 900000 ms (fifteen minutes) later; onResume
     * starts the chain and onPause, onStop and onDestroy remove the pending post.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkForNewMessages();
            messageHandler.postDelayed(runnable, 15 * 60000);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            MainActivity.keyEvent = keyEvent;
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
            // While a player fragment fills the container, every key except Back is forwarded as a
            // "KEY_PRESSED" local broadcast carrying KEY_CODE and false is returned without the
            // default handling; Back still falls through so it can leave the player.
            if ((f instanceof PlayerFragment || f instanceof VLCPlayerFragment) && keyCode != KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent("KEY_PRESSED");
                intent.putExtra("KEY_CODE", keyCode);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return false;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing callbacks again after onPause simply finds nothing pending.
        suspendMessageHandler();
    }

    private void showExitDialog() {
        // Registered with this activity as lifecycle owner, so the result arrives only while it is
        // started; registering again under the same key replaces the earlier listener.
        getSupportFragmentManager()
                .setFragmentResultListener("ExitRequest", this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        if (requestKey.equals("ExitRequest")) {
                            // The dialog reports 12 to confirm: resetCurrentPlaylistData is called
                            // on the repository and finishAffinity closes every activity in this
                            // task. Any other value keeps the app open.
                            if (result.getInt("ExitRequest") == 12) {
                                IboRepositoryKt.getRepository(MainActivity.this).resetCurrentPlaylistData();
                                finishAffinity();
                            }
                        }
                    }
                });
        ExitDialogFragment exitDialog = ExitDialogFragment.newInstance("", "");
        exitDialog.show(getSupportFragmentManager(), "EXIT_PROMPT");
    }

    private void showTrailNotificationDialog() {
        // Shown only when saved user info exists and its trial flag is 0; without user info
        // nothing happens.
        if (IBOApplication.getIboOldUserInfoModel() != null && IBOApplication.getIboOldUserInfoModel().getData().is_trial() == 0) {
            getSupportFragmentManager()
                    .setFragmentResultListener("UserRequest", this, new FragmentResultListener() {
                        @Override
                        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                            if (requestKey.equals("UserRequest")) {
                                // As with the exit dialog, a result of 12 closes all activities in
                                // the task.
                                if (result.getInt("UserRequest") == 12) {
                                    finishAffinity();
                                }
                            }
                        }
                    });
            // The device key goes through Integer.parseInt, so it has to hold decimal digits; the
            // last argument is true only when the status code equals "00000".
            TrailDialogFragment trailDialog = TrailDialogFragment.newInstance(Integer.parseInt(IBOApplication.getIboOldUserInfoModel().getData().getDevice_key()),
                    7, IBOApplication.getIboOldUserInfoModel().getStatusCode().equals("00000"));
            trailDialog.show(getSupportFragmentManager(), "TRAIL_INFO");
        }
    }

    private void checkForNewMessages() {
        // Uses the older base URL; the call runs asynchronously and Retrofit on Android delivers
        // the callbacks on the main thread, where the dialog can be shown.
        Call<IboMessagesModel> call = IboServiceKt.getIboApi(IBO_API.OLD_BASE_URL).getService().getNotifications(new IboNotificationsPostBody());
        if (call != null) call.enqueue(new Callback<IboMessagesModel>() {
            @Override
            public void onResponse(Call<IboMessagesModel> call, Response<IboMessagesModel> response) {
                try {
                    IboMessagesModel body = response.body();
                    // Only the first message in the list is considered, and only when its status
                    // is 1; an exception from any missing field is caught and printed.
                    if (body != null && body.getStatus() && body.getData().getIBOMessage().size() > 0) {
                        if (body.getData().getIBOMessage().get(0).getStatus() == 1) {
                            IboMessagesModel.Data.IboMessage iboMessage = body.getData().getIBOMessage().get(0);
                            // Without an id the description text serves as the key, so the same
                            // text counts as the same message.
                            String messageId = iboMessage.getId() == null ? iboMessage.getDescription() : iboMessage.getId();
                            // The key is "message" plus the id, for example "message42", stored in
                            // the "messages" preferences file, so each message is displayed at
                            // most once until app data is cleared.
                            if (!messageShown("message" + messageId)) {
                                showMessage(iboMessage.getTitle(), iboMessage.getDescription());
                                saveMessageShown("message" + messageId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<IboMessagesModel> call, Throwable t) {

            }
        });
    }

    private void showMessage(String title, String description) {
        NotificationMessageFragment notificationMessageFragment = NotificationMessageFragment.newInstance(title,
                description);
        notificationMessageFragment.show(getSupportFragmentManager(), "NotificationMessage");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainLayout = findViewById(R.id.main_layout);
        // mainLayout must be found before changeTheme, which sets its background.
        changeTheme(getCurrentThemePosition());
        showTrailNotificationDialog();
        // restartDatabaseReference is set in BaseActivity.onCreate, so super.onCreate has to run
        // first. Removing before adding keeps a single registration of the listener, and with
        // firstStart true the first snapshot only clears the flag instead of restarting.
        firstStart = true;
        restartDatabaseReference.removeEventListener(restartValueEventListener);
        restartDatabaseReference.addValueEventListener(restartValueEventListener);
        menuFragment = MenuFragment.newInstance();
        // Id 0 falls into the default branch, so the menu is the first screen shown.
        changeFragment(0);
        getSupportFragmentManager()
                .setFragmentResultListener("ModuleRequest", this, (requestKey, result) -> {
                    if (requestKey.equals("ModuleRequest")) {
                        changeFragment(result.getInt("ModuleRequest"));
                    }
                });

        // If the repository reports a pending Firebase message, it is shown at startup in the same
        // dialog used for polled messages, titled "Notification".
        if (IboRepositoryKt.getRepository(this).getHasFirebaseMessage()) {
            showMessage("Notification", IboRepositoryKt.getRepository(this).getFirebaseMessage());
        }
    }

    /**
     * Missing keys read false, so an unseen id counts as not shown.
     */
    private boolean messageShown(String msgId) {
        SharedPreferences preferences = getSharedPreferences("messages", MODE_PRIVATE);
        return preferences.getBoolean(msgId, false);
    }

    private void saveMessageShown(String msgId) {
        SharedPreferences preferences = getSharedPreferences("messages", MODE_PRIVATE);
        preferences.edit().putBoolean(msgId, true).apply();
    }


    /**
     * Returns the 1-based index of the saved theme name in the user info's theme list, or 0 for
     * the default theme, an unknown name or missing user info (the exception is swallowed).
     * Example: themes [Blue, Red] with "Red" saved gives 2.
     */
    public int getCurrentThemePosition() {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        String theme = sharedPreferences.getString("THEME_PREFERENCE", "Default Theme");
        try {
            for (int i = 0; i < IBOApplication.getIboOldUserInfoModel().getData().getThemes().size(); i++) {
                if (IBOApplication.getIboOldUserInfoModel().getData().getThemes().get(i).getName().equals(theme))
                    return i + 1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public int getCurrentPlayerPosition() {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        // Reads 0 when no player has been saved.
        return sharedPreferences.getInt("PLAYER_PREFERENCES", 0);
    }

    public void saveCurrentPlayerPosition(int playerValue) {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("PLAYER_PREFERENCES", playerValue).apply();
    }

    public int getCurrentSortOptionPosition() {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        // The stored value is a character code; with nothing saved it is 'p'.
        int sortOption = sharedPreferences.getInt("SORT_PREFERENCE", 'p');
        // Maps the codes 'p' through 's' to positions 1 to 4; any other code, such as 't' for the
        // original order, gives 0.
        switch (sortOption) {
            case 'p':
                return 1;
            case 'q':
                return 2;
            case 'r':
                return 3;
            case 's':
                return 4;
            default:
                return 0;
        }
    }

    public int getCurrentSortOption() {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        // Returns the raw character code, the form getStreamInfos takes as its sort option.
        return sharedPreferences.getInt("SORT_PREFERENCE", 'p');
    }

    public void saveCurrentSortOption(int sortOption) {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("SORT_PREFERENCE", sortOption).apply();
    }

    /**
     * Positions are keyed by the stream URL itself in the shared "preibo" file; a URL never saved
     * reads 0.
     */
    public long getEpisodePlaybackPosition(String initialUrl) {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(initialUrl, 0);
    }

    public void saveLanguagePreference(String language) {
        getSharedPreferences("preibo", MODE_PRIVATE).edit().putString("languageToLoad", language).apply();
    }

    public String getLanguagePreference() {
        return getSharedPreferences("preibo", MODE_PRIVATE).getString("languageToLoad", "English");
    }

    public void saveEpisodePlaybackPosition(String initialLink, long currentDuration) {
        SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(initialLink, currentDuration).apply();
    }

    public void saveCurrentThemePosition(int position) {
        // Takes the same 1-based position getCurrentThemePosition returns: 0 saves "Default
        // Theme", n saves the name at index n-1, and a position past the end of the list saves
        // nothing. Example: position 2 with themes [Blue, Red] stores "Red".
        position--;
        if (position == -1) {
            SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("THEME_PREFERENCE", "Default Theme").apply();
        } else if (position < IBOApplication.getIboOldUserInfoModel().getData().getThemes().size()) {
            SharedPreferences sharedPreferences = getSharedPreferences("preibo", Context.MODE_PRIVATE);
            String theme = IBOApplication.getIboOldUserInfoModel().getData().getThemes().get(position).getName();
            sharedPreferences.edit().putString("THEME_PREFERENCE", theme).apply();
        }
    }

    /**
     * Blocking network call, so it has to run off the main thread. If the data cannot be decoded,
     * decodeStream returns null and the drawable has no bitmap.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        try (InputStream stream = connection.getInputStream()) {
            Bitmap result = BitmapFactory.decodeStream(stream);
            return new BitmapDrawable(Resources.getSystem(), result);
        } finally {
            // Runs after try-with-resources has closed the stream, also when decoding throws.
            connection.disconnect();
        }
    }

    public void changeTheme(int position) {
        // Converts the 1-based position to a theme list index; -1 selects the bundled gradient.
        position--;
        final int absolutePosition = position;
        if (absolutePosition == -1) {
            mainLayout.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.gradient_one));
        } else {
            // The download runs on a new thread and the result is applied through the main
            // executor, since views may only be changed on the main thread; on IOException the
            // background stays as it was.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        final Drawable result = drawableFromUrl(IBOApplication.getIboOldUserInfoModel().getData().getThemes().get(absolutePosition).getUrl());
                        ContextCompat.getMainExecutor(MainActivity.this).execute(() -> {
                            if (mainLayout != null)
                                mainLayout.setBackground(result);
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Routes a screen id: 1, 2 and 3 open live TV, movies or series when the repository holds
     * streams of that kind, otherwise on an Xtream playlist open the matching download dialog (15,
     * 16, 17), otherwise show a toast. 4 and 5 open server change and settings; any other id,
     * including 0, shows the menu. Content fragments are created once and reused, and every
     * replacement is added to the back stack.
     */
    private void changeFragment(int id) {
        switch (id) {
            case 1:
                if (IboRepositoryKt.getRepository(this).getLiveTVStreams().size() > 0) {
                    if (liveTvFragment == null) liveTvFragment = LiveTv.Companion.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_layout, liveTvFragment).addToBackStack(null)
                            .commit();
                } else if (session.getIsXtreamPlaylist())
                    changeFragment(15);
                else
                    Toast.makeText(this, R.string.live_tv_empty_msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (IboRepositoryKt.getRepository(this).getMovieStreams().size() > 0) {
                    if (moviesFragment == null)
                        moviesFragment = MoviesSeriesFragment.newInstance("MOVIES", "");
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_layout, moviesFragment).addToBackStack(null)
                            .commit();
                } else if (session.getIsXtreamPlaylist())
                    changeFragment(16);
                else
                    Toast.makeText(this, R.string.movies_empty_msg, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (IboRepositoryKt.getRepository(this).getSeriesStreams().size() > 0) {
                    if (seriesFragment == null)
                        seriesFragment = MoviesSeriesFragment.newInstance("TV_SERIES", "");
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_layout, seriesFragment).addToBackStack(null)
                            .commit();
                } else if (session.getIsXtreamPlaylist())
                    changeFragment(17);
                else
                    Toast.makeText(this, R.string.series_empty_msg, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                if (changeServerFragment == null)
                    changeServerFragment = ChangeServerFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_layout, changeServerFragment).addToBackStack(null)
                        .commit();
                break;
            case 5:
                if (settingsFragment == null)
                    settingsFragment = SettingsFragmentK.Companion.newInstance("", "");
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_layout, settingsFragment).addToBackStack(null)
                        .commit();
                break;
            // Download dialogs are created anew on each request and shown over the current screen
            // instead of replacing it.
            case 15:
                DownloadingLiveTvFragment.newInstance("", "").show(getSupportFragmentManager(), "DownloadMovies");
                break;
            case 16:
                DownloadingMoviesFragment.newInstance("", "").show(getSupportFragmentManager(), "DownloadMovies");
                break;
            case 17:
                DownloadingSeriesFragment.newInstance("", "").show(getSupportFragmentManager(), "DownloadSeries");
                break;
            default:
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.fragment_layout, menuFragment).addToBackStack(null)
                        .commit();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspendMessageHandler();
    }

    private void suspendMessageHandler() {
        try {
            messageHandler.removeCallbacks(runnable);
        } catch (Exception e) {
            Log.i(TAG, "onDestroy: Error suspending message handler");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a poll at once on every resume; the runnable then repeats every fifteen minutes
        // until paused.
        messageHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        suspendMessageHandler();
    }

    @Override
    public void onBackPressed() {
        // On the menu, Back asks before leaving; elsewhere the default handling pops the back
        // stack to the previous screen.
        if (menuFragment.isVisible()) showExitDialog();
        else super.onBackPressed();
    }

}
