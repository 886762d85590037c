/*
 * Plays one live channel, movie or series episode full screen with ExoPlayer. The arguments carry
 * a first media path, a JSON list of StreamInfo, a list position and a module type (1 live, 2
 * movies, 3 series, as the switch comments mark). onCreateView parses the list, builds the player
 * and calls playMedia, which records the item as recent, shows the info overlay, picks HLS, DASH
 * or progressive loading from the path, and may ask whether to resume. Remote keys arrive as local
 * "KEY_PRESSED" broadcasts: live changes channel, the others seek. After the first rendered frame,
 * tracks are sorted into audio and subtitle menus whose choices become track-selector overrides.
 * onPause saves resume data and releases the player, and onResume rebuilds it.
 */
package com.dallafen.iboapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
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
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.models.XtreamEpgInfoModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.CustomPlayerView;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_SEASON_NAME = "SeasonName";
    /**
     * mParam1 is the media path played first; mParam2 is the JSON array that onCreateView parses
     * into cList.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Season name, used as the middle part of the episode playback key built from the series
     * title, this name and the first list entry's title.
     */
    private String seasonName = "";
    /**
     * Static, so the positions outlive this fragment instance; getCurrentPosition picks one slot
     * by MODULE_TYPE.
     */
    public static int currentLivePosition = 0, currentMoviesPosition = 0, currentSeriesPosition = 0;
    /**
     * Static; onCreate fills it from the arguments and passes it to setCurrentPosition.
     */
    private static int currentPosition = 0;
    /**
     * 1 live, 2 movies, 3 series; getCurrentPosition treats any other value as live.
     */
    public int MODULE_TYPE;
    @BindView(R.id.full_screen_player_view)
    CustomPlayerView playerView;
    @BindView(R.id.root_layout)
    FrameLayout rootLayout;
    @BindView(R.id.channel_logo)
    ImageView channelLogo;
    @BindView(R.id.channel_title)
    TextView channelTitle;
    @BindView(R.id.channel_resolution)
    TextView channelResolution;
    @BindView(R.id.current_date)
    TextView currentDate;
    @BindView(R.id.epg_title)
    TextView epgTitle;
    @BindView(R.id.epg_sub_title)
    TextView epgSubTitle;
    @BindView(R.id.channelInfoLayout)
    FrameLayout channelInfoLayout;
    TextView audioTracksButton;
    TextView subtitleButton;
    /**
     * infoRunnable hides the overlay; showChannelInfo queues it 8000 ms after showing the overlay,
     * and pause and stop remove it so it does not run later.
     */
    Handler channelInfoHandler = new Handler();
    Runnable infoRunnable = () -> hideChannelInfo();
    /**
     * Rebuilt in each initializePlayer call; analyzeTracks reads its mapped track info and
     * trackClicked changes its parameters.
     */
    private DefaultTrackSelector mTrackSelector;

    SimpleExoPlayer exoPlayer;
    SubtitleView subtitleView;
    private MediaSource mediaSource;
    /**
     * Both lists are replaced on each analyzeTracks call; when the subtitle list is not empty, a
     * "None" entry sits at index 0 ahead of the real tracks.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses = new ArrayList<>();
    private ArrayList<ExoTrackClass> exoAudioTrackClasses = new ArrayList<>();
    private RenderersFactory defaultRenderersFactory;
    /**
     * The last renderer index seen for each track type in analyzeTracks; subtitleRenderIndex is
     * the renderer disabled when subtitles are switched off with no earlier track to go by.
     */
    private int audioRenderIndex;
    private int subtitleRenderIndex;

    /**
     * Non-null exactly while registered: it is set on register in onCreateView or onResume and
     * nulled on unregister in onPause or onStop, which keeps unregister from running twice.
     */
    KeyBroadCastReceiver keyBroadCastReceiver;

    /**
     * Reads the static slot for the current module type; the list index used by every cList lookup
     * in this class comes from here.
     */
    public int getCurrentPosition() {
        switch (MODULE_TYPE) {

            case 1://tv
                return currentLivePosition;

            case 2://movies
                return currentMoviesPosition;

            case 3://Series
                return currentSeriesPosition;

            default:
                return currentLivePosition;
        }
    }

    /**
     * Stores the position in the static slots that getCurrentPosition reads back, so channel
     * switching and later resumes find the same index.
     */
    public void setCurrentPosition(int position) {
        switch (MODULE_TYPE) {
            case 1:
                currentLivePosition = position;
                break;

            case 2:
                currentMoviesPosition = position;
                currentSeriesPosition = position;
                break;

            case 3:
                currentSeriesPosition = position;
                break;
        }
        currentLivePosition = position;
    }

    /**
     * Base64 with the DEFAULT flags, then UTF-8; for example "SGk=" gives "Hi". Invalid input
     * makes Base64.decode throw, which getEpgInfo catches and then shows the raw text.
     */
    public String getDecodedString(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Runs before onCreateView, so MODULE_TYPE, the path and the position are set before the
     * player first plays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            this.currentPosition = getArguments().getInt(ARG_PARAM3);
            this.MODULE_TYPE = getArguments().getInt(ARG_PARAM4);
            this.seasonName = getArguments().getString(ARG_SEASON_NAME);
            // Copies the argument position into the slot for this module type, replacing whatever
            // an earlier instance left there.
            setCurrentPosition(currentPosition);
        }
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all inputs travel
     * in the arguments bundle.
     */
    public PlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the five inputs into arguments so they survive fragment recreation; param2 must be a
     * JSON array of StreamInfo for onCreateView to parse.
     */
    public static PlayerFragment newInstance(String param1, String param2, int position, int moduleType, String seasonName) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, position);
        args.putInt(ARG_PARAM4, moduleType);
        args.putString(ARG_SEASON_NAME, seasonName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // Looked up before ButterKnife.bind; clicks open the selection dialogs, which need the
        // track lists that analyzeTracks fills.
        subtitleButton = view.findViewById(R.id.exo_subtitles_list);
        audioTracksButton = view.findViewById(R.id.exo_audio_tracks);
        subtitleButton.setOnClickListener(v -> openSubtitleOptions());
        audioTracksButton.setOnClickListener(v -> openAudioTrackOptions());
        // Created in code; initializePlayer registers it as the player's text output.
        subtitleView = new SubtitleView(requireContext());
        view.setKeepScreenOn(true);
        ButterKnife.bind(this, view);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<StreamInfo>>() {
        }.getType();
        // Gson returns null for a null string, so cList can be null here; the null checks below
        // cover that case.
        cList = gson.fromJson(mParam2, listType);
        currentDate.setText(BaseActivity.currentDate);

        // Null on first creation; after onPause released it, onResume builds a new one instead.
        if (exoPlayer == null)
            initializePlayer();

        epgSubTitle.setSelected(true);
        // The controller hides 5 s after it last appeared or was used.
        playerView.setControllerShowTimeoutMs(5000);
        playerView.setControllerVisibilityListener(controllerVisibilityListener);
        playMedia(mParam1);
        keyBroadCastReceiver = new KeyBroadCastReceiver();
        // Other code sends remote keys as local broadcasts with an int extra "KEY_CODE";
        // registering here starts that routing for this fragment.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(keyBroadCastReceiver, new IntentFilter("KEY_PRESSED"));
        return view;
    }

    /**
     * Replaced in onCreateView by the parsed argument list; a live entry's URL is what channel
     * switching plays.
     */
    ArrayList<StreamInfo> cList = new ArrayList<>();

    /**
     * When the controller becomes visible, the key saved in MainActivity.keyEvent is sent to the
     * player view so the controller reacts to it at once.
     */
    PlayerControlView.VisibilityListener controllerVisibilityListener = new PlayerControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            // Replay the last key event once the controller appears
            if (visibility == View.VISIBLE)
                if (MainActivity.keyEvent != null)
                    playerView.dispatchKeyEvent(MainActivity.keyEvent);
        }
    };

    /**
     * Run by infoRunnable after the overlay delay.
     */
    void hideChannelInfo() {
        channelInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the overlay from the list entry at the current position and hides it again after 8 s.
     * The pending hide is removed first, so showing again restarts the 8 s rather than hiding
     * early.
     */
    void showChannelInfo() {

        try {
            channelInfoHandler.removeCallbacks(infoRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cList != null) {
            // Cleared so the previous stream's size is not shown; the player listener writes the
            // new width and height at STATE_READY.
            channelResolution.setText("");
            channelTitle.setText(cList.get(getCurrentPosition()).getTitle());
            if (cList.get(getCurrentPosition()).getImgUrl() != null)
                Glide.with(requireContext())
                        .load(cList.get(getCurrentPosition()).getImgUrl())
                        .into(channelLogo);
            // Programme rows show for live channels only; playMedia fills them.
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

    /**
     * Resume data is saved before stop and release, while the player can still report its position
     * and duration.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            // For movies, the resume point is written to and saved from the element at the current
            // position.
            if (MODULE_TYPE == 2) {
                try {
                    cList.get(getCurrentPosition()).setResumePosition(exoPlayer.getCurrentPosition());
                    cList.get(getCurrentPosition()).setDuration(exoPlayer.getDuration());
                    // Module type 2 marks this as a movie row for the repository.
                    IboRepositoryKt.getRepository(requireContext()).updateStreamResume(cList.get(getCurrentPosition()), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (MODULE_TYPE == 3) {
                // For series, the resume data is kept on the series entry found from the stored
                // series streams, not on the episode. If no entry matches, nothing is saved.
                if (seriesModel == null)
                    setSeriesModel(cList.get(0).getStreamId(), cList.get(0).getCatId());
                if (seriesModel != null) {
                    seriesModel.setResumePosition(exoPlayer.getCurrentPosition());
                    seriesModel.setDuration(exoPlayer.getDuration());
                    // The key joins series title, season name and first entry title, the same key
                    // playMedia and showResumeDialog read back.
                    IboRepositoryKt.getRepository(requireContext()).updateStreamResume(seriesModel, 3);
                    ((MainActivity) requireActivity()).saveEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle(), exoPlayer.getCurrentPosition());
                }
            }
            exoPlayer.stop();
            // The released player is dropped, so a new view or onResume builds a new one.
            exoPlayer.release();
            exoPlayer = null;
        }
        try {
            channelInfoHandler.removeCallbacks(infoRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistered here so keys are not handled while paused; onResume registers a fresh
        // receiver.
        if (keyBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(keyBroadCastReceiver);
            keyBroadCastReceiver = null;
        }

    }

    /**
     * Repeats the cleanup from onPause; because each step checks for null first, running after
     * onPause does nothing more.
     */
    @Override
    public void onStop() {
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

    /**
     * On first start onCreateView has already built the player, so this block runs only after a
     * pause released it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Back from a pause with the same view: the player released in onPause plays again.
        if (exoPlayer == null) {
            initializePlayer();
            // Live restarts the channel at the current position, which key presses may have moved,
            // while movies and series restart the original path.
            playMedia(MODULE_TYPE == 1 ? cList.get(getCurrentPosition()).getUrl() : mParam1);
        }
        if (keyBroadCastReceiver == null) {
            keyBroadCastReceiver = new KeyBroadCastReceiver();
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(keyBroadCastReceiver, new IntentFilter("KEY_PRESSED"));
        }

    }

    /**
     * Logs each state change. STATE_READY hides the spinner and shows the stream size, e.g. "1920
     * x 1080"; a stream without video makes getVideoFormat return null, and that exception is
     * caught.
     */
    Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i("Player Fragment", "onPlaybackStateChanged: " + playbackState);
            if (playbackState == Player.STATE_READY) {
                try {
                    playerView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    String resolution = exoPlayer.getVideoFormat().width + " x " + exoPlayer.getVideoFormat().height;
                    channelResolution.setText(resolution);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Shows the spinner and retries the same source after any playback error, with no
            // limit on attempts.
            playerView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            exoPlayer.retry();
        }
    };

    /**
     * Passed as the user agent of the data source factory for every stream request.
     */
    String userAgent = "Logendoriz";
    /**
     * Only onRenderedFirstFrame acts, so the track menus stay empty until a video frame has been
     * drawn.
     */
    VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onRenderedFirstFrame() {
            analyzeTracks(mTrackSelector.getCurrentMappedTrackInfo());
        }
    };

    /**
     * Builds a player that prefers extension renderers and uses adaptive track selection. It
     * attaches the subtitle output, both listeners and the view. The buffering spinner shows for
     * movies and series but not live.
     */
    private void initializePlayer() {
        defaultRenderersFactory = new DefaultRenderersFactory(requireContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        exoPlayer = new SimpleExoPlayer.Builder(requireContext(), defaultRenderersFactory).setTrackSelector(mTrackSelector).setLoadControl(loadControl).build();
        exoPlayer.addTextOutput(subtitleView);
        // playMedia sets this back to false until it knows whether a resume dialog is needed.
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(listener);
        exoPlayer.addVideoListener(videoListener);
        playerView.setPlayer(exoPlayer);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Both branches do the same thing: the controller does not show by itself and starts
        // hidden.
        if (cList != null && cList.size() > 0) {
            playerView.setControllerAutoShow(false);
            playerView.hideController();
        } else {
            playerView.setControllerAutoShow(false);
            playerView.hideController();
        }
        if (MODULE_TYPE != 1)
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        else playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
    }

    /**
     * The stored series row that holds resume and recent state for the episodes in cList; set by
     * setSeriesModel.
     */
    StreamInfo seriesModel;

    /**
     * Scans the repository's series rows for the first one with this stream id whose category is
     * null or equal to catId. With no match the field keeps its previous value, which may be null.
     */
    void setSeriesModel(int sId, int catId) {
        for (StreamInfo model : IboRepositoryKt.getRepository(requireContext()).getSeriesStreams())
            if (model.getStreamId() == sId && (model.getCatId() == null || model.getCatId() == catId)) {
                seriesModel = model;
                break;
            }
    }

    /**
     * Fetches the programme guide for a stream with the stored account, asynchronously through
     * enqueue, and shows only the first listing. An empty, missing or failed reply shows the
     * no_information text.
     */
    private void getEpgInfo(int streamId) {
        XtreamServiceKt.getXtreamApi()
                .getService()
                .getEpgInfo(XtreamServiceKt.getXtream_USERNAME(),
                        XtreamServiceKt.getXtream_PASSWORD(),
                        streamId).enqueue(new Callback<XtreamEpgInfoModel>() {
            @Override
            public void onResponse(Call<XtreamEpgInfoModel> call,
                                   Response<XtreamEpgInfoModel> response) {
                XtreamEpgInfoModel infoModel = response.body();
                if (infoModel != null && infoModel.getEpg_listings().size() > 0) {
                    try {
                        // The listings arrive Base64-encoded; if decoding throws, the catch shows
                        // the raw title and description instead.
                        epgTitle.setText(getDecodedString(infoModel.getEpg_listings().get(0).getTitle()));
                        epgSubTitle.setText(getDecodedString(infoModel.getEpg_listings().get(0).getDescription()));
                    } catch (Exception e) {
                        epgTitle.setText(infoModel.getEpg_listings().get(0).getTitle());
                        epgSubTitle.setText(infoModel.getEpg_listings().get(0).getDescription());
                    }
                } else {
                    epgTitle.setText(R.string.no_information);
                    epgSubTitle.setText(R.string.no_information);
                }
            }

            @Override
            public void onFailure(Call<XtreamEpgInfoModel> call, Throwable t) {
                epgTitle.setText(R.string.no_information);
                epgSubTitle.setText(R.string.no_information);
            }
        });
    }

    /**
     * Order matters: recent data is updated, the overlay shown and the source prepared paused, and
     * only then does playback start or the resume dialog appear. Channel switching calls this
     * again with a new URL.
     */
    private void playMedia(String path) {
        playerView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        if (cList != null) {
            switch (MODULE_TYPE) {
                case 1:
                    // For these playlists the rows are cleared and then filled by getEpgInfo;
                    // other playlists just show no_information.
                    epgTitle.setText(BaseActivity.session.getIsXtreamPlaylist() ? "" : getString(R.string.no_information));
                    epgSubTitle.setText(BaseActivity.session.getIsXtreamPlaylist() ? "" : getString(R.string.no_information));
                    if (BaseActivity.session.getIsXtreamPlaylist())
                        getEpgInfo(cList.get(getCurrentPosition()).getStreamId());
                    // The category counter is updated only the first time an item turns recent;
                    // the item row is written each time.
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
                    // Series track recent state on the series row matched from the first list
                    // item, not on the episode.
                    setSeriesModel(cList.get(0).getStreamId(), cList.get(0).getCatId());
                    if (seriesModel != null) {
                        if (!seriesModel.isRecent())
                            IboRepositoryKt.getRepository(requireContext()).updateRecentCategory(3);
                        seriesModel.setRecent(true);
                        IboRepositoryKt.getRepository(requireContext()).updateRecentStream(seriesModel, 3);
                    }

                    break;
            }

        }
        showChannelInfo();
        // The stream type is guessed from the last path segment, see buildMediaSource.
        mediaSource = buildMediaSource(Uri.parse(path));
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.prepare(mediaSource);
        // A movie with a saved position, or a series with a saved episode position under the
        // joined key, opens the dialog; in all other cases playback starts at once.
        if ((MODULE_TYPE == 2 && cList.get(getCurrentPosition()).getResumePosition() != 0) ||
                (MODULE_TYPE == 3 && seriesModel != null && ((MainActivity) requireActivity()).getEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle()) != 0))
            showResumeDialog(exoPlayer);
        else exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Matches substrings of the last path segment: "123.m3u8" or "list.m3u" gives HLS,
     * "manifest.mpd" gives DASH, and anything else, e.g. "film.mp4", loads progressively. Only
     * all-lower or all-upper spellings match, so "List.M3u8" also loads progressively.
     */
    private MediaSource buildMediaSource(Uri uri) {
        Log.d("TAG", "playerOnExoPlayer: " + uri.getLastPathSegment());
        MediaSource mediaSource;
        String urlType = uri.getLastPathSegment();
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(requireContext(), userAgent);

        if (urlType.contains("m3u8") || urlType.contains("m3u") || urlType.contains("M3U8") || urlType.contains("M3U")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (urlType.contains("mpd") || urlType.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }

        return mediaSource;
    }


    /**
     * Registers a one-shot listener on the activity's fragment manager, then shows the dialog. A
     * result of 18 seeks to the saved point; any other value keeps the current position. Both
     * cases start playback and remove the listener.
     */
    private void showResumeDialog(ExoPlayer exoPlayer) {
        requireActivity().getSupportFragmentManager()
                .setFragmentResultListener("ResumeRequest",
                        this,
                        new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                                int res = result.getInt("ResumeRequest");
                                if (res == 18) {
                                    // Movies seek to the entry's saved resume position; series
                                    // seek to the position stored under the joined episode key.
                                    if (MODULE_TYPE == 2)
                                        exoPlayer.seekTo(cList.get(getCurrentPosition()).getResumePosition());
                                    else
                                        exoPlayer.seekTo(((MainActivity) requireActivity()).getEpisodePlaybackPosition(seriesModel.getTitle() + seasonName + cList.get(0).getTitle()));
                                }
                                exoPlayer.setPlayWhenReady(true);
                                requireActivity().getSupportFragmentManager().clearFragmentResultListener("ResumeRequest");
                            }
                        });
        ResumeDialogFragment
                .newInstance("", "").show(requireActivity().getSupportFragmentManager(),
                "Resume");
    }

    /**
     * One row of a track menu: renderer index, that renderer's track groups and a group index.
     * selectedItemIs is -1 unless this row is the chosen one, in which case it holds the row's own
     * index.
     */
    public class ExoTrackClass {
        private int trackGroupIndex;
        private TrackGroupArray trackGroups;
        private int rendererIndex;
        private String mLabel;
        private int selectedItemIs;

        public ExoTrackClass(int trackGroupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
            this.trackGroupIndex = trackGroupIndex;
            this.trackGroups = trackGroups;
            this.rendererIndex = rendererIndex;
            this.mLabel = label;
            selectedItemIs = -1;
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

    /**
     * Walks renderers, groups and tracks, adding one audio row per audio track and one subtitle
     * row per text track that is not CEA-608. Video is skipped. Rows keep the group index, not the
     * track index. Null track info leaves both lists empty.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        TrackNameProvider trackNameProvider = new DefaultTrackNameProvider(getResources());
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) { // trackGroup.length is number of tracks available
                    Format format = trackGroup.getFormat(trackIndex);
                    switch (exoPlayer.getRendererType(rendererIndex)) {
                        case C.TRACK_TYPE_VIDEO:
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            ExoTrackClass exoTrackClass = new ExoTrackClass(groupIndex, trackGroups, rendererIndex, trackNameProvider.getTrackName(format));
                            exoAudioTrackClasses.add(exoTrackClass);
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                ExoTrackClass exoTrackClass1 = new ExoTrackClass(groupIndex, trackGroups, rendererIndex, trackNameProvider.getTrackName(format));
                                // A default track, whatever other selection flags it has, is
                                // marked with the row it takes once "None" is put first.
                                if ((format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0)
                                    exoTrackClass1.setSelectedItemIs(exoSubtitleTrackClasses.size() + 1);
                                exoSubtitleTrackClasses.add(exoTrackClass1);
                            }
                            break;
                    }
                }
            }
        }

        // None is added only when a real subtitle exists, so a subtitle list is either empty or
        // holds at least two rows.
        if (exoSubtitleTrackClasses.size() > 0)
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "None"));

        // View.setForeground needs API 23. A button is dimmed when its menu has one row or none,
        // since there is nothing to pick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioTracksButton.setForeground(ContextCompat.getDrawable(requireContext(), (exoAudioTrackClasses.size() > 1) ? R.color.transparent : R.color.black_overlay));
            subtitleButton.setForeground(ContextCompat.getDrawable(requireContext(), (exoSubtitleTrackClasses.size() > 1) ? R.color.transparent : R.color.black_overlay));
        }


    }

    /**
     * -1 disables the renderer entirely. Otherwise an override selects track 0 of the given group
     * and re-enables the renderer, so other tracks in that same group cannot be chosen this way.
     */
    private void trackClicked(int trackIndex, TrackGroupArray mediaTrackGroup, int renderIndex) {
        if (trackIndex == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(renderIndex, true));
        } else {
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(trackIndex, 0);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setSelectionOverride(renderIndex, mediaTrackGroup, selectionOverride)
                    .setRendererDisabled(renderIndex, false));
        }
    }

    /**
     * The preselected row is the last one marked selected, or 0 (None) when none is.
     * "OptionRequest" is the same key the audio menu uses, so opening one menu replaces the
     * other's listener.
     */
    private void openSubtitleOptions() {
        if (exoSubtitleTrackClasses.size() > 1) {
            ArrayList<String> exoTrackStrings = new ArrayList<>();
            int currentPosition = 0;
            for (int i = 0; i < exoSubtitleTrackClasses.size(); i++) {
                exoTrackStrings.add(exoSubtitleTrackClasses.get(i).mLabel);
                if (exoSubtitleTrackClasses.get(i).getSelectedItemIs() != -1)
                    currentPosition = exoSubtitleTrackClasses.get(i).getSelectedItemIs();
            }
            // Captured when the menu opens; the listener uses it to find the track that was on
            // before the choice.
            int finalCurrentPosition = currentPosition;
            requireActivity().getSupportFragmentManager()
                    .setFragmentResultListener("OptionRequest",
                            this,
                            new FragmentResultListener() {
                                @Override
                                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                                    int pos = result.getInt("OptionRequest");
                                    try {
                                        ExoTrackClass exoTrackClass = exoSubtitleTrackClasses.get(pos);
                                        ExoTrackClass precTrackClass = exoSubtitleTrackClasses.get(finalCurrentPosition);
                                        // The None entry has no groups, which disables the
                                        // renderer of the previously selected real track. When
                                        // none was selected, index 0 is None and the subtitle
                                        // renderer is disabled.
                                        if ((exoTrackClass.getTrackGroups() == null ? null :
                                                exoTrackClass.getTrackGroups().get(exoTrackClass.getTrackGroupIndex())) == null) {

                                            if (precTrackClass.getTrackGroups() != null &&
                                                    precTrackClass.getTrackGroups().get(precTrackClass.getTrackGroupIndex()) != null)
                                                trackClicked(-1, precTrackClass.getTrackGroups(), precTrackClass.getRendererIndex());
                                            else
                                                trackClicked(-1, null, subtitleRenderIndex);
                                        } else {
                                            trackClicked(exoTrackClass.getTrackGroupIndex(), exoTrackClass.getTrackGroups(), exoTrackClass.getRendererIndex());
                                        }
                                        // Marks the chosen row and clears the rest, so the next
                                        // open preselects it.
                                        exoTrackClass.setSelectedItemIs(pos);
                                        for (int i = 0; i < exoSubtitleTrackClasses.size(); i++) {
                                            ExoTrackClass obj = exoSubtitleTrackClasses.get(i);
                                            if (i != pos) {
                                                obj.setSelectedItemIs(-1);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
            // With at least two rows the menu opens; fewer show a toast.
            PlayerOptionsFragment.newInstance(exoTrackStrings, currentPosition).show(requireActivity().getSupportFragmentManager(), "PLAYER_OPTIONS");
        } else
            Toast.makeText(requireContext(), getString(R.string.subtitles_not_available_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like the subtitle menu but has no None row, so the preselected row is 0 until a choice
     * is made.
     */
    private void openAudioTrackOptions() {
        if (exoAudioTrackClasses.size() > 1) {
            ArrayList<String> exoTrackStrings = new ArrayList<>();
            int currentPosition = 0;
            for (int i = 0; i < exoAudioTrackClasses.size(); i++) {
                exoTrackStrings.add(exoAudioTrackClasses.get(i).mLabel);
                if (exoAudioTrackClasses.get(i).getSelectedItemIs() != -1) {
                    currentPosition = exoAudioTrackClasses.get(i).getSelectedItemIs();
                }
            }
            requireActivity().getSupportFragmentManager()
                    .setFragmentResultListener("OptionRequest",
                            this,
                            new FragmentResultListener() {
                                @Override
                                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                                    int pos = result.getInt("OptionRequest");
                                    try {
                                        ExoTrackClass exoTrackClass = exoAudioTrackClasses.get(pos);
                                        // Audio rows always carry groups from analyzeTracks, so
                                        // the usual path is the override branch.
                                        if ((exoTrackClass.getTrackGroups() == null ? null :
                                                exoTrackClass.getTrackGroups().get(exoTrackClass.getTrackGroupIndex())) == null)
                                            trackClicked(-1, null, -1);
                                        else
                                            trackClicked(exoTrackClass.getTrackGroupIndex(), exoTrackClass.getTrackGroups(), exoTrackClass.getRendererIndex());

                                        // Keeps one selected row so the next open starts on it.
                                        exoTrackClass.setSelectedItemIs(pos);
                                        for (int i = 0; i < exoAudioTrackClasses.size(); i++) {
                                            ExoTrackClass obj = exoAudioTrackClasses.get(i);
                                            if (i != pos) {
                                                obj.setSelectedItemIs(-1);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
            PlayerOptionsFragment.newInstance(exoTrackStrings, currentPosition).show(requireActivity().getSupportFragmentManager(), "PLAYER_OPTIONS");
        } else
            Toast.makeText(requireContext(), getString(R.string.audio_tracks_not_available_msg), Toast.LENGTH_SHORT).show();

    }

    /////key broadcast////

    class KeyBroadCastReceiver extends BroadcastReceiver {
        /**
         * Ignores keys while the controller shows, since the focused controls then handle input;
         * the inner visibility checks repeat that test.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playerView.isControllerVisible())
                return;

            switch (intent.getIntExtra("KEY_CODE", 0)) {
                // Centre on live closes the player by popping the back stack; on movies and series
                // it shows the controller and toggles play and pause.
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

                // Up and down only bring up the controller.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!playerView.isControllerVisible())
                        playerView.showController();
                    break;


                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!playerView.isControllerVisible())
                        playerView.showController();
                    break;


                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!playerView.isControllerVisible()) {
                        if (MODULE_TYPE != 1) {
                            playerView.showController();
                            // Seeks 30000 ms back and focuses the progress bar so further keys
                            // reach it while the controller stays up.
                            exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 30000);
                            getView().findViewById(R.id.exo_progress).requestFocus();
                        } else {
                            // Moves to the previous channel; at position 0 nothing happens.
                            if (cList != null && getCurrentPosition() > 0 && getCurrentPosition() < cList.size()) {
                                setCurrentPosition(getCurrentPosition() - 1);
                                playMedia(cList.get(getCurrentPosition()).getUrl());
                            }
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    if (!playerView.isControllerVisible()) {
                        if (MODULE_TYPE != 1) {
                            playerView.showController();
                            exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 30000);
                            getView().findViewById(R.id.exo_progress).requestFocus();
                        } else {
                            // Moves to the next channel; for a list of 5 at position 4 nothing
                            // happens.
                            if (cList != null && getCurrentPosition() < cList.size() - 1) {
                                setCurrentPosition(getCurrentPosition() + 1);
                                playMedia(cList.get(getCurrentPosition()).getUrl());
                            }
                        }

                    }
                    break;

                //pause play
                case KeyEvent.KEYCODE_HEADSETHOOK:
                // Media keys, including next and previous, only bring up the controller; its own
                // buttons then handle play, pause and seeking.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (!playerView.isControllerVisible()) {
                        playerView.showController();
                    }

                    break;
            }
        }
    }


}
