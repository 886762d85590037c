/*
 * Live TV screen with a category grid, a channel grid and an ExoPlayer view that switches between
 * a preview pane and full screen. A category click fills channelModels (index 0 all, 1 favorites,
 * 2 recent, any other one category), rebuilds the channel adapter and starts playing. A channel
 * click plays in preview, and clicking the channel already previewing expands it. In full screen
 * an overlay shows title, logo and, for Xtream playlists, EPG text fetched through Retrofit, then
 * hides after 8 seconds. Long clicks start a reorder mode on either grid, and adult-looking
 * categories first ask for the password that HideCategoriesFragmentK saves.
 */
package com.dallafen.iboapp.fragments

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.dallafen.iboapp.IBOApplication
import com.dallafen.iboapp.R
import com.dallafen.iboapp.activities.BaseActivity
import com.dallafen.iboapp.adapters.CategoryRecyclerViewAdapterK
import com.dallafen.iboapp.adapters.ChannelRecyclerViewAdapterK
import com.dallafen.iboapp.models.XtreamEpgInfoModel
import com.dallafen.iboapp.network.xtreamApi
import com.dallafen.iboapp.network.xtream_PASSWORD
import com.dallafen.iboapp.network.xtream_USERNAME
import com.dallafen.iboapp.room.getRepository
import com.dallafen.iboapp.room.StreamCategory
import com.dallafen.iboapp.room.StreamInfo
import com.dallafen.iboapp.utility.CustomVerticalGridView
import com.dallafen.iboapp.utility.ItemClickSupport

import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Locale

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Zero width and height in ConstraintLayout params mean match constraints; the preview layout uses
 * this.
 */
private const val MATCH_CONSTRAINT = 0 // 0dp

/**
 * User agent sent by the HTTP data source for every stream.
 */
private const val USER_AGENT = "Logendoriz"

/**
 * EPG placeholder text for non-Xtream playlists, which never fetch EPG data.
 */
private const val NO_INFORMATION = "No Information"

class LiveTv : Fragment() {

    private lateinit var exoPlayer: SimpleExoPlayer
    /**
     * Index of the open category. It starts at 3, the first entry after the all, favorites and
     * recent rows at 0 to 2, and onResume re-clicks it.
     */
    private var currentCategoryPosition = 3
    /**
     * -1 means no channel has been chosen yet, so openCategories starts at 0. The value is kept
     * when the same category is reopened, so returning to the screen resumes the same channel.
     */
    private var currentChannelPosition = -1
    private var channelRecyclerViewAdapter: ChannelRecyclerViewAdapterK? = null
    private var categoryRecyclerViewAdapter: CategoryRecyclerViewAdapterK? = null
    private var searchFragment: SearchFragment? = null
    /**
     * Channels of the open category in grid order; positions from the grid listeners and the
     * player key listener index into it.
     */
    private var channelModels : ArrayList<StreamInfo> = ArrayList()
    private var categoryModels : ArrayList<StreamCategory>? = ArrayList()
    /**
     * Set by playChannel. isPlayingInPreview reads it, which throws if no channel has played yet.
     */
    private lateinit var currentChannel: StreamInfo
    /**
     * True between onResume and onPause; EPG responses that arrive while it is false are ignored.
     */
    private var visible = false
    /**
     * Main-thread handler for the delayed overlay hide. infoRunnable is the only task posted to it
     * and is removed before each repost.
     */
    private val channelInfoHandler = Handler(Looper.getMainLooper())
    private val infoRunnable = Runnable { hideChannelInfo() }
    /**
     * Layout params built once by getPreviewParams and getFullScreenParams. Full-screen state is
     * detected by comparing the player's layoutParams against the cached full-screen object, so
     * that object must be the one applied.
     */
    private lateinit var matchConstraintParams: ConstraintLayout.LayoutParams
    private lateinit var matchParentParams: ConstraintLayout.LayoutParams

