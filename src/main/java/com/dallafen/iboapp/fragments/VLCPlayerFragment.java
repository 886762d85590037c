/*
 * Plays one stream at a time with LibVLC on a SurfaceView and draws its own controller over it,
 * with play and pause, 10-second steps, a time bar, a channel info banner, and subtitle and audio
 * track pickers. The player, the controller views, the seeking flag and the list positions are
 * static, so the static playerInterface, the key handling in VLCFrameLay and the delayed runnables
 * can reach them without a fragment reference. onCreate reads the arguments and onCreateView
 * parses the JSON stream list, builds the player and calls playMedia. onPause saves resume data
 * for module types 2 and 3 and releases the player, and onResume builds it again. Keys arrive
 * through the frame layout's dispatchKeyEvent and through a local "KEY_PRESSED" broadcast, and for
 * module type 1 the D-pad moves along the list instead of seeking.
 */
package com.dallafen.iboapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.models.XtreamEpgInfoModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.Utils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the four controller buttons and as the video-out callback. Of
 * those callbacks, only onNewVideoLayout does any work; the surface created and destroyed
 * callbacks are empty.
 */
public class VLCPlayerFragment extends Fragment implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Argument keys: param1 is the URL that playMedia is first given, param2 the JSON stream list,
     * param3 the starting list index and param4 the module type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_SEASON_NAME = "SeasonName";
    /**
     * new Handler() binds to the looper of the thread that first loads this class. Both runnables
     * touch views, so that thread has to be the main thread.
     */
    private static Handler positionUpdateHandler = new Handler();
    /**
     * Once posted, on each Opening event, this reposts itself every 1000 ms. It keeps running
     * until onPause or onStop removes it, and removeCallbacks drops every pending copy.
     */
    private static Runnable positionUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            // isSeeking is true while D-pad center is held on the forward or rewind button. This
            // stops the tick from putting a stale position back on the bar during the seek.
            if (!isSeeking) {
                timeBar.setPosition(playerInterface.getCurrentPosition());
                positionText.setText(Utils.milliSecondsToTimer(playerInterface.getCurrentPosition()));
            }

            // The tick reschedules itself whether or not it updated the views, so a seek does not
            // stop the loop.
            positionUpdateHandler.postDelayed(positionUpdateRunnable, 1000);
        }
    };

    /**
     * The static counters outlive any single fragment instance. getCurrentPosition chooses one of
     * them by MODULE_TYPE, and setCurrentPosition writes them.
     */
    public static int currentLivePosition = 0;
    public static int currentSeriesPosition = 0;
    public static int currentMoviesPosition = 0;
    private static int currentPosition = 0;
    private static TextView positionText, durationText;
    private static ProgressBar progressBar;
    private static DefaultTimeBar timeBar;
    private static ImageButton playButton, pauseButton, fwdButton, rwdButton;
    private static LinearLayout controllerLayout;
    /**
     * Delay before the controller hides itself. showController restarts this timer, and
     * onCreateView resets the value to 5000 ms.
     */
    private static int controllerShowTimeoutMs = 5000;
    /**
     * Adapts the static vlcPlayer to MediaController.MediaPlayerControl, using milliseconds
     * throughout. Every call that touches the player checks for null, because onPause nulls the
     * player until onResume rebuilds it.
     */
    private static PlayerInterface playerInterface = new PlayerInterface() {
        @Override
        public int getCurrentPosition() {
            try {
                if (vlcPlayer != null)
                    return (int) (vlcPlayer.getPosition() * getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getDuration() {
            try {
                if (vlcPlayer != null)
                    return (int) vlcPlayer.getLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public boolean isPlaying() {
            try {
                if (vlcPlayer != null)
                    return vlcPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void pause() {
            // Besides pausing the player, this swaps which button is visible and moves focus to
            // play, so the next D-pad center on the controller resumes playback.
            try {
                if (vlcPlayer != null) {
                    vlcPlayer.pause();
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.requestFocus();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void seekTo(int pos) {
            // This is the inverse of getCurrentPosition: milliseconds become a fraction of the
            // length. For example, 900,000 / 3,600,000 gives 0.25.
            try {
                if (vlcPlayer != null)
                    vlcPlayer.setPosition((float) pos / getDuration());
            } catch (Exception e) {

            }
        }

        @Override
        public void fastForward() {

            // The step is 10 s, cut down so it stops at the end. At 3,595,000 of 3,600,000 ms the
            // step becomes 5,000, which lands on the length.
            int fwdTime = 10 * 1000;

            if (playerInterface.getCurrentPosition() + fwdTime > playerInterface.getDuration()) {
                fwdTime = playerInterface.getDuration() - playerInterface.getCurrentPosition();
            }
            playerInterface.seekTo((playerInterface.getCurrentPosition()) + fwdTime);
            positionText.setText(Utils.milliSecondsToTimer(playerInterface.getCurrentPosition()));
            // The bar is set straight to the target rather than waiting up to a second for the
            // next position tick.
            timeBar.setPosition((playerInterface.getCurrentPosition()) + fwdTime);

        }

        @Override
        public void rewind() {

            // The step is 10 s back, cut down so it stops at zero. From 4,000 ms the step becomes
            // 4,000 and the seek goes to 0.
            int backwardTime = 10 * 1000;

            if (playerInterface.getCurrentPosition() - backwardTime < 0) {
                backwardTime = playerInterface.getCurrentPosition();
            }
            timeBar.setPosition((playerInterface.getCurrentPosition()) - backwardTime);
            positionText.setText(Utils.milliSecondsToTimer(playerInterface.getCurrentPosition()));
            playerInterface.seekTo((playerInterface.getCurrentPosition()) - backwardTime);

        }

        // Chooses between the pause and start paths using the live state of the player, so the
        // button swap and focus move follow it.
        @Override
        public void playOrPause() {
            try {
                if (vlcPlayer != null) {
                    if (vlcPlayer.isPlaying()) {
                        playerInterface.pause();
                    } else {
                        playerInterface.start();
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void start() {
            // On success the pause button becomes the visible one and takes focus, mirroring
            // pause().
            try {
                if (vlcPlayer != null) {
                    vlcPlayer.play();

                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    pauseButton.requestFocus();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both the seek capabilities and the pause capability are fixed at true, whatever the
        // stream is; audio session and buffer percentage are not reported and return 0.
        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }
    };
    /**
     * Auto-hide timer for the controller. showController removes the pending hide and posts a new
     * one.
     */
    private static Handler controllerVisibilityHandler = new Handler();
    private static Runnable controllerVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            hideControllerLayout();
        }
    };
    /**
     * Fit modes read by updateVideoSurfaces and changeMediaPlayerLayout. CURRENT_SIZE starts at
     * best fit.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;
    private static boolean isSeeking = false;
    /**
     * Static so that the static helpers and VLCFrameLay can drive it. It is null between onPause
     * and the rebuild in onResume.
     */
    private static org.videolan.libvlc.MediaPlayer vlcPlayer;

    /**
     * ButterKnife fills these in onCreateView, after the direct findViewById lookups. Until then
     * they are null, which onNewVideoLayout checks through channelResolution.
     */
    @BindView(R.id.channel_logo)
    ImageView channelLogo;

    @BindView(R.id.channel_title)
    TextView channelTitle;

    @BindView(R.id.channel_resolution)
    TextView channelResolution;

    @BindView(R.id.epg_title)
    TextView epgTitle;

    @BindView(R.id.epg_sub_title)
    TextView epgSubTitle;

    @BindView(R.id.channel_info_layout)
    FrameLayout channelInfoLayout;

    @BindView(R.id.current_date)
    TextView currentDate;

    @BindView(R.id.root_layout)
    FrameLayout rootLayout;
    /**
     * Taken from param4. Type 1 moves along the list with the D-pad and shows EPG rows, type 2
     * saves resume data on the current list item, and type 3 saves it on a series entry found in
     * the repository.
     */
    public int MODULE_TYPE;

    LibVLC libVLC;
    SurfaceView vlcSurfaceView;
    VLCFrameLay vlcSurfaceFrameLayout;
    SurfaceHolder vlcSurfaceHolder;
    TextView subtitleButton, audioTracksButton;
    private String seasonName = "", mParam1, mParam2;
    MediaController mediaController;
    StreamInfo seriesModel;


    /**
     * D-pad center on a focused forward or rewind button takes a 10 s step, and key up clears the
     * pressed look. Every event then goes on to dispatchMediaKeyEvent. Unlike VLCFrameLay, this
     * listener leaves isSeeking alone.
     */
    View.OnKeyListener controlKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {


            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                    if (fwdButton.isFocused()) {
                        fwdButton.setPressed(true);
                        playerInterface.fastForward();

                    } else if (rwdButton.isFocused()) {
                        rwdButton.setPressed(true);
                        playerInterface.rewind();
                    }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                fwdButton.setPressed(false);
                rwdButton.setPressed(false);
            }

            return dispatchMediaKeyEvent(event);
        }
    };

    /**
     * Created and registered in onCreateView and again in onResume when it is null. onPause and
     * onStop unregister it and set it to null, so it is never unregistered twice.
     */
    KeyBroadCastReceiver keyBroadCastReceiver;
    Handler channelInfoHandler = new Handler();
    Runnable infoRunnable = this::hideChannelInfo;
    /**
     * onCreateView replaces this list with the one parsed from param2. Gson returns null for null
     * JSON input, which is why playMedia and showChannelInfo check for null.
     */
    ArrayList<StreamInfo> cList = new ArrayList<>();

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            MediaPlayer player = vlcPlayer;
        }

    };
    /**
     * Time base for getCurrentTime: the last getTime value and the wall-clock time at which it
     * first appeared.
     */
    private long lastPlayTime = 0, lastPlayTimeGlobal = 0;

    /**
     * Unknown module types fall back to the live counter, the same as type 1.
     */
    public int getCurrentPosition() {
        switch (MODULE_TYPE) {
            case 1:
                return currentLivePosition;
            case 2:
                return currentMoviesPosition;
            case 3:
                return currentSeriesPosition;
            default:
                return currentLivePosition;
        }
    }

    /**
     * Type 2 writes the movies counter and falls through to also write the series counter, type 3
     * writes the series counter, and the live counter is written for every type after the switch.
     * For example, type 2 with index 4 sets all three counters to 4.
     */
    public void setCurrentPosition(int currentPosition) {

        switch (MODULE_TYPE) {
            case 1:
                break;
            case 2:
                currentMoviesPosition = currentPosition;
                // falls through
            case 3:
                currentSeriesPosition = currentPosition;
                break;
        }
        currentLivePosition = currentPosition;
    }

    /**
     * Reset on each Opening event, so each newly opened media asks at most once whether to resume.
     */
    boolean resumeChecked = false;
    MediaPlayer.EventListener vlcEventListener = event -> {

        // The spinner is shown only for Buffering events, and any other event type hides it again.
        progressBar.setVisibility((event.type == MediaPlayer.Event.Buffering) ? View.VISIBLE : View.GONE);
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                resumeChecked = false;
                // Starts the one-second position tick for the newly opened media.
                positionUpdateHandler.post(positionUpdateRunnable);
                break;
            case MediaPlayer.Event.Paused:
                break;
            case MediaPlayer.Event.Stopped:
                break;
            case MediaPlayer.Event.Playing:
                try {
                    // Playing clears any error artwork left from an earlier failure and shows the
                    // video track size, for example "1920 x 1080". Any exception in this block,
                    // such as from a missing video track, skips the remaining steps for this
                    // event.
                    vlcSurfaceFrameLayout.findViewById(R.id.error_artwork).setVisibility(View.GONE);
                    String res = vlcPlayer.getCurrentVideoTrack().width + " x " + vlcPlayer.getCurrentVideoTrack().height;
                    channelResolution.setText(res);

                    durationText.setText(Utils.milliSecondsToTimer(playerInterface.getDuration()));
                    timeBar.setEnabled(true);
                    // The bar's duration is set only here, after playback has started and the
                    // length is known.
                    timeBar.setDuration(playerInterface.getDuration());

                    if (!resumeChecked) {
                        // Type 2 asks when the current list item holds a non-zero resume position.
                        // Type 3 asks when the series entry exists and MainActivity holds a
                        // position under series title + season name + first list item title, for
                        // example "Show" + "Season 1" + "Ep 1" giving "ShowSeason 1Ep 1".
                        if ((MODULE_TYPE == 2 && cList.get(getCurrentPosition()).getResumePosition() != 0L) ||
                                (MODULE_TYPE == 3 && seriesModel != null && ((MainActivity) requireActivity()).getEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle()) != 0L))
                            showResumeDialog(vlcPlayer);
                        // Set even when no dialog opens, so that later Playing events for the same
                        // media, such as after a pause, never ask again.
                        resumeChecked = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MediaPlayer.Event.ESAdded:
                break;
            case MediaPlayer.Event.ESDeleted:
                break;
            case MediaPlayer.Event.EncounteredError:
                // playMedia hides this artwork again before the next media starts.
                vlcSurfaceFrameLayout.findViewById(R.id.error_artwork).setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.Event.ESSelected:
                break;
            case MediaPlayer.Event.PositionChanged:
                break;
            default:
                break;
        }
    };
    /**
     * VLC's getTime value changes in coarse jumps. When it repeats a non-zero value, the
     * wall-clock time elapsed since that value first appeared is added. For example, 5000 ms first
     * seen at wall time 100,000 and read again at 100,300 gives 5300 ms, returned as 5.3 s.
     */
    public float getCurrentTime() {

        long newTime = vlcPlayer.getTime();
        if (lastPlayTime == newTime && lastPlayTime != 0) {
            newTime += (System.currentTimeMillis() - lastPlayTimeGlobal);
        } else {
            this.lastPlayTime = newTime;
            this.lastPlayTimeGlobal = System.currentTimeMillis();
        }

        return (newTime * .001f);
    }

    /**
     * Adds the 10 s steps and the play/pause toggle to MediaController's control contract.
     */
    private interface PlayerInterface extends MediaController.MediaPlayerControl {
        void fastForward();

        void rewind();

        void playOrPause();
    }

    /**
     * Packs the arguments that onCreate reads back. seasonName becomes part of the key under which
     * series episode positions are stored.
     */
    public static VLCPlayerFragment newInstance(String param1, String channelList, int currentPosition, int moduleType, String seasonName) {
        VLCPlayerFragment fragment = new VLCPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, channelList);
        args.putInt(ARG_PARAM3, currentPosition);
        args.putInt(ARG_PARAM4, moduleType);
        args.putString(ARG_SEASON_NAME, seasonName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the geometry that updateVideoSurfaces reads, then updates the track buttons. It is
     * skipped while channelResolution is null, meaning before ButterKnife binding. Exceptions are
     * caught, including the IllegalStateException from requireActivity when the fragment is
     * detached.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (channelResolution != null) {
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = visibleWidth;
                mVideoVisibleHeight = visibleHeight;
                mVideoSarNum = sarNum;
                mVideoSarDen = sarDen;
                updateVideoSurfaces();
                analyzeTracks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame around the video surface. Because it is a static nested class, its key handling works
     * only through the static controller fields and playerInterface.
     */
    public static class VLCFrameLay extends FrameLayout {

        public VLCFrameLay(Context context) {
            super(context);
        }

        public VLCFrameLay(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VLCFrameLay(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public VLCFrameLay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            int action = event.getAction();

            // A held D-pad center repeats ACTION_DOWN, so each repeat takes another 10 s step
            // while isSeeking stays true. The matching ACTION_UP below clears the flag.
            if (action == KeyEvent.ACTION_DOWN)
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (fwdButton.isFocused()) {
                        isSeeking = true;
                        fwdButton.setPressed(true);
                        playerInterface.fastForward();
                    } else if (rwdButton.isFocused()) {
                        isSeeking = true;
                        rwdButton.setPressed(true);
                        playerInterface.rewind();
                    }
                }


            if (event.getAction() == KeyEvent.ACTION_UP) {
                isSeeking = false;
                fwdButton.setPressed(false);
                rwdButton.setPressed(false);
            }

            // Media keys and Back with the controller open are consumed here. Everything else goes
            // to normal dispatch so that focus can still move between views.
            if (dispatchMediaKeyEvent(event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * When the controller is hidden, this shows it and applies the key: center toggles playback,
     * and left or right jump 300,000 ms, which is 5 minutes. For example, 600,000 becomes 300,000
     * or 900,000. With the controller open, Back slides it away and the key is consumed.
     */
    private static boolean showController(int keyCode) {

        try {
            if (controllerLayout.getVisibility() != View.VISIBLE) {
                controllerLayout.setVisibility(View.VISIBLE);

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        playerInterface.playOrPause();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        playerInterface.seekTo(playerInterface.getCurrentPosition() - 300000);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        playerInterface.seekTo(playerInterface.getCurrentPosition() + 300000);
                        break;

                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {

                TransitionManager.beginDelayedTransition(controllerLayout, new Slide());
                controllerLayout.setVisibility(View.GONE);

                return true;
            }
        } catch (Exception e) {

        }

        // Media keys only move focus to their button and return here, so they do not restart the
        // auto-hide timer.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            rwdButton.requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            fwdButton.requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            Log.i("TAG", "showController: from showController");
            if (playButton.getVisibility() == View.VISIBLE)
                playButton.requestFocus();
            else
                pauseButton.requestFocus();
            return true;
        }

        // Any other key pushes the auto-hide back by a full timeout.
        controllerVisibilityHandler.removeCallbacks(controllerVisibilityRunnable);
        controllerVisibilityHandler.postDelayed(controllerVisibilityRunnable, controllerShowTimeoutMs);
        return false;
    }

    /**
     * Uses the same slide transition as the Back path in showController. The null check covers a
     * call before any view has been created.
     */
    private static void hideControllerLayout() {
        if (controllerLayout != null) {
            TransitionManager.beginDelayedTransition(controllerLayout, new Slide());
            controllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons are compared by identity against the static fields, which initializeControlViews
     * sets again each time a view is created.
     */
    @Override
    public void onClick(View v) {
        if (playButton == v)
            playerInterface.start();
        else if (pauseButton == v)
            playerInterface.pause();
        else if (fwdButton == v) {
            playerInterface.fastForward();

        } else if (rwdButton == v) {
            playerInterface.rewind();
        }


    }

    /**
     * While a player exists, each of the seven handled media keys is consumed on both down and up.
     * Forward and rewind act on every down, including repeats, but play, pause and toggle act only
     * on the first down, so holding the key does not flip playback back and forth. Next and
     * previous only bring up the controller here.
     */
    private static boolean dispatchMediaKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();

        if (vlcPlayer != null && isHandledMediaKey(keyCode)) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                // Show the controller if it is hidden
                if (controllerLayout.getVisibility() != View.VISIBLE) {
                    // showController has no case for media keys, so for them it only shows the
                    // layout and moves focus to the matching button.
                    showController(keyEvent.getKeyCode());
                }

                if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    playerInterface.fastForward();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    playerInterface.rewind();
                } else if (keyEvent.getRepeatCount() == 0) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.i("TAG", "dispatchMediaKeyEvent: from dispatchMediaKeyEvent");
                            playerInterface.playOrPause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            playerInterface.start();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            playerInterface.pause();
                            break;
                    }
                }
            }
            return true;
        }

        // With no player, or for any other key, Back still closes a visible controller before the
        // host gets it.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && controllerLayout.getVisibility() == View.VISIBLE) {
            hideControllerLayout();
            return true;
        }

        return false;
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * This set decides which keys dispatchMediaKeyEvent consumes for itself.
     */
    private static boolean isHandledMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    void hideChannelInfo() {
        channelInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Removing the pending hide first makes the banner stay for 8 s from the latest show. Title
     * and logo come from the current list item, the resolution is cleared until the next Playing
     * event, and the EPG rows are shown only for type 1.
     */
    void showChannelInfo() {

        try {
            channelInfoHandler.removeCallbacks(infoRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cList != null) {
            channelResolution.setText("");

            channelTitle.setText(cList.get(getCurrentPosition()).getTitle());
            if (cList.get(getCurrentPosition()).getImgUrl() != null)
                Glide.with(requireContext()).load(cList.get(getCurrentPosition()).getImgUrl()).into(channelLogo);

            if (MODULE_TYPE == 1)
                showEpgInfo();
            else
                hideEpgInfo();

            channelInfoLayout.setVisibility(View.VISIBLE);
            channelInfoHandler.postDelayed(infoRunnable, 8000);
        }
    }

    private void showEpgInfo() {
        epgTitle.setVisibility(View.VISIBLE);
        epgSubTitle.setVisibility(View.VISIBLE);
    }

    private void hideEpgInfo() {
        epgTitle.setVisibility(View.GONE);
        epgSubTitle.setVisibility(View.GONE);
    }

    public VLCPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * setCurrentPosition copies the starting index into the static counters by module type, so
     * getCurrentPosition returns it at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            currentPosition = getArguments().getInt(ARG_PARAM3);
            MODULE_TYPE = getArguments().getInt(ARG_PARAM4);
            seasonName = getArguments().getString(ARG_SEASON_NAME);
            setCurrentPosition(currentPosition);
        }


    }

    /**
     * The order matters. initializeControlViews requests focus on the surface frame, so the frame
     * is looked up first. initializePlayer hides controllerLayout, and playMedia needs the player,
     * the parsed list and the ButterKnife views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player_vlc, container, false);


        vlcSurfaceView = root.findViewById(R.id.surface);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceFrameLayout = root.findViewById(R.id.video_surface_frame);

        initializeControlViews(root);
        subtitleButton = root.findViewById(R.id.exo_subtitles_list);
        audioTracksButton = root.findViewById(R.id.exo_audio_tracks);

        subtitleButton.setOnClickListener(v -> openSubtitleOptions());
        audioTracksButton.setOnClickListener(v -> openAudioTrackOptions());
        // Keeps the display awake while this view is attached, since playback gives no touch
        // input.
        root.setKeepScreenOn(true);

        ButterKnife.bind(this, root);

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<StreamInfo>>() {
        }.getType();

        // If param2 is missing this yields null, and type 1 key handling and showChannelInfo then
        // skip their list work.
        cList = gson.fromJson(mParam2, type);
        currentDate.setText(BaseActivity.currentDate);
        initializePlayer();
        epgSubTitle.setSelected(true);
        controllerShowTimeoutMs = 5000;
        playMedia(mParam1);
        keyBroadCastReceiver = new KeyBroadCastReceiver();
        // onResume runs right after this and finds the receiver non-null, so it is not registered
        // twice.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(keyBroadCastReceiver,
                new IntentFilter("KEY_PRESSED"));

        return root;
    }

    /**
     * Progress is saved before the player is released, because the position and duration are read
     * from it. Handlers and the key receiver are then detached so that nothing touches the
     * released player.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (vlcPlayer != null) {
            // Type 2 stores the position and duration on the current list item and writes the item
            // through the repository with category 2.
            if (MODULE_TYPE == 2) {
                try {
                    cList.get(getCurrentPosition()).setResumePosition(playerInterface.getCurrentPosition());
                    cList.get(getCurrentPosition()).setDuration(playerInterface.getDuration());
                    IboRepositoryKt.getRepository(requireContext()).updateStreamResume(cList.get(getCurrentPosition()), 2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MODULE_TYPE == 3) {
                // Type 3 looks up the series entry lazily from the first list item, stores the
                // progress on it, and also stores the episode position in MainActivity under the
                // key that the resume check reads.
                if (seriesModel == null)
                    setSeriesModel(cList.get(0).getStreamId(), cList.get(0).getCatId());
                // with no stored series entry, nothing is saved
                if (seriesModel != null) {
                    seriesModel.setResumePosition(playerInterface.getCurrentPosition());
                    seriesModel.setDuration(playerInterface.getDuration());
                    IboRepositoryKt.getRepository(requireContext()).updateStreamResume(seriesModel, 3);
                    ((MainActivity) requireActivity()).saveEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle(), playerInterface.getCurrentPosition());
                }
            }
            // The player and its LibVLC are released and dropped; onResume builds them again.
            vlcPlayer.stop();
            vlcPlayer.release();
            vlcPlayer = null;
            libVLC.release();

        }
        try {
            channelInfoHandler.removeCallbacks(infoRunnable);
            positionUpdateHandler.removeCallbacks(positionUpdateRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keyBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyBroadCastReceiver);
            keyBroadCastReceiver = null;
        }
    }

    /**
     * Repeats the onPause cleanup. The null check keeps the receiver from being unregistered a
     * second time.
     */
    @Override
    public void onStop() {
        try {
            channelInfoHandler.removeCallbacks(infoRunnable);

            if (keyBroadCastReceiver != null) {
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyBroadCastReceiver);
                keyBroadCastReceiver = null;
            }
            positionUpdateHandler.removeCallbacks(positionUpdateRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a pause with the same view: the player released in onPause plays again.
        if (vlcPlayer == null) {
            initializePlayer();
            // Type 1 replays the current list item, since the D-pad may have moved away from the
            // first URL. Other types replay param1.
            playMedia(MODULE_TYPE == 1 ? cList.get(getCurrentPosition()).getUrl() : mParam1);
        }
        if (keyBroadCastReceiver == null) {
            keyBroadCastReceiver = new KeyBroadCastReceiver();
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(keyBroadCastReceiver,
                    new IntentFilter("KEY_PRESSED"));
        }
    }


    /**
     * Acts only while the controller is hidden, so once it is open the view's own focus handling
     * takes over. A missing KEY_CODE extra reads as 0, which matches no case.
     */
    class KeyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int keyCode = intent.getIntExtra("KEY_CODE", 0);


            if (controllerLayout.getVisibility() != View.VISIBLE) {
                switch (keyCode) {
                    // Outside type 1, showController first makes its own 300,000 ms jump for this
                    // key and then a 10 s step follows. For example, from 60,000 ms the target
                    // becomes 360,000 and then 370,000. In type 1 the next list item plays, and
                    // nothing happens at the last index, such as index 9 of 10.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            if (MODULE_TYPE != 1) {
                                showController(keyCode);
                                playerInterface.fastForward();
                                timeBar.requestFocus();
                            } else {
                                if (cList != null && getCurrentPosition() < cList.size() - 1) {
                                    setCurrentPosition(getCurrentPosition() + 1);
                                    playMedia(cList.get(getCurrentPosition()).getUrl());
                                }
                            }
                        }
                        break;
                    // In type 1, up moves to the next item like right does. Elsewhere it only
                    // opens the controller, with the time bar focused.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (controllerLayout.getVisibility() != View.VISIBLE) {

                            if (MODULE_TYPE != 1) {
                                showController(keyCode);
                                timeBar.requestFocus();
                            } else {
                                if (cList != null && getCurrentPosition() < cList.size() - 1) {
                                    setCurrentPosition(getCurrentPosition() + 1);
                                    playMedia(cList.get(getCurrentPosition()).getUrl());
                                }
                            }
                        }
                        break;
                    // In type 1, left moves to the previous item. At index 0 nothing happens.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (controllerLayout.getVisibility() != View.VISIBLE) {

                            if (MODULE_TYPE != 1) {
                                showController(keyCode);
                                playerInterface.rewind();
                                timeBar.requestFocus();
                            } else {
                                if (cList != null && getCurrentPosition() > 0 && getCurrentPosition() < cList.size()) {
                                    setCurrentPosition(getCurrentPosition() - 1);
                                    playMedia(cList.get(getCurrentPosition()).getUrl());
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (controllerLayout.getVisibility() != View.VISIBLE) {

                            if (MODULE_TYPE != 1) {
                                showController(keyCode);
                                timeBar.requestFocus();
                            } else {
                                if (cList != null && getCurrentPosition() > 0 && getCurrentPosition() < cList.size()) {
                                    setCurrentPosition(getCurrentPosition() - 1);
                                    playMedia(cList.get(getCurrentPosition()).getUrl());
                                }
                            }
                        }
                        break;
                    // In type 1, center pops the back stack and leaves the player. Elsewhere it
                    // opens the controller, and showController's center case toggles playback.
                    case KeyEvent.KEYCODE_DPAD_CENTER:

                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            if (MODULE_TYPE == 1)
                                requireActivity().getSupportFragmentManager().popBackStack();
                            else
                                showController(keyCode);
                        }
                        break;
                    // Next and previous act as forward and rewind 10 s steps, after the controller
                    // is shown.
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_NEXT:

                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            showController(keyCode);
                            playerInterface.fastForward();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:

                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            showController(keyCode);
                            playerInterface.rewind();
                        }
                        break;
                    // The toggle happens first, while the controller is still hidden.
                    // showController then shows it and focuses whichever of play or pause is
                    // visible.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        Log.i("TAG", "onReceive: from broad cast receiver");
                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            playerInterface.playOrPause();
                            showController(keyCode);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:

                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            playerInterface.start();
                            showController(keyCode);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:

                        if (controllerLayout.getVisibility() != View.VISIBLE) {
                            playerInterface.pause();
                            showController(keyCode);
                        }
                        break;
                    // Headset hook only brings up the controller.
                    case KeyEvent.KEYCODE_HEADSETHOOK:

                        if (controllerLayout.getVisibility() != View.VISIBLE)
                            showController(keyCode);
                        break;


                    default:
                        break;
                }
            }
        }
    }

    /**
     * The static control fields are assigned again for each new view. The scrub listener is what
     * turns drags on the time bar into seeks.
     */
    private void initializeControlViews(View root) {
        controllerLayout = root.findViewById(R.id.controller_layout);
        progressBar = root.findViewById(R.id.vlc_buffering);
        positionText = controllerLayout.findViewById(R.id.exo_position);
        durationText = controllerLayout.findViewById(R.id.exo_duration);
        timeBar = controllerLayout.findViewById(R.id.exo_progress);
        timeBar.setEnabled(true);
        timeBar.addListener(scrubListener);
        playButton = controllerLayout.findViewById(R.id.exo_play);
        playButton.setOnClickListener(this);

        pauseButton = controllerLayout.findViewById(R.id.exo_pause);
        pauseButton.setOnClickListener(this);

        fwdButton = controllerLayout.findViewById(R.id.exo_ffwd);
        fwdButton.setOnClickListener(this);

        rwdButton = controllerLayout.findViewById(R.id.exo_rew);
        rwdButton.setOnClickListener(this);

        vlcSurfaceFrameLayout.requestFocus();

    }


    /**
     * Set by onNewVideoLayout. Until the first callback they stay 0, which makes
     * updateVideoSurfaces use the MediaPlayer placement path.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    /**
     * Sizes the surface and the frame around it from the decor view size and the video geometry.
     * Before the first layout pass the size is 0, so the method returns without changes.
     */
    private void updateVideoSurfaces() {
        int sw = requireActivity().getWindow().getDecorView().getWidth();
        int sh = requireActivity().getWindow().getDecorView().getHeight();


        // sanity check
        if (sw * sh == 0) {
            return;
        }

        // VLC needs the window size for its own placement, including the scale and aspect ratio
        // used by changeMediaPlayerLayout.
        vlcPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = vlcSurfaceView.getLayoutParams();
        if (mVideoWidth * mVideoHeight == 0) {
            /* No video size yet: handle the placement of the video using the MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vlcSurfaceView.setLayoutParams(lp);
            lp = vlcSurfaceFrameLayout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vlcSurfaceFrameLayout.setLayoutParams(lp);
            changeMediaPlayerLayout(sw, sh);
            return;
        }
        // When the surface still fills its parent, VLC's own aspect and scale are cleared so that
        // they do not stack on the view sizing below.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            vlcPlayer.setAspectRatio(null);
            vlcPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps width and height when the decor view size has not yet followed an orientation
        // change, so the computation uses the new orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // The aspect ratio uses the visible width stretched by the sample aspect ratio. For
        // example, 720x576 with SAR 16:15 gives vw 768 and an aspect ratio of 1.333.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Best fit shrinks one side so the whole picture fits, and fit screen grows one side so
        // the screen is covered. For example, a 1920x1080 display (1.778) with an aspect ratio of
        // 1.333 gives dw = 1080 × 1.333 = 1440 for best fit. Fill keeps the screen size, and
        // original uses the video's own size.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        vlcSurfaceView.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = vlcSurfaceFrameLayout.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        vlcSurfaceFrameLayout.setLayoutParams(lp);

        vlcSurfaceView.invalidate();
    }

    /**
     * Used while the video size is still unknown. It places the video through VLC's scale and
     * aspect-ratio settings instead of view layout parameters.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH)
    {
        /* Change the video placement using the MediaPlayer API */
        switch (CURRENT_SIZE)
        {
            case SURFACE_BEST_FIT:
                vlcPlayer.setAspectRatio(null);
                vlcPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                // Without a current video track there is nothing to measure, so the placement is
                // left unchanged.
                Media.VideoTrack vtrack = vlcPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    // Tracks rotated by a quarter turn swap width and height before the scale is
                    // worked out. The SAR stretch then uses integer arithmetic.
                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    // Scales along the axis that makes the video cover the display. For example,
                    // 1280x720 on 1920x1080 gives scale 1920 / 1280 = 1.5.
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    vlcPlayer.setScale(scale);
                    vlcPlayer.setAspectRatio(null);
                } else {
                    // Fill forces the display's own ratio, such as "1920:1080", reversed for
                    // rotated tracks, and scale 0 lets VLC fit it to the window.
                    vlcPlayer.setScale(0);
                    vlcPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                vlcPlayer.setAspectRatio("16:9");
                vlcPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                vlcPlayer.setAspectRatio("4:3");
                vlcPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                vlcPlayer.setAspectRatio(null);
                vlcPlayer.setScale(1);
                break;
        }
    }

    /**
     * Clamps the drop position to the range from 0 to the length before seeking. Non-seekable
     * streams ignore the scrub.
     */
    private void seekToTimeBarPosition(long positionMs) {
        if (vlcPlayer != null && vlcPlayer.isSeekable()) {

            if (vlcPlayer.getLength() < positionMs)
                positionMs = vlcPlayer.getLength();
            else if (positionMs < 0)
                positionMs = 0;

            playerInterface.seekTo((int) positionMs);


        }
    }

    /**
     * Linear scan of the repository's series streams. The first entry whose stream id matches and
     * whose category is null or equal wins, and when none match, seriesModel keeps its earlier
     * value.
     */
    void setSeriesModel(int sId, int catId) {

        for (StreamInfo m : IboRepositoryKt.getRepository(requireContext()).getSeriesStreams())
            if (m.getStreamId() == sId && (m.getCatId() == null || m.getCatId() == catId)) {
                seriesModel = m;
                break;
            }
    }

    private void requestPlayPauseFocus() {
        boolean playing = vlcPlayer != null && vlcPlayer.isPlaying();
        if (!playing && playButton != null) {
            playButton.requestFocus();
        }
        if (playing && pauseButton != null) {
            pauseButton.requestFocus();
        }
    }

    /**
     * Hides the controller and builds a fresh LibVLC with OpenSL ES audio output, audio
     * time-stretch and verbose logging. It then binds video output to the surface, with this
     * fragment as both callback and layout listener. onCreateView and onResume both call it, after
     * onPause has released the previous instance.
     */
    private void initializePlayer() {
        controllerLayout.setVisibility(View.GONE);
        ArrayList<String> args = new ArrayList<>();
        args.add("--aout=opensles");
        args.add("--audio-time-stretch");
        args.add("-vvv");

        libVLC = new LibVLC(requireContext(), args);
        vlcPlayer = new MediaPlayer(libVLC);
        vlcPlayer.setEventListener(vlcEventListener);

        final IVLCVout vlcVout = vlcPlayer.getVLCVout();
        vlcVout.setVideoView(vlcSurfaceView);
        vlcVout.addCallback(this);
        vlcVout.attachViews(this);


        mediaController = new MediaController(requireContext());
        mediaController.setMediaPlayer(playerInterface);
        mediaController.setAnchorView(vlcSurfaceView);
    }

    /**
     * Asynchronous Retrofit call, whose callbacks arrive on the main thread, so they can set the
     * EPG views directly. Only the first listing is shown.
     */
    private void getEpgInfo(int streamId) {

        XtreamServiceKt
                .getXtreamApi()
                .getService()
                .getEpgInfo(XtreamServiceKt.getXtream_USERNAME(),
                        XtreamServiceKt.getXtream_PASSWORD(),
                        streamId).enqueue(new Callback<XtreamEpgInfoModel>() {
            @Override
            public void onResponse(Call<XtreamEpgInfoModel> call, Response<XtreamEpgInfoModel> response) {
                XtreamEpgInfoModel epgModel = response.body();
                if (epgModel != null && epgModel.getEpg_listings().size() > 0) {

                    // Titles and descriptions are decoded from Base64. If decoding throws, the raw
                    // text is shown instead.
                    try {
                        epgTitle.setText(getDecodedString(epgModel.getEpg_listings().get(0).getTitle()));
                        epgSubTitle.setText(getDecodedString(epgModel.getEpg_listings().get(0).getDescription()));
                    } catch (Exception e) {
                        epgTitle.setText(epgModel.getEpg_listings().get(0).getTitle());
                        epgSubTitle.setText(epgModel.getEpg_listings().get(0).getDescription());
                    }


                } else {
                    // A null body or an empty listing gives the same placeholder as a failed
                    // request.
                    epgTitle.setText("No Information");
                    epgSubTitle.setText("No Information");
                }
            }

            @Override
            public void onFailure(Call<XtreamEpgInfoModel> call, Throwable t) {
                epgTitle.setText("No Information");
                epgSubTitle.setText("No Information");
            }
        });

    }

    /**
     * Uses Android's default Base64 alphabet and reads the bytes as UTF-8. Malformed input throws
     * IllegalArgumentException, which getEpgInfo catches.
     */
    public String getDecodedString(String str) {
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * While dragging, only the time label follows the thumb. The actual seek happens once, on
     * release, and only when the scrub was not canceled.
     */
    TimeBar.OnScrubListener scrubListener = new TimeBar.OnScrubListener() {
        @Override
        public void onScrubStart(TimeBar timeBar, long position) {
            scrubbing = true;
            if (positionText != null) {
                positionText.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
        }

        @Override
        public void onScrubMove(TimeBar timeBar, long position) {
            if (positionText != null) {
                positionText.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }
        }

        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            scrubbing = false;
            if (!canceled) {
                seekToTimeBarPosition(position);
            }

        }
    };

    boolean scrubbing;
    String userAgent = "Logendoriz";
    /**
     * Shared buffer and formatter for Util.getStringForTime, which clears the builder on each
     * call.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());


    /**
     * Hides any error artwork, records the item as recent by module type, shows the banner and
     * then starts the new media. For type 1, an Xtream playlist leaves the title blank while EPG
     * data loads, and any other playlist shows the placeholder at once.
     */
    private void playMedia(String url) {

        vlcSurfaceFrameLayout.findViewById(R.id.error_artwork).setVisibility(View.GONE);

        if (cList != null)
            switch (MODULE_TYPE) {
                case 1:
                    epgTitle.setText(BaseActivity.session
                            .getIsXtreamPlaylist() ? "" : "No Information");
                    epgSubTitle.setText(!BaseActivity.session
                            .getIsXtreamPlaylist() ? "No Information" : "");

                    if (BaseActivity.session.getIsXtreamPlaylist())
                        getEpgInfo(cList.get(getCurrentPosition()).getStreamId());


                    // The recent category is updated only the first time an item is played. After
                    // that only the stream record is written again.
                    if (!cList.get(getCurrentPosition()).isRecent())
                        IboRepositoryKt.getRepository(requireContext()).updateRecentCategory(1);

                    cList.get(getCurrentPosition()).setRecent(true);
                    IboRepositoryKt.getRepository(requireContext()).updateRecentStream(cList.get(getCurrentPosition()), 1);
                    break;

                case 2:
                    if (!cList.get(getCurrentPosition()).isRecent())
                        IboRepositoryKt.getRepository(requireContext()).updateRecentCategory(2);

                    cList.get(getCurrentPosition()).setRecent(true);
                    IboRepositoryKt.getRepository(requireContext()).updateRecentStream(cList.get(getCurrentPosition()), 2);
                    break;
                case 3:

                    // Type 3 looks up the series entry from the first list item and records it as
                    // recent only when a match exists.
                    setSeriesModel(cList.get(0).getStreamId(), cList.get(0).getCatId());
                    if (seriesModel != null) {

                        if (!seriesModel.isRecent())
                            IboRepositoryKt.getRepository(requireContext()).updateRecentCategory(3);

                        seriesModel.setRecent(true);
                        IboRepositoryKt.getRepository(requireContext()).updateRecentStream(seriesModel, 3);
                    }
                    break;
            }

        showChannelInfo();

        // Setting new media replaces whatever was playing, and start() swaps the buttons to show
        // pause.
        Media media = new Media(libVLC, Uri.parse(url));
        vlcPlayer.setMedia(media);
        media.release();
        playerInterface.start();

    }

    /**
     * Pauses, registers a listener for "ResumeRequest" tied to this fragment's lifecycle, then
     * shows the dialog. Any answer ends in start(), so playback always continues from either the
     * saved or the current position, and the listener is then cleared.
     */
    private void showResumeDialog(MediaPlayer mediaplayer) {
        vlcPlayer.pause();
        requireActivity().getSupportFragmentManager().setFragmentResultListener("ResumeRequest", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {


                final int selectedItem = result.getInt("ResumeRequest");

                // 18: resume from the saved position
                if (selectedItem == 18) {
                    // Type 2 seeks to the list item's stored position. Other types read the
                    // episode position from MainActivity using the series key.
                    if (MODULE_TYPE == 2)
                        playerInterface.seekTo((int) cList.get(getCurrentPosition()).getResumePosition());
                    else
                        playerInterface.seekTo((int) ((MainActivity) requireActivity()).getEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle()));
                }

                playerInterface.start();
                requireActivity().getSupportFragmentManager().clearFragmentResultListener("ResumeRequest");


            }
        });
        ResumeDialogFragment.newInstance("", "").show(requireActivity().getSupportFragmentManager(), "Resume");
    }

    /**
     * A dark overlay marks a button whose list has at most one track, and a transparent one marks
     * a button that has a choice. View foregrounds need API 23, so earlier versions show no
     * marking.
     */
    private void analyzeTracks() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioTracksButton.setForeground(ContextCompat.getDrawable(requireContext(), (vlcPlayer != null
                    && vlcPlayer.getAudioTracks() != null && vlcPlayer.getAudioTracks().length > 1) ? R.color.transparent : R.color.black_overlay));
            subtitleButton.setForeground(ContextCompat.getDrawable(requireContext(), (vlcPlayer
                    != null && vlcPlayer.getSpuTracks() != null && vlcPlayer.getSpuTracks().length > 1) ? R.color.transparent : R.color.black_overlay));
        }
    }

    /**
     * The dialog opens only when there is more than one subtitle track. The current track's index
     * is preselected by matching its id.
     */
    private void openSubtitleOptions() {

        if (vlcPlayer != null && vlcPlayer.getSpuTracks() != null && vlcPlayer.getSpuTracks().length > 1) {


            org.videolan.libvlc.MediaPlayer.TrackDescription[] spuTracks = vlcPlayer.getSpuTracks();

            ArrayList<String> options = new ArrayList<>();
            int selectedIndex = 0;
            for (int i = 0; i < spuTracks.length; i++) {
                options.add(spuTracks[i].name);

                if (vlcPlayer.getSpuTrack() == spuTracks[i].id) {
                    selectedIndex = i;
                }
            }


            // The subtitle and audio pickers share "OptionRequest" and registering replaces the
            // earlier listener, so the result goes to whichever picker opened last. The index
            // chosen in the dialog is mapped back to a track id by reading the list again, and an
            // out-of-range index is logged and ignored.
            requireActivity().getSupportFragmentManager().setFragmentResultListener("OptionRequest", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String requestKey, Bundle result) {


                    final int selectedItem = result.getInt("OptionRequest");

                    try {
                        org.videolan.libvlc.MediaPlayer.TrackDescription spuTrack = vlcPlayer.getSpuTracks()[selectedItem];
                        vlcPlayer.setSpuTrack(spuTrack.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            PlayerOptionsFragment.newInstance(options, selectedIndex).show(requireActivity().getSupportFragmentManager(), "PLAYER_OPTIONS");


        } else {
            Toast.makeText(requireContext(), "Subtitles are not available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors openSubtitleOptions for audio tracks, with the same preselection and the same shared
     * result key.
     */
    private void openAudioTrackOptions() {


        if (vlcPlayer != null && vlcPlayer.getAudioTracks() != null && vlcPlayer.getAudioTracks().length > 1) {

            org.videolan.libvlc.MediaPlayer.TrackDescription[] audioTracks = vlcPlayer.getAudioTracks();

            ArrayList<String> options = new ArrayList<>();
            int selectedIndex = 0;
            for (int i = 0; i < audioTracks.length; i++) {
                options.add(audioTracks[i].name);

                if (vlcPlayer.getAudioTrack() == audioTracks[i].id) {
                    selectedIndex = i;
                }
            }


            requireActivity().getSupportFragmentManager().setFragmentResultListener("OptionRequest", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(String requestKey, Bundle result) {


                    final int selectedItem = result.getInt("OptionRequest");

                    try {
                        org.videolan.libvlc.MediaPlayer.TrackDescription audioTrack = vlcPlayer.getAudioTracks()[selectedItem];
                        vlcPlayer.setAudioTrack(audioTrack.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            PlayerOptionsFragment.newInstance(options, selectedIndex).show(requireActivity().getSupportFragmentManager(), "PLAYER_OPTIONS");


        } else {
            Toast.makeText(requireContext(), "Audio tracks are not available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one track with its group and renderer indices and a label. A selection of -1 means
     * nothing has been chosen yet.
     */
    public class VlcTrackClass {
        private int trackGroupIndex, rendererIndex, selectedItemIs;
        private org.videolan.libvlc.MediaPlayer.TrackDescription trackGroups;
        private String mLabel;

        public VlcTrackClass(int trackGroupIndex, org.videolan.libvlc.MediaPlayer.TrackDescription trackGroups, int rendererIndex, String label) {
            this.trackGroupIndex = trackGroupIndex;
            this.trackGroups = trackGroups;
            this.rendererIndex = rendererIndex;
            this.mLabel = label;
            this.selectedItemIs = -1;
        }

        public int getTrackGroupIndex() {
            return trackGroupIndex;
        }

        public org.videolan.libvlc.MediaPlayer.TrackDescription getTrackGroups() {
            return trackGroups;
        }

        public int getRendererIndex() {
            return rendererIndex;
        }

        public String getLabel() {
            return mLabel;
        }

        public int getSelectedItemIs() {
            return selectedItemIs;
        }

        public void setSelectedItemIs(int selectedItemIs) {
            this.selectedItemIs = selectedItemIs;
        }
    }


    private ArrayList<VlcTrackClass> exoSubtitleTrackClasses;
    private int subtitleRenderIndex;

    private ArrayList<VlcTrackClass> exoAudioTrackClasses;
    private int audioRenderIndex;
}
