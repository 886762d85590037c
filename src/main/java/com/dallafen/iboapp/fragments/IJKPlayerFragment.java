/*
 * Plays one stream URL full screen with ExoPlayer while keeping the StreamInfo list it was opened
 * from. onCreate reads the arguments, and onCreateView parses the list, builds the player and
 * calls playMedia. playMedia marks the entry recent, shows the info overlay, picks an HLS, DASH or
 * progressive source, and then either starts playback or asks whether to resume. Remote keys
 * arrive as "KEY_PRESSED" local broadcasts: module 1 steps through the list, and the other modules
 * seek and pause. onPause saves the resume position for modules 2 and 3 and releases the player,
 * which onResume rebuilds.
 */
package com.dallafen.iboapp.fragments;

import static com.dallafen.iboapp.room.IboRepositoryKt.getRepository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.models.XtreamEpgInfoModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.CustomPlayerView;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IJKPlayerFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate, in order: the URL to play, the
     * JSON list of StreamInfo, the start index, the module type, and the season name that module 3
     * puts into its resume key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_SEASON_NAME = "SeasonName";
    @BindView(R.id.channel_logo)
    ImageView channelLogo;
    @BindView(R.id.full_screen_player_view)
    CustomPlayerView playerView;
    @BindView(R.id.channel_title)
    TextView channelTitle;
    @BindView(R.id.channel_resolution)
    TextView channelResolution;
    @BindView(R.id.current_date)
    TextView currentDate;
    @BindView(R.id.channel_info_layout)
    FrameLayout channelInfoLayout;
    @BindView(R.id.epg_title)
    TextView epgTitle;
    @BindView(R.id.epg_sub_title)
    TextView epgSubTitle;
    @BindView(R.id.root_layout)
    FrameLayout rootLayout;
    /**
     * Replaced by initializePlayer with each new player. analyzeTracks reads its mapped track
     * info, and trackClicked writes overrides and renderer switches into its parameters.
     */
    private DefaultTrackSelector mTrackSelector;
    /**
     * showChannelInfo posts infoRunnable here with an 8000 ms delay, and it removes any pending
     * post first, so each call restarts the countdown instead of stacking hides.
     */
    Handler channelInfoHandler = new Handler();
    Runnable infoRunnable = this::hideChannelInfo;
    /**
     * Replaced in onCreateView by the list parsed from mParam2. The index from getCurrentPosition
     * points into it, while module 3 reads only element 0 for the series lookup and the episode
     * title.
     */
    ArrayList<StreamInfo> cList = new ArrayList<>();
    TextView subtitleButton;
    TextView audioTracksButton;
    /**
     * URL passed to newInstance. It is played when the view is created and, for every module but
     * 1, again when onResume rebuilds the player.
     */
    private String mParam1;
    private String mParam2;
    SimpleExoPlayer exoPlayer;
    private MediaSource mediaSource;
    KeyBroadCastReceiver keyBroadCastReceiver;
    /**
     * Taken from the arguments. Module 1 gets EPG rows and list stepping, modules 2 and 3 get
     * resume positions, and any value other than 2 or 3 uses the live index in getCurrentPosition.
     */
    public int MODULE_TYPE;
    /**
     * Only onCreate reads this, as a holder for the start index from the arguments. The three
     * public static indices are shared by every instance, so they keep their values after this
     * fragment is gone until setCurrentPosition writes them again.
     */
    private static int currentPosition = 0;
    public static int currentLivePosition = 0, currentMoviesPosition = 0,
            currentSeriesPosition=0;
    private RenderersFactory defaultRenderersFactory;
    /**
     * Both lists are rebuilt by analyzeTracks after each first rendered frame. They stay null
     * until that happens.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    /**
     * Built in code rather than found in the layout, and registered as text output on each player
     * that initializePlayer creates.
     */
    SubtitleView subtitleView;
    private int audioRenderIndex;
    /**
     * Set to the last text renderer that analyzeTracks saw with a non-CEA-608 format. Used when
     * subtitles are switched off and the previous row gives no renderer.
     */
    private int subtitleRenderIndex;
    /**
     * Inserted between the series title and the episode title to form the module 3 resume key used
     * in playMedia, onPause and showResumeDialog.
     */
    private String seasonName = "";
    /**
     * Series entry found by setSeriesModel in the repository. It stays null until a stream id and
     * category match is found.
     */
    StreamInfo seriesModel;

    /**
     * Selects the shared static index by module: 2 reads the movies index, 3 reads the series
     * index, and every other value reads the live index.
     */
    public int getCurrentPosition() {
        switch (MODULE_TYPE){
            case 2:
                return currentMoviesPosition;
            case 3:
                return  currentSeriesPosition;
            default:
                return currentLivePosition;
        }
    }

    /**
     * Every call writes the live index. Module 2 also writes the movies and series indices, and
     * module 3 also writes the series index. Example: with MODULE_TYPE 3 and value 4,
     * currentSeriesPosition and currentLivePosition both become 4 and currentMoviesPosition is
     * unchanged.
     */
    public void setCurrentPosition(int currentPosition) {
        if (MODULE_TYPE == 2) {
            currentMoviesPosition = currentPosition;
            currentSeriesPosition=currentPosition;
        }else if (MODULE_TYPE == 3){
            currentSeriesPosition=currentPosition;
        }

        currentLivePosition = currentPosition;

    }

    /**
     * When the controller becomes visible and MainActivity holds a stored key event, that event is
     * dispatched again into the player view.
     */
    PlayerControlView.VisibilityListener controllerVisibilityListener = visibility -> {
        if (visibility == View.VISIBLE) {
            if (MainActivity.keyEvent != null) {
                playerView.dispatchKeyEvent(MainActivity.keyEvent);
            }
        }
    };

    /**
     * channelList must be the JSON of an ArrayList<StreamInfo>, because onCreateView parses it
     * with that type. currentPosition must index into that list, since showChannelInfo reads the
     * entry at it.
     */
    public static IJKPlayerFragment newInstance(String param1, String channelList, int currentPosition, int moduleType,String seasonName) {
        IJKPlayerFragment fragment = new IJKPlayerFragment();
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
     * Target of infoRunnable, run 8000 ms after the overlay was last shown.
     */
    void hideChannelInfo() {
        channelInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the overlay from the entry at getCurrentPosition. The resolution text is cleared here
     * and filled again by the player listener at STATE_READY. The logo is only loaded for a
     * non-null image URL, so otherwise the previous logo stays. A null cList skips the overlay and
     * its hide timer entirely.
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
            if (cList.get(getCurrentPosition()).getImgUrl() != null){
                Glide.with(requireContext()).load(cList.get(getCurrentPosition()).getImgUrl()).into(channelLogo);
            }
            if (MODULE_TYPE == 1) {
                showEpgInfo();
            } else {
                hideEpgInfo();
            }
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

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * arguments reach it only through the Bundle set in newInstance.
     */
    public IJKPlayerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so MODULE_TYPE is 0 and behaves like
        // module 1 only where code tests for "not 2 or 3".
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            currentPosition = getArguments().getInt(ARG_PARAM3);
            MODULE_TYPE = getArguments().getInt(ARG_PARAM4);
            seasonName = getArguments().getString(ARG_SEASON_NAME);
            // The start index goes through setCurrentPosition so that getCurrentPosition returns
            // it for this module from the first playMedia onward.
            setCurrentPosition(currentPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // The two track buttons are looked up and wired here. Their click handlers read the track
        // lists that analyzeTracks fills after the first frame.
        subtitleButton = view.findViewById(R.id.exo_subtitles_list);
        audioTracksButton = view.findViewById(R.id.exo_audio_tracks);
        subtitleButton.setOnClickListener(clickedView -> {
            openSubtitleOptions();
        });
        audioTracksButton.setOnClickListener(clickedView -> {
            openAudioTrackOptions();
        });
        subtitleView = new SubtitleView(requireContext());
        view.setKeepScreenOn(true);
        ButterKnife.bind(this, view);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<StreamInfo>>() {
        }.getType();
        // Gson returns null for a null JSON string. That leaves cList null, and the cList != null
        // checks in showChannelInfo and playMedia then skip their list work.
        cList = gson.fromJson(mParam2, type);
        currentDate.setText(BaseActivity.currentDate);
        // Guarded so that a recreated view reuses a player that already exists; onPause drops the
        // one it releases.
        if (exoPlayer == null) {
            initializePlayer();
        }
        epgSubTitle.setSelected(true);
        // The controller auto-hides after 5000 ms without interaction.
        playerView.setControllerShowTimeoutMs(5000);
        playerView.setControllerVisibilityListener(controllerVisibilityListener);
        // playMedia needs exoPlayer, so it must come after initializePlayer. The receiver
        // registered next is removed in onPause or onStop and added again in onResume.
        playMedia(mParam1);
        keyBroadCastReceiver = new KeyBroadCastReceiver();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(keyBroadCastReceiver, new IntentFilter("KEY_PRESSED"));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The position has to be read before stop() and release(), because the player is unusable
        // afterwards. Module 2 stores it on the list entry at the current position and persists
        // that entry; module 3 stores it in MainActivity under the same title + season + episode
        // key that playMedia looks up.
        if (exoPlayer != null) {
            if (MODULE_TYPE == 2) {
                // A failed lookup or repository update is caught and printed, so the player is
                // still stopped and released below.
                try {
                    cList.get(getCurrentPosition()).setResumePosition(exoPlayer.getCurrentPosition());
                    getRepository(requireContext()).updateStreamResume(cList.get(getCurrentPosition()), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MODULE_TYPE == 3) {
                // seriesModel may still be null if playMedia never found a match, so the lookup is
                // retried here before its title is used to build the key; with no match nothing is
                // saved.
                if (seriesModel == null)
                    setSeriesModel(cList.get(0).getStreamId(), cList.get(0).getCatId());
                // The module 3 key is series title, then seasonName, then the title of the first
                // list entry. The same concatenation must be used for reading in playMedia and
                // showResumeDialog, or the saved position is never found.
                if (seriesModel != null)
                    ((MainActivity) requireActivity()).saveEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle(), exoPlayer.getCurrentPosition());
            }
            // The released player is dropped, so a new view or onResume builds a new one.
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        // Removes a pending overlay hide so it cannot run after the fragment is paused.
        try {
            channelInfoHandler.removeCallbacks(infoRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling the field lets onResume register a fresh receiver and lets onStop skip a second
        // unregister.
        if (keyBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyBroadCastReceiver);
            keyBroadCastReceiver = null;
        }
    }

    @Override
    public void onStop() {
        // Repeats the pause cleanup; the null check makes it a no-op when onPause already
        // unregistered the receiver, and any exception is caught so super.onStop still runs.
        try {
            channelInfoHandler.removeCallbacks(infoRunnable);
            if (keyBroadCastReceiver != null) {
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyBroadCastReceiver);
                keyBroadCastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a pause with the same view: the player released in onPause plays again.
        if (exoPlayer == null) {
            initializePlayer();
            // Module 1 replays the entry at the current index, because list stepping may have
            // moved it away from mParam1. The other modules replay mParam1. After the first
            // onCreateView the player already exists, so nothing is replayed then.
            playMedia(MODULE_TYPE == 1 ? cList.get(getCurrentPosition()).getUrl() : mParam1);
        }
        // After onCreateView the receiver is already set, so this only registers again after
        // onPause or onStop has cleared it.
        if (keyBroadCastReceiver == null) {
            keyBroadCastReceiver = new KeyBroadCastReceiver();
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(keyBroadCastReceiver, new IntentFilter("KEY_PRESSED"));
        }
    }

    /**
     * Builds one player: a renderers factory that prefers extension renderers, an adaptive track
     * selector, and a default load control. The player is wired to subtitleView, the state
     * listener and the video listener, then attached to playerView. playWhenReady is set to true
     * here, but playMedia sets it to false before prepare.
     */
    private void initializePlayer() {
        defaultRenderersFactory = new DefaultRenderersFactory(requireContext())
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        exoPlayer = new SimpleExoPlayer.Builder(requireContext(), defaultRenderersFactory).setTrackSelector(mTrackSelector).setLoadControl(loadControl).build();
        exoPlayer.addTextOutput(subtitleView);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(listener);
        exoPlayer.addVideoListener(videoListener);

        playerView.setPlayer(exoPlayer);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Each branch turns controller auto-show off and hides it, whatever the list holds. The
        // controller then appears only through showController calls in the key receiver.
        if (cList!=null) {
            if (cList.size() > 0) {
                playerView.setControllerAutoShow(false);
                playerView.hideController();
            } else {
                playerView.setControllerAutoShow(false);
                playerView.hideController();
            }
        }else {
            playerView.setControllerAutoShow(false);
            playerView.hideController();
        }
        // The buffering spinner is shown while playing for every module except 1, where it is
        // never shown.
        if (MODULE_TYPE != 1) {
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        } else {
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);

        }
    }

    /**
     * Handles key codes forwarded as the "KEY_CODE" extra, and only while the controller is
     * hidden. A missing extra gives 0, which matches no case. Media keys only show the controller.
     * Centre leaves the player in module 1 by popping the back stack, and elsewhere shows the
     * controller and toggles play and pause.
     */
    class KeyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!playerView.isControllerVisible()) {
                int keyCode = intent.getIntExtra("KEY_CODE", 0);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if (!playerView.isControllerVisible()) {
                            playerView.showController();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (!playerView.isControllerVisible()) {
                            if (MODULE_TYPE == 1) {
                                requireActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                playerView.showController();
                                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                            }
                        }
                        break;

                    // Down and Left go backwards: a 30 s seek back for modules other than 1, and
                    // the previous list entry for module 1.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (!playerView.isControllerVisible()) {
                            if (MODULE_TYPE != 1) {
                                playerView.showController();
                                // The seek is relative to the current position, for example 45000
                                // ms becomes 15000 ms. Focus then moves to the progress bar so
                                // further keys act on it.
                                exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 30000);
                                getView().findViewById(R.id.exo_progress).requestFocus();
                            } else {
                                if (cList != null) {
                                    if (getCurrentPosition() > 0 && getCurrentPosition() < cList.size()) {
                                        // Steps back only when the index is above 0 and inside the
                                        // list. For example, index 3 of 10 becomes 2 and that
                                        // entry's URL is played, while at index 0 nothing happens.
                                        setCurrentPosition(getCurrentPosition() - 1);
                                        playMedia(cList.get(getCurrentPosition()).getUrl());
                                    }
                                }
                            }
                        }
                        break;
                    // Up and Right go forwards: a 30 s seek ahead for modules other than 1, and
                    // the next list entry for module 1.
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!playerView.isControllerVisible()) {
                            if (MODULE_TYPE != 1) {
                                playerView.showController();
                                exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 30000);
                                getView().findViewById(R.id.exo_progress).requestFocus();
                            } else {
                                if (cList != null) {
                                    // Steps forward only while a next entry exists. With 5
                                    // entries, index 3 moves to 4, and at index 4 the check 4 < 4
                                    // fails.
                                    if (getCurrentPosition() < cList.size() - 1) {
                                        setCurrentPosition(getCurrentPosition() + 1);
                                        playMedia(cList.get(getCurrentPosition()).getUrl());
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Takes the first repository series stream whose stream id matches and whose category is null
     * or equal to catId, so a stored entry with no category matches any catId. With no match,
     * seriesModel keeps its earlier value, which may be null.
     */
    void setSeriesModel(int sId, int catId) {
        for (StreamInfo model : getRepository(requireContext()).getSeriesStreams()) {
            if (model.getStreamId() == sId && (model.getCatId() == null || model.getCatId() == catId)) {
                seriesModel = model;
                break;
            }
        }
    }

    /**
     * Tracks are analysed once per new stream, on its first rendered frame, so the pickers list
     * the tracks of the stream that is playing. The other two callbacks are left empty.
     */
    VideoListener videoListener = new VideoListener() {
        @Override
        public void onRenderedFirstFrame() {
            analyzeTracks(mTrackSelector.getCurrentMappedTrackInfo());
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }
    };

    /**
     * Only STATE_READY is acted on, and only to show the video size. Each state change is also
     * logged.
     */
    Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i("Player Fragment", "onPlaybackStateChanged: " + playbackState);
            if (playbackState == Player.STATE_READY) {
                try {
                    // Shown as width x height, for example "1920 x 1080". getVideoFormat is null
                    // when no video track plays; the resulting exception is caught and the label
                    // stays empty.
                    String resolution = exoPlayer.getVideoFormat().width + " x " + exoPlayer.getVideoFormat().height;
                    channelResolution.setText(resolution);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Any playback error reveals the retry layout inside the player view. playMedia hides it
        // again before the next source is prepared.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            playerView.findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs an asynchronous Retrofit request for the stream id with the stored credentials. Only
     * the first listing is used.
     */
    private void getEpgInfo(int streamId) {
        Call<XtreamEpgInfoModel> call = XtreamServiceKt.getXtreamApi().getService().getEpgInfo(XtreamServiceKt.getXtream_USERNAME(), XtreamServiceKt.getXtream_PASSWORD(), streamId);
        call.enqueue(new Callback<XtreamEpgInfoModel>() {
            @Override
            public void onResponse(@NonNull Call<XtreamEpgInfoModel> call, @NonNull Response<XtreamEpgInfoModel> response) {
                XtreamEpgInfoModel model = response.body();
                // A null body or an empty listing shows "No Information" in both rows, and so does
                // a failed request.
                if (model != null && model.getEpg_listings().size() > 0) {
                    try {
                        epgTitle.setText(getDecodedString(model.getEpg_listings().get(0).getTitle()));
                        epgSubTitle.setText(getDecodedString(model.getEpg_listings().get(0).getDescription()));

                    } catch (Exception e) {
                        // When base64 decoding throws, the raw title and description are shown
                        // instead.
                        epgTitle.setText(model.getEpg_listings().get(0).getTitle());
                        epgSubTitle.setText(model.getEpg_listings().get(0).getDescription());

                    }
                } else {
                    epgTitle.setText("No Information");
                    epgSubTitle.setText("No Information");
                }
            }

            @Override
            public void onFailure(@NonNull Call<XtreamEpgInfoModel> call, @NonNull Throwable t) {
                epgTitle.setText("No Information");
                epgSubTitle.setText("No Information");
            }
        });

    }

    /**
     * Passed as the user agent to each DefaultDataSourceFactory that buildMediaSource creates.
     */
    String userAgent = "Logendoriz";

    /**
     * Decodes base64 with the DEFAULT flags and reads the bytes as UTF-8. Input that is not valid
     * base64 throws IllegalArgumentException, which getEpgInfo catches.
     */
    public String getDecodedString(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);

    }

    /**
     * Records the entry as recent for its module, refreshes the overlay, prepares a new source on
     * the existing player, and then decides between the resume dialog and an immediate start.
     * exoPlayer must already exist.
     */
    private void playMedia(String url) {
        playerView.findViewById(R.id.retry_layout).setVisibility(View.GONE);
        if (cList != null) {
            switch (MODULE_TYPE) {
                case 1:
                    // For Xtream playlists the rows are blanked until the getEpgInfo callback
                    // fills them, and other playlists show "No Information" at once.
                    epgTitle.setText(BaseActivity.session.getIsXtreamPlaylist() ? "" : "No Information");
                    epgSubTitle.setText(BaseActivity.session.getIsXtreamPlaylist() ? "" : "No Information");
                    if (BaseActivity.session.getIsXtreamPlaylist())
                        getEpgInfo(cList.get(getCurrentPosition()).getStreamId());
                    // The category is marked recent only the first time one of its entries is
                    // played. The entry itself is flagged and saved on every play.
                    if (!cList.get(getCurrentPosition()).isRecent())
                        getRepository(requireContext()).updateRecentCategory(1);
                    cList.get(getCurrentPosition()).setRecent(true);
                    getRepository(requireContext()).updateRecentStream(cList.get(getCurrentPosition()), 1);
                    break;
                case 2:
                    if (!cList.get(getCurrentPosition()).isRecent())
                        getRepository(requireContext()).updateRecentCategory(2);
                    cList.get(getCurrentPosition()).setRecent(true);
                    getRepository(requireContext()).updateRecentStream(cList.get(getCurrentPosition()), 2);
                    break;
                case 3:
                    // Module 3 records the series entry from the repository, not the episode,
                    // found from the stream id and category of the first list entry.
                    setSeriesModel(cList.get(0).getStreamId(), (cList.get(0).getCatId()));
                    if (seriesModel != null) {
                        if (!seriesModel.isRecent())
                            getRepository(requireContext()).updateRecentCategory(3);
                        seriesModel.setRecent(true);
                        getRepository(requireContext()).updateRecentStream(seriesModel, 3);
                    }
                    break;
            }
        }
        showChannelInfo();
        // Type detection in buildMediaSource uses only the last path segment of the parsed URI.
        mediaSource = buildMediaSource(Uri.parse(url));
        // Playback is held off during prepare so that a resume choice can seek first. When there
        // is no saved position, it is switched on again right away.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.prepare(mediaSource);
        // Module 2 reads the saved position from the list entry at the current position. Module 3
        // reads it from MainActivity under the key seriesTitle + seasonName + episodeTitle, which
        // must match the key used in onPause and in showResumeDialog. A saved value of 0 counts as
        // "no position", so the dialog is skipped.
        if ((MODULE_TYPE == 2 && cList.get(getCurrentPosition()).getResumePosition() != 0)
                || ((MODULE_TYPE == 3 && seriesModel != null)
                && ((MainActivity) requireActivity()).getEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle()) != 0))
            showResumeDialog(exoPlayer);
        else
            exoPlayer.setPlayWhenReady(true);
    }

    /**
     * The last path segment selects the source. It goes to HLS when it contains m3u8 or m3u in all
     * lower or all upper case, to DASH for mpd or MPD, and otherwise to progressive. For example,
     * "index.m3u8" gives HLS, "movie.mp4" gives progressive, and "stream.Mpd" also gives
     * progressive.
     */
    private MediaSource buildMediaSource(Uri uri) {
        Log.d("TAG", "playerOnExoPlayer: " + uri.getLastPathSegment());
        String type = uri.getLastPathSegment();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), userAgent);
        if (type.contains("m3u8") || type.contains("m3u") || type.contains("M3U8") || type.contains("M3U")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (type.contains("mpd") || type.contains("MPD")) {
            return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * Listens once for "ResumeRequest" on the activity's fragment manager, tied to this fragment's
     * lifecycle, then shows the resume dialog with empty arguments.
     */
    private void showResumeDialog(ExoPlayer exoPlayer) {
        requireActivity().getSupportFragmentManager().setFragmentResultListener("ResumeRequest", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // A result of 18 seeks to the saved position: from the list entry for module 2,
                // and from MainActivity under the series key otherwise. Any other value starts
                // from the prepared position.
                if (result.getInt("ResumeRequest") == 18)
                    if (MODULE_TYPE == 2)
                        exoPlayer.seekTo(cList.get(getCurrentPosition()).getResumePosition());
                    else
                        exoPlayer.seekTo(((MainActivity) requireActivity()).getEpisodePlaybackPosition(seriesModel.getTitle() + seasonName+cList.get(0).getTitle()));
                exoPlayer.setPlayWhenReady(true);
                // Playback starts for both answers, and the listener is cleared so a later result
                // for the same key is not handled twice.
                requireActivity().getSupportFragmentManager().clearFragmentResultListener("ResumeRequest");
            }
        });
        ResumeDialogFragment.newInstance("", "")
                .show(requireActivity().getSupportFragmentManager(), "Resume");
    }

    /**
     * The lists are reset before the null check, so missing track info leaves them empty rather
     * than holding the previous stream's rows. Every format of every group becomes one row, filed
     * under audio or text by its renderer's type.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        TrackNameProvider provider;

        if (trackInfo == null) {
            return;
        }

        // Check for availability of subtitle and audio tracks
        provider = new DefaultTrackNameProvider(getResources());

        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                TrackGroup group = trackGroupArray.get(groupIndex);
                for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                    Format format = group.getFormat(formatIndex);
                    switch (exoPlayer.getRendererType(rendererIndex)) {
                        case C.TRACK_TYPE_AUDIO: {
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, provider.getTrackName(format)));
                            break;
                        }
                        case C.TRACK_TYPE_TEXT: {
                            // CEA-608 caption formats are left out of the subtitle picker.
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, provider.getTrackName(format)));
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (exoSubtitleTrackClasses.size() > 0) {
            // The "None" row has group index -1, no groups and renderer -1, and is only added when
            // real subtitles exist. One real subtitle therefore gives two rows.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "None"));
        }
        // A button gets the black_overlay foreground unless its picker has more than one row,
        // matching the size > 1 checks in the option methods. For example, one audio track dims
        // the audio button, while one subtitle plus "None" leaves the subtitle button clear.
        audioTracksButton.setForeground(ContextCompat.getDrawable(requireContext(),
                exoAudioTrackClasses.size() > 1 ? R.color.transparent : R.color.black_overlay));

        subtitleButton.setForeground(ContextCompat.getDrawable(requireContext(),
                exoSubtitleTrackClasses.size() > 1 ? R.color.transparent : R.color.black_overlay));
    }

    /**
     * Parameters are built on top of the current ones, so other selector settings are kept.
     */
    private void trackClicked(int groupIndex, TrackGroupArray trackGroupArray, int rendererIndex) {
        // -1 disables the given renderer.
        if (groupIndex == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(rendererIndex, true));
            return;
        }
        // Selects track 0 of the chosen group and re-enables the renderer in case "None" disabled
        // it earlier.
        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
        mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                .setSelectionOverride(rendererIndex, trackGroupArray, override)
                .setRendererDisabled(rendererIndex, false));
    }


    /**
     * Opens the picker only when there is more than one row. Otherwise a toast is shown.
     */
    private void openSubtitleOptions() {
        if (exoSubtitleTrackClasses.size() > 1) {
            ArrayList<String> list = new ArrayList<>();
            // The preselected row is the selectedItemIs of the last row whose value is not -1, and
            // 0, the "None" row, when no row has been chosen yet.
            int currentPosition = 0;
            for (int position = 0; position < exoSubtitleTrackClasses.size(); position++) {
                list.add(exoSubtitleTrackClasses.get(position).mLabel);
                if (exoSubtitleTrackClasses.get(position).getSelectedItemIs() != -1) {
                    currentPosition = exoSubtitleTrackClasses.get(position).getSelectedItemIs();
                }
            }
            // Copied into a final local because the anonymous listener below reads it after this
            // method returns.
            int finalCurrentPosition = currentPosition;
            // The subtitle and audio pickers share the "OptionRequest" key. Registering again for
            // that key replaces the earlier listener, so only the latest picker's handler receives
            // the answer.
            requireActivity().getSupportFragmentManager().setFragmentResultListener("OptionRequest", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                    int selectedPosition = bundle.getInt("OptionRequest");
                    try {
                        ExoTrackClass selectedTrack = exoSubtitleTrackClasses.get(selectedPosition);
                        ExoTrackClass previousTrack = exoSubtitleTrackClasses.get(finalCurrentPosition);
                        TrackGroup trackGroup = selectedTrack.getTrackGroups() == null ? null : selectedTrack.getTrackGroups().get(selectedTrack.getTrackGroupIndex());
                        if (trackGroup == null) {
                            // To switch subtitles off, the renderer index is taken from the
                            // previously selected row. When that row is also "None", the subtitle
                            // renderer is disabled.
                            if (previousTrack.trackGroups == null || previousTrack.trackGroups.get(previousTrack.getTrackGroupIndex()) == null) {
                                trackClicked(-1, null, subtitleRenderIndex);
                            } else {
                                trackClicked(-1, previousTrack.getTrackGroups(), previousTrack.getRendererIndex());
                            }
                        } else {
                            trackClicked(selectedTrack.getTrackGroupIndex(), selectedTrack.getTrackGroups(), selectedTrack.getRendererIndex());
                        }
                        // The chosen row stores its own list index and every other row is reset to
                        // -1, so the next opening preselects it. An index out of range lands in
                        // the catch and changes nothing.
                        selectedTrack.setSelectedItemIs(selectedPosition);
                        for (int position = 0; position < exoSubtitleTrackClasses.size(); position++) {
                            ExoTrackClass trackClass = exoSubtitleTrackClasses.get(position);
                            if (position != selectedPosition) {
                                trackClass.setSelectedItemIs(-1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The picker gets the row labels and the preselected index, and sends its answer back
            // under "OptionRequest".
            PlayerOptionsFragment.newInstance(list, currentPosition).show(requireActivity().getSupportFragmentManager(), "PLAYER_OPTIONS");
        } else Toast.makeText(requireContext(), "Subtitles are not available!", Toast.LENGTH_SHORT).show();
    }

    private void openAudioTrackOptions() {
        // Needs at least two audio rows, because no "None" row is added for audio. With fewer, a
        // toast is shown.
        if (exoAudioTrackClasses.size() > 1) {
            ArrayList<String> list = new ArrayList<>();
            int currentPosition = 0;
            for (int position = 0; position < exoAudioTrackClasses.size(); position++) {
                list.add(exoAudioTrackClasses.get(position).mLabel);
                if (exoAudioTrackClasses.get(position).getSelectedItemIs() != -1) {
                    currentPosition = exoAudioTrackClasses.get(position).getSelectedItemIs();
                }
            }
            // Uses the same selection flow as subtitles, but has no previous-row lookup: the
            // chosen row's group is overridden directly.
            requireActivity().getSupportFragmentManager().setFragmentResultListener("OptionRequest", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                    int selectedPosition = bundle.getInt("OptionRequest");
                    try {
                        ExoTrackClass selectedTrack = exoAudioTrackClasses.get(selectedPosition);
                        TrackGroup trackGroup = selectedTrack.getTrackGroups() == null ? null : selectedTrack.getTrackGroups().get(selectedTrack.getTrackGroupIndex());
                        if (trackGroup == null) {
                            trackClicked(-1, null, -1);
                        } else {
                            trackClicked(selectedTrack.getTrackGroupIndex(), selectedTrack.getTrackGroups(), selectedTrack.getRendererIndex());
                        }
                        selectedTrack.setSelectedItemIs(selectedPosition);
                        for (int position = 0; position < exoAudioTrackClasses.size(); position++) {
                            ExoTrackClass trackClass = exoAudioTrackClasses.get(position);
                            if (position != selectedPosition) {
                                trackClass.setSelectedItemIs(-1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            PlayerOptionsFragment.newInstance(list, currentPosition).show(requireActivity().getSupportFragmentManager(), "PLAYER_OPTIONS");
        } else
            Toast.makeText(requireContext(), "Audio tracks are not available!", Toast.LENGTH_SHORT).show();
    }

    /**
     * One row in a track picker. The group index and group array identify the group for a
     * selection override, and -1 with null groups marks the "None" row.
     */
    public class ExoTrackClass {
        private int trackGroupIndex;
        private TrackGroupArray trackGroups;
        private int rendererIndex;
        private String mLabel;
        /**
         * -1 unless this row is the current choice, in which case it holds the row's own position
         * in its list.
         */
        private int selectedItemIs;

        public ExoTrackClass(int trackGroupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
            this.trackGroupIndex = trackGroupIndex;
            this.trackGroups = trackGroups;
            this.rendererIndex = rendererIndex;
            this.mLabel = label;
            this.selectedItemIs = -1;
        }

        public int getTrackGroupIndex() {
            return trackGroupIndex;
        }

        public TrackGroupArray getTrackGroups() {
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
}