    // Clicks the current category once its view holder is laid out, retrying on the next frame otherwise
    private val catRunnable = object : Runnable { override fun run() {
        if (requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view)?.findViewHolderForAdapterPosition(currentCategoryPosition) != null){
            requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view)?.findViewHolderForAdapterPosition(currentCategoryPosition)?.itemView?.performClick()
        } else {
            requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view)?.post(this)
        }
    } }

    /**
     * A click in sort mode ends editing, re-sorts the models, moves the highlight and posts
     * catRunnable. That runnable's click then takes the normal branch, including the password
     * check.
     */
    private val categoryClickListener = ItemClickSupport.OnItemClickListener { _, position, _ ->
        if (requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).sortMode) {
            stopCategoryEditMode()
            categoryRecyclerViewAdapter?.currentPosition = position
            categoryRecyclerViewAdapter?.notifyItemChanged(currentCategoryPosition)
            currentCategoryPosition = position
            requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).post(catRunnable)
        } else {
            // Adult categories are protected by the parental control password
            val title = categoryModels!![position].title.lowercase(Locale.ROOT)
            // The match uses the ROOT-locale lowercase title; example: a title "XXX Movies"
            // becomes "xxx movies" and asks for the password.
            if (title.contains("adult").or(title.contains("xxx")).or(title.contains("+18")).or(title.contains("18+"))) {
                checkPassword(position)
            } else { openCategories(position) }
        }
    }

    private val categoryLongClickListener =
        ItemClickSupport.OnItemLongClickListener { _, _, _ ->
            startCategoryEditMode()
            // Returning true marks the long press as handled.
            true
        }

    /**
     * When focus lands on a channel other than the playing one, the favorite icon shows that
     * channel's state. On every focus change the row title's selected flag follows focus.
     */
    private val channelFocusChangeListener =
        ItemClickSupport.OnItemFocusChangeListener { parent, position, _, hasFocus ->
            if (hasFocus && position != currentChannelPosition){
                if (channelModels[position].isFavorite) {
                    requireView().findViewById<ImageView>(R.id.favorite_button)
                        .setImageResource(R.drawable.outline_favorite_white_24)
                } else {
                    requireView().findViewById<ImageView>(R.id.favorite_button)
                        .setImageResource(R.drawable.outline_favorite_border_white_24)
                }
            }
            parent.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.channel_item_title)?.apply {
                isSelected = hasFocus
            }
        }

    /**
     * The order matters. Sort mode is checked first; then a click on the channel already in
     * preview goes full screen, and any other click plays that channel in preview.
     */
    private val channelClickListener = ItemClickSupport.OnItemClickListener { _, position, _ ->
        if (requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).sortMode) { stopChannelEditMode() }
        else if (isPlayingInPreview(position)) { playInFullScreen() }
        else { playChannel(position) }
    }

    private val channelLongClickListener =
        ItemClickSupport.OnItemLongClickListener { recyclerView, _, _ ->
            if (currentCategoryPosition != 2) startChannelEditMode() //CAN'T EDIT RECENTLY VIEWED CATEGORY
            true
        }

    /**
     * Highlights the new row, redraws the old one, loads the channel list for the index and
     * rebuilds the channel adapter. With channels, currentChannelPosition is kept only when the
     * same category reopens, otherwise it resets to 0; the channel then plays and the grid takes
     * focus. Example: onResume re-clicking category 3 resumes channel 5. An empty list leaves
     * playback and currentCategoryPosition unchanged.
     */
    private fun openCategories(position: Int) {
        categoryRecyclerViewAdapter!!.apply {
            currentPosition = position
            notifyItemChanged(position)
            notifyItemChanged(currentCategoryPosition)
        }
        channelModels = when(position) {
            0 -> getAllChannels()
            1 -> getFavoriteChannels()
            2 -> getRecentChannels()
            else -> getChannels(categoryModels!![position].categoryId.toInt())
        }
        // With no channels, pressing down from search goes to the logo instead of the empty grid.
        requireView().findViewById<ImageButton>(R.id.search_button).nextFocusDownId =
            if (channelModels.isEmpty()) R.id.logo_image_view else R.id.channel_name_layout
        channelRecyclerViewAdapter = ChannelRecyclerViewAdapterK(context, channelModels, false)
        requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).apply {
            adapter = channelRecyclerViewAdapter }
        if (channelModels.isNotEmpty()) {
            if (currentChannelPosition == -1 || currentCategoryPosition != position)
            { currentChannelPosition = 0 }
            requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).smoothScrollToPosition(currentChannelPosition)
            playChannel(currentChannelPosition)
            currentCategoryPosition = position
            requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).requestFocus()
        }
    }

    /**
     * True when the clicked channel is the one playing and the player is not using the cached
     * full-screen params.
     */
    private fun isPlayingInPreview(position: Int) =
        currentChannel == channelModels[position] &&
            requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).layoutParams != getFullScreenParams()

    /**
     * Each loader filters the repository's live streams into a new list. The all, favorites and
     * recent lists drop hidden streams, while the per-category list filters only on catId. Lists
     * with fewer than two entries are not sorted.
     */
    private fun getAllChannels(): ArrayList<StreamInfo> {
        return ArrayList<StreamInfo>().apply {
            requireContext().getRepository().liveTVStreams.onEach { if (!it.isHidden) add(it) }
            if (size > 1) sortBy { it.listPosition } }
    }

    private fun getFavoriteChannels(): ArrayList<StreamInfo> {
        return ArrayList<StreamInfo>().apply {
            requireContext().getRepository().liveTVStreams.onEach {
                if (it.isFavorite && !it.isHidden) add(it)
            }
            if (size > 1) sortBy { it.listPosition }
        }
    }

    private fun getRecentChannels(): ArrayList<StreamInfo> {
        return ArrayList<StreamInfo>().apply {
            requireContext().getRepository().liveTVStreams.onEach {
                if (it.isRecent && !it.isHidden) add(it)
            }
            // Recent channels are listed newest first by lastPlayed.
            if (size > 1) sortByDescending { it.lastPlayed } }
    }

    private fun getChannels(catId: Int): ArrayList<StreamInfo> {
        return ArrayList<StreamInfo>().apply {
            requireContext().getRepository().liveTVStreams.onEach { if (it.catId == catId) add(it) }
            if (size > 1) sortBy { it.listPosition }
        }
    }

    /**
     * The recent category is updated and redrawn (row 2) only the first time a channel becomes
     * recent, but updateRecentStream runs on every call.
     */
    private fun addToRecentlyViewed(position: Int) {
        if (!channelModels[position].isRecent) {
            requireContext().getRepository().updateRecentCategory(1)
            categoryRecyclerViewAdapter?.notifyItemChanged(2)
        }
        channelModels[position].isRecent = true
        requireContext().getRepository().updateRecentStream(channelModels[position], 1)
    }

    /**
     * EPG title and description are Base64 text decoded as UTF-8. Invalid Base64 throws
     * IllegalArgumentException, which getEpgInfo catches.
     */
    private fun getDecodedString(str : String) = String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8)

    /**
     * Chooses the source type from the URL's last path segment: any m3u or m3u8 text gives HLS,
     * mpd gives DASH, and anything else is progressive. Example: a segment "index.m3u8" uses HLS.
     * A URL with no path segment makes the !! throw.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        val client: OkHttpClient = builder.build()
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                requireContext(), bandwidthMeter,
                DefaultHttpDataSource.Factory().setUserAgent(USER_AGENT)
            )

        val lastPathSegment: String = uri.lastPathSegment!!
        return if (lastPathSegment.contains("m3u8") ||
            lastPathSegment.contains("m3u") ||
            lastPathSegment.contains("M3U8") ||
            lastPathSegment.contains("M3U")
        ) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
        }

    }

    /**
     * Stops the old stream, records the position and channel, resets the info texts, starts an EPG
     * fetch for Xtream playlists, then prepares the new source with position and state reset. In
     * full screen it also shows the overlay and marks the channel recent; in preview it hides the
     * overlay.
     */
    private fun playChannel(position: Int) {
        exoPlayer.stop()
        currentChannelPosition = position
        currentChannel = channelModels[currentChannelPosition]
        Log.i("TAG", "playChannel: streamId: ${channelModels[position].streamId}")
        resetChannelInfo(position)
        if (BaseActivity.session.getIsXtreamPlaylist()) {
            getEpgInfo(channelModels[position].streamId)
        }
        exoPlayer.prepare(
            buildMediaSource(Uri.parse(channelModels[position].url)),
            true,
            true
        )
        if (requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).layoutParams == getFullScreenParams()) {
            showChannelInfo()
            addToRecentlyViewed(position)
        } else hideChannelInfo()
    }

    /**
     * The callback runs later, so results are applied only while visible, and resets use
     * currentChannelPosition, which may by then be a newer channel. The first listing fills both
     * the info pair and the overlay pair of text views. An empty body, no listings or a decode
     * error fall back to resetChannelInfo.
     */
    private fun getEpgInfo(streamId: Int) {
        val epgInfo = xtreamApi.service.getEpgInfo(xtream_USERNAME, xtream_PASSWORD, streamId)

        epgInfo!!.enqueue(object : Callback<XtreamEpgInfoModel> {
            override fun onResponse(
                call: Call<XtreamEpgInfoModel>,
                response: Response<XtreamEpgInfoModel>
            ) {
                val epgInfoModel = response.body()
                if (visible) {
                    if (epgInfoModel != null && !epgInfoModel.epg_listings.isNullOrEmpty()) {
                        try {
                            requireView().findViewById<TextView>(R.id.epg_info_title).text =
                                getDecodedString(epgInfoModel.epg_listings[0].title)
                            requireView().findViewById<TextView>(R.id.epg_info_description).text =
                                getDecodedString(epgInfoModel.epg_listings[0].description)
                            requireView().findViewById<TextView>(R.id.epg_title).text =
                                requireView().findViewById<TextView>(R.id.epg_info_title).text
                            requireView().findViewById<TextView>(R.id.epg_sub_title).text =
                                requireView().findViewById<TextView>(R.id.epg_info_description).text
                        } catch (e: Exception) {
                            resetChannelInfo(currentChannelPosition)
                        }
                    } else {
                        resetChannelInfo(currentChannelPosition)
                    }
                }
            }

            override fun onFailure(call: Call<XtreamEpgInfoModel>, t: Throwable) {
                resetChannelInfo(currentChannelPosition)
            }
        })
    }

    /**
     * On READY it shows video width by height, e.g. "1920 x 1080", and hides the error image. With
     * no video format the !! throws and the catch only logs it.
     */
    private val playerListener: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                try {
                    requireView().findViewById<TextView>(R.id.channel_resolution).text =
                        "${exoPlayer.videoFormat!!.width} x ${exoPlayer.videoFormat!!.height}"
                    if (requireView().findViewById<ImageView>(R.id.exo_error_artwork).visibility == View.VISIBLE)
                        requireView().findViewById<ImageView>(R.id.exo_error_artwork).visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            exoPlayer.retry()
            if (error != null) { requireView().findViewById<ImageView>(R.id.exo_error_artwork).visibility = View.VISIBLE }
            exoPlayer.retry()
        }
    }

    /**
     * Only key-down events act, and returning true consumes the key. Up and right move to the next
     * channel (only while the controller is hidden), and down and left move to the previous one,
     * each within list bounds; at an end the key is passed on. Center and back both return to
     * preview.
     */
    private val playerKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    playInPreview()
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> { exoPlayer.playWhenReady = true }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> { exoPlayer.playWhenReady = false }
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    exoPlayer.playWhenReady = !exoPlayer.playWhenReady
                }
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).isControllerVisible && !channelModels.isNullOrEmpty()
                        && currentChannelPosition < channelModels.size - 1
                    ) {
                        playChannel(++currentChannelPosition)
                    } else return@OnKeyListener false
                }
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!channelModels.isNullOrEmpty() && currentChannelPosition > 0
                        && currentChannelPosition < channelModels.size
                    ) {
                        playChannel(--currentChannelPosition)
                    } else return@OnKeyListener false
                }
                KeyEvent.KEYCODE_BACK -> playInPreview()
                else -> return@OnKeyListener false
            }
            true
        } else false
    }

    /**
     * Builds the player with adaptive track selection, extension renderers preferred and decoder
     * fallback on, then attaches it to the view with controls off. The view stays unfocusable
     * until full screen, and its key listener drives channel changes.
     */
    private fun initializeExoPlayer() {
        val videoTrackSelectionFactory: ExoTrackSelection.Factory =
            AdaptiveTrackSelection.Factory()
        val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val loadControl: LoadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(
            requireContext(),
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
        ).setEnableDecoderFallback(true)
        exoPlayer =
            SimpleExoPlayer.Builder(requireContext(), renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).build()
        exoPlayer.addListener(playerListener)
        exoPlayer.playWhenReady = true

        requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view)?.apply {
            player = exoPlayer
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            setControllerAutoShow(false)
            useController = false
            isFocusable = false
            setOnKeyListener(playerKeyListener)
        }
    }

    /**
     * Built once on first call, which needs the view: a match-constraints box right of the channel
     * grid, below the module title, left of the scene's end and above the channel name row.
     */
    private fun getPreviewParams(): ConstraintLayout.LayoutParams {
        if (!::matchConstraintParams.isInitialized) {
            ConstraintLayout.LayoutParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT).apply {
                marginStart = 5
                marginEnd = 5
                startToEnd = requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).id
                topToBottom = requireView().findViewById<TextView>(R.id.module_title).id
                endToEnd = requireView().findViewById<ConstraintLayout>(R.id.live_tv_fragment_scene).id
                bottomToTop = requireView().findViewById<LinearLayout>(R.id.channel_name_layout).id
            }.also { matchConstraintParams = it }
        }
        return matchConstraintParams
    }

    /**
     * Built once and then reused, since the full-screen checks compare against this same object.
     */
    private fun getFullScreenParams(): ConstraintLayout.LayoutParams {
        if (!::matchParentParams.isInitialized) {
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                marginStart = 0
                marginEnd = 0
            }.also { matchParentParams = it }
        }
        return matchParentParams
    }

    /**
     * Replaces this fragment in fragment_layout with the search screen and adds the transaction to
     * the back stack, so back returns here.
     */
    private fun openSearchFragment() {
        searchFragment = SearchFragment.newInstance("", "", 1)
        requireActivity().supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(
                R.id.fragment_layout, searchFragment!!,
                "LIVE_TV"
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Clears the error image and resolution and shows the channel title. EPG texts become empty
     * for Xtream playlists, for getEpgInfo to fill, or the placeholder otherwise; the overlay pair
     * copies the info pair.
     */
    private fun resetChannelInfo(position: Int) {
        requireView().findViewById<ImageView>(R.id.exo_error_artwork).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.epg_info_title).text =
            if (BaseActivity.session.getIsXtreamPlaylist()) "" else NO_INFORMATION
        requireView().findViewById<TextView>(R.id.epg_info_description).text =
            if (BaseActivity.session.getIsXtreamPlaylist()) "" else NO_INFORMATION
        requireView().findViewById<TextView>(R.id.epg_title).text =
            requireView().findViewById<TextView>(R.id.epg_info_title).text
        requireView().findViewById<TextView>(R.id.epg_sub_title).text =
            requireView().findViewById<TextView>(R.id.epg_info_description).text
        requireView().findViewById<TextView>(R.id.channel_title).text = channelModels[position].title
        requireView().findViewById<TextView>(R.id.channel_resolution).text = ""
    }

    /**
     * Dims every view except the channel grid, turns on its sort mode and registers the back
     * callback for this fragment's lifecycle. Foreground needs API 23, so below that nothing is
     * dimmed.
     */
    private fun startChannelEditMode() {
        val dimmedViews = listOf<View>(
            requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view),
            requireView().findViewById<ImageButton>(R.id.search_button),
            requireView().findViewById<ImageView>(R.id.logo_image_view),
            requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view),
            requireView().findViewById<LinearLayout>(R.id.channel_name_layout)
        )
        dimmedViews.onEach { v -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v.foreground = ContextCompat.getDrawable(requireContext(), R.color.black_overlay) }
        }
        requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).sortMode = true
        requireActivity().onBackPressedDispatcher.addCallback(this, editModeCallBack)
    }

    /**
     * Same pattern for the category grid, which also gets isCategory set.
     */
    private fun startCategoryEditMode() {
        val dimmedViews = listOf<View>(
            requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view),
            requireView().findViewById<ImageButton>(R.id.search_button),
            requireView().findViewById<ImageView>(R.id.logo_image_view),
            requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view),
            requireView().findViewById<LinearLayout>(R.id.channel_name_layout)
        )
        dimmedViews.onEach {
            v -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            v.foreground = ContextCompat.getDrawable(requireContext(), R.color.black_overlay)
        }
        requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).apply { isCategory = true; sortMode = true }
        requireActivity().onBackPressedDispatcher.addCallback(this, editModeCallBack)
    }

    /**
     * When both sort flags are set, channel sort mode ends first.
     */
    private val editModeCallBack = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).sortMode) stopChannelEditMode()
            else if (requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).sortMode) stopCategoryEditMode()
            // Ending either edit mode removes the callback; it is added again when edit mode
            // restarts.
            remove()
        }
    }

    private fun stopChannelEditMode() {
        val undimmedViews = listOf<View>(
            requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view),
            requireView().findViewById<ImageButton>(R.id.search_button),
            requireView().findViewById<ImageView>(R.id.logo_image_view),
            requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view),
            requireView().findViewById<LinearLayout>(R.id.channel_name_layout)
        )
        undimmedViews.onEach {
            v -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            v.foreground = ContextCompat.getDrawable(requireContext(), R.color.transparent)
        }
        requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).sortMode = false
        editModeCallBack.remove()
    }

    /**
     * Re-sorts the category models by listPosition before sort mode is cleared; later click
     * positions index this sorted list.
     */
    private fun stopCategoryEditMode() {
        categoryModels!!.apply { if (size > 1) sortBy { it.listPosition } }
        val undimmedViews = listOf<View>(
            requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view),
            requireView().findViewById<ImageButton>(R.id.search_button),
            requireView().findViewById<ImageView>(R.id.logo_image_view),
            requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view),
            requireView().findViewById<LinearLayout>(R.id.channel_name_layout)
        )
        undimmedViews.onEach {
            v -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            v.foreground = ContextCompat.getDrawable(requireContext(), R.color.transparent)
        }
        requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).sortMode = false
        editModeCallBack.remove()
    }

    /**
     * The safe call only guards a missing layout; requireView itself throws if there is no view.
     */
    private fun hideChannelInfo() {
        requireView().findViewById<android.widget.FrameLayout>(R.id.channel_info_layout)?.visibility = View.GONE
    }

    /**
     * Only in full screen: fills title and logo from the current channel, slides the overlay in if
     * it is hidden, and schedules it to hide after 8000 ms. The earlier pending hide is removed
     * first, so each call restarts the timer; example: two channel changes 5 s apart keep it up
     * until 8 s after the second.
     */
    private fun showChannelInfo() {
        if (requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).layoutParams == getFullScreenParams()) { try {
                channelInfoHandler.removeCallbacks(infoRunnable) } catch (e: Exception) {
                e.printStackTrace() }
            if (channelModels.isNullOrEmpty().not()) {
                requireView().findViewById<TextView>(R.id.channel_info_title).text =
                    channelModels[currentChannelPosition].title
                if (channelModels[currentChannelPosition].imgUrl != null){
                    Glide.with(requireContext()).load(channelModels[currentChannelPosition].imgUrl)
                    .into(requireView().findViewById<ImageView>(R.id.channel_info_logo))}
               if (requireView().findViewById<android.widget.FrameLayout>(R.id.channel_info_layout)?.visibility == View.GONE) {
                   TransitionManager.beginDelayedTransition(
                       requireView().findViewById<android.widget.FrameLayout>(R.id.channel_info_layout), Slide()
                   )
                   requireView().findViewById<android.widget.FrameLayout>(R.id.channel_info_layout).visibility = View.VISIBLE
                   requireView().findViewById<TextView>(R.id.epg_sub_title).isSelected = true
               }
                channelInfoHandler.postDelayed(infoRunnable, 8000)
            }
        }
        else hideChannelInfo()
    }

    /**
     * Applies the full-screen params, hides the list group and makes the player focusable and
     * focused so its key listener gets remote keys. It then marks the channel recent and shows the
     * overlay.
     */
    private fun playInFullScreen() {
        requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).layoutParams = getFullScreenParams()
        requireView().findViewById<Group>(R.id.live_tv_list_views_group).visibility = View.GONE
        requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).isFocusable = true
        requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).requestFocus()
        TransitionManager.beginDelayedTransition(requireView().findViewById<LinearLayout>(R.id.channel_name_layout), Slide())
        addToRecentlyViewed(currentChannelPosition)
        showChannelInfo()
    }

    /**
     * Reverse of playInFullScreen: hides the overlay, restores the preview params, shows the lists
     * and returns focus to the current channel row.
     */
    private fun playInPreview() {
        hideChannelInfo()
        requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).layoutParams = getPreviewParams()
        requireView().findViewById<Group>(R.id.live_tv_list_views_group)?.visibility = View.VISIBLE
        requireView().findViewById<PlayerView>(R.id.live_tv_scene_player_view).isFocusable = false
        requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).apply {
            smoothScrollToPosition(currentChannelPosition)
            requestFocus()
        }
    }

    /**
     * The logo URL may be null anywhere along the chain; any exception while loading is only
     * logged.
     */
    private fun applyCustomBranding() {
        try {
            Glide.with(requireContext())
                .load(IBOApplication.getIboOldUserInfoModel().data?.settings?.app_logo)
                .into(requireView().findViewById<ImageView>(R.id.logo_image_view))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs from onViewCreated because it needs the view. It builds the player, then the categories
     * from the repository passed through BaseActivity.refreshedStreamCategoryList and sorted by
     * listPosition, then the listeners for both grids, search and favorite.
     */
    private fun initializeLiveTV() {
        applyCustomBranding()
        initializeExoPlayer()
        categoryModels = BaseActivity.refreshedStreamCategoryList(requireContext().getRepository().liveTVCategories)
        categoryModels?.apply { if (size > 1) sortBy { it.listPosition } }
        categoryRecyclerViewAdapter = CategoryRecyclerViewAdapterK(context, categoryModels)
        requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).apply {
            setNumColumns(1)
            adapter = categoryRecyclerViewAdapter
        }
        ItemClickSupport.addTo(requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view))
            .setOnItemClickListener(categoryClickListener)
            .setOnItemLongClickListener(categoryLongClickListener)
        requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view).apply { setNumColumns(1) }
        requireView().findViewById<ImageButton>(R.id.search_button).setOnClickListener { openSearchFragment() }
        ItemClickSupport.addTo(requireView().findViewById<CustomVerticalGridView>(R.id.channel_recycler_view))
            .setOnItemClickListener(channelClickListener)
            .setOnItemFocusChangeListener(channelFocusChangeListener)
            .setOnItemLongClickListener(channelLongClickListener)
        requireView().findViewById<ImageView>(R.id.favorite_button).setOnClickListener(favoriteClickListener)
        requireView().findViewById<TextView>(R.id.current_date).text = BaseActivity.currentDate
    }

    /**
     * Toggles favorite on the current channel, updates the icon, changes the favorites count by
     * one, redraws both affected rows, and saves the category and the stream.
     */
    private val favoriteClickListener = View.OnClickListener {
        if (channelModels.isNullOrEmpty().not() && channelModels.size > currentChannelPosition) {
            channelModels[currentChannelPosition].apply {
                isFavorite = !isFavorite
                requireView().findViewById<ImageView>(R.id.favorite_button).setImageResource(if(isFavorite) R.drawable.outline_favorite_white_24 else R.drawable.outline_favorite_border_white_24)
                // Category 1 holds the favorites count
                if (isFavorite) {
                    requireContext().getRepository().liveTVCategories[1].streamCount += 1
                } else {
                    requireContext().getRepository().liveTVCategories[1].streamCount -= 1
                }
                categoryRecyclerViewAdapter!!.notifyItemChanged(1)
                channelRecyclerViewAdapter!!.notifyItemChanged(currentChannelPosition)
                requireContext().getRepository().updateStreamCategory(requireContext().getRepository().liveTVCategories[1])
                requireContext().getRepository().updateStreamPreferenceInRoom(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.live_tv_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeLiveTV()
    }

    /**
     * The player is stopped and released here, and visible false makes late EPG callbacks do
     * nothing.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer.stop()
        exoPlayer.release()
        visible = false
    }

    /**
     * Selects the stored category and posts catRunnable, which clicks it once it is laid out; that
     * reopens the category and plays currentChannelPosition again.
     */
    override fun onResume() {
        super.onResume()
        visible = true
        requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view).setSelectedPosition(currentCategoryPosition)
        requireView().findViewById<CustomVerticalGridView>(R.id.category_recycler_view)?.post(catRunnable)
    }

    /**
     * Password dialog for a protected category. A correct entry opens it, a wrong one shows a
     * toast and opens the dialog again, and an empty one only shows a toast.
     */
    private fun checkPassword(position: Int) {
        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setTop(15)
            setBottom(15)
        }

        AlertDialog.Builder(requireContext()).apply {
            setTitle(getString(R.string.parental_control))

            val input = EditText(requireContext()).apply {
                // A number class with a password variation gives a masked numeric field.
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                hint = getString(R.string.parental_control_pwd_hint)
                if (requireContext().packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
                    setHintTextColor(ContextCompat.getColor(requireContext(), R.color.white_overlay))
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                }
            }
            layout.addView(input)
            setView(layout)

            setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                val pwd = input.text.toString()
                if (!pwd.equals("", ignoreCase = true)) {
                    if (pwd == getAppPassword()) {
                        dialog.dismiss()
                        openCategories(position)
                    } else {
                        showToast(getString(R.string.wrong_password))
                        dialog.dismiss()
                        checkPassword(position)
                    }
                } else showToast(getString(R.string.enter_all_fields))
            }

            setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * Reads the password that HideCategoriesFragmentK saves, or a fixed default until one is
     * saved.
     */
    private fun getAppPassword(): String? {
        return requireActivity().getSharedPreferences("preibo", Context.MODE_PRIVATE).getString("APP_PASSWORD", "00000")
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        fun newInstance(): LiveTv {
            return LiveTv()
        }
    }

}
