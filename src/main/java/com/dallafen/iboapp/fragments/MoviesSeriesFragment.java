/*
 * Shows a browser for either movies or series, chosen by the module argument: a one-column
 * category grid on the left drives a five-column grid of streams. Positions 0, 1 and 2 are handled
 * by openCategories as all visible streams, favorites and recently watched, and later positions
 * filter the repository's streams by the row's numeric category id. After the view is built, a
 * posted runnable clicks the current category row, so the stream grid loads through the same path
 * as a user tap. A background refresh started in onResume can swap in a new category list.
 * Category titles that look adult go through a parental password dialog first, and stream clicks
 * open movie info, series info or the player in the activity's fragment_layout container.
 */
package com.dallafen.iboapp.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallafen.iboapp.IBOApplication;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.adapters.CategoryRecyclerViewAdapterK;
import com.dallafen.iboapp.adapters.VideoRecyclerViewAdapter;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.CustomVerticalGridView;
import com.dallafen.iboapp.utility.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class MoviesSeriesFragment extends Fragment {
    /**
     * Bundle key for the module name; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_MODULE_NAME = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String moduleName;
    private String mParam2;

    @BindView(R.id.custom_logo)
    ImageView customLogo;
    @BindView(R.id.category_recycler_view)
    CustomVerticalGridView categoryRecyclerView;
    @BindView(R.id.video_recycler_view)
    VerticalGridView videoRecyclerView;
    CategoryRecyclerViewAdapterK categoryRecyclerViewAdapter;
    VideoRecyclerViewAdapter videoRecyclerViewAdapter;
    @BindView(R.id.module_title)
    TextView moduleTitle;
    @BindView(com.google.android.material.R.id.search_button)
    ImageButton searchButton;

    /**
     * Starts at 3, the first row after the three fixed rows that openCategories treats specially;
     * currentVideoPosition is the last clicked stream, which videoRunnable scrolls back to.
     */
    int currentCategoryPosition = 3, currentVideoPosition = 0;

    VLCPlayerFragment playerFragment;

    /**
     * Backing list of the stream grid; each category change assigns a new list and builds a new
     * adapter around it.
     */
    ArrayList<StreamInfo> videoList = new ArrayList<>();
    ArrayList<StreamCategory> categoryModels;

    /**
     * visible is true between onResume and onPause, and refreshRunnable only applies a new
     * category list while it is true.
     */
    boolean isMovies, visible;

    @BindView(R.id.sort_button)
    ImageButton sortButton;
    
    /**
     * Sort code passed to getStreamInfos and sortStreams; for Xtream playlists it is overwritten
     * in onCreateView by the activity's current option and later by the sort dialog's result.
     */
    int sortOption = 116;

    /**
     * Created on the first resume and kept in this field for later resumes.
     */
    Thread refreshThread;

    SearchFragment searchFragment;

    public MoviesSeriesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param moduleName "MOVIES" for movies; any other value shows series.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoviesSeriesFragment.
     */
    public static MoviesSeriesFragment newInstance(String moduleName, String param2) {
        MoviesSeriesFragment fragment = new MoviesSeriesFragment();
        Bundle args = new Bundle();
        // Arguments survive fragment recreation, so onCreate reads the module name from the bundle
        // rather than relying on a field.
        args.putString(ARG_MODULE_NAME, moduleName);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on refreshRunnable will not replace the category list until the fragment is
        // resumed again.
        visible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments moduleName stays null and isMovies stays false, so the fragment shows
        // series.
        if (getArguments() != null) {
            moduleName = getArguments().getString(ARG_MODULE_NAME);
            // A null moduleName throws here. Any other value than "MOVIES" selects series mode.
            isMovies = moduleName.equals("MOVIES");
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movies_series, container, false);

        // Binding has to run before any bound field is used; it fills the fields through
        // MoviesSeriesFragment_ViewBinding and throws if a required view is missing from the
        // layout.
        ButterKnife.bind(this, v);
        applyCustomBranding();
        
        // The cast requires the host to be MainActivity whenever the playlist is Xtream; for other
        // playlists sortOption keeps its initial value.
        if (BaseActivity.session.getIsXtreamPlaylist()) {
            // Get saved sort option from MainActivity
            sortOption = ((MainActivity)requireActivity()).getCurrentSortOption();
        }
        
        // Show sort button only for Xtream playlists
        if (BaseActivity.session.getIsXtreamPlaylist()) {
            sortButton.setVisibility(View.VISIBLE);
            sortButton.setOnClickListener(view -> showSortOptions());
        } else {
            sortButton.setVisibility(View.GONE);
        }
        
        if (isMovies) {
            moduleTitle.setText(R.string.movies);
            // Position 3 is read right away; a list with no real category after the three fixed
            // entries starts on the first one. A non-numeric category id throws
            // NumberFormatException.
            categoryModels = BaseActivity.refreshedStreamCategoryList(IboRepositoryKt.getRepository(requireContext()).getMovieCategories());
            if (currentCategoryPosition >= categoryModels.size()) currentCategoryPosition = 0;
            // The starting category's streams are loaded directly so the grid has content before
            // the posted click on that row runs and reloads it through openCategories.
            videoList = BaseActivity.getStreamInfos(requireContext(),
                    IboRepositoryKt.getRepository(requireContext()).getMovieStreams(),
                    Integer.parseInt(categoryModels.get(currentCategoryPosition).getCategoryId()), sortOption);
            // Search type 2 is used for movies and 3 for series; playVideo passes the same pair as
            // the player's type.
            searchButton.setOnClickListener(view -> openSearchFragment(2));
            sortButton.setOnClickListener(view -> {showSortOptions();});
        } else {
            moduleTitle.setText(R.string.series);
            categoryModels = BaseActivity.refreshedStreamCategoryList(IboRepositoryKt.getRepository(requireContext()).getSeriesCategories());
            if (currentCategoryPosition >= categoryModels.size()) currentCategoryPosition = 0;
            videoList = BaseActivity.getStreamInfos(requireContext(),
                    IboRepositoryKt.getRepository(requireContext()).getSeriesStreams(),
                    Integer.parseInt(categoryModels.get(currentCategoryPosition).getCategoryId()), sortOption);
            searchButton.setOnClickListener(view -> openSearchFragment(3));
        }

        // Moving down from the search button goes to the stream grid only when it has items;
        // otherwise focus goes to the category grid.
        if (videoList != null && !videoList.isEmpty()) {
            searchButton.setNextFocusDownId(R.id.video_recycler_view);
        } else {
            searchButton.setNextFocusDownId(R.id.category_recycler_view);
        }

        // Sorting happens after the starting streams were loaded; the posted click then reloads
        // from whichever category sits at currentCategoryPosition in the sorted list.
        IboRepositoryKt.getRepository(requireContext()).sortCategories(categoryModels);
        categoryRecyclerViewAdapter = new CategoryRecyclerViewAdapterK(getContext(), categoryModels);
        categoryRecyclerView.setNumColumns(1);
        categoryRecyclerView.setAdapter(categoryRecyclerViewAdapter);

        videoRecyclerViewAdapter = new VideoRecyclerViewAdapter(getContext(), videoList);
        videoRecyclerView.setNumColumns(5);
        videoRecyclerView.setAdapter(videoRecyclerViewAdapter);

        // A short tap selects a category; a long press turns on edit mode, in which the next tap
        // only leaves edit mode.
        ItemClickSupport.addTo(categoryRecyclerView).setOnItemClickListener(onItemClickListener).setOnItemLongClickListener(catLongClickListener);
        ItemClickSupport.addTo(videoRecyclerView).setOnItemClickListener(onVideoClickListener);

        // Posting waits until the grid has laid out its rows; runnable then clicks the row at
        // currentCategoryPosition, which goes through onItemClickListener like a user tap.
        categoryRecyclerView.post(runnable);
        videoRecyclerView.post(videoRunnable);

        return v;
    }

    private void showSortOptions() {
        // The listener is tied to this fragment's lifecycle and removes itself after the first
        // result, so each press of the sort button handles exactly one choice from the dialog.
        requireActivity().getSupportFragmentManager().setFragmentResultListener(
                "SortRequest",
                this,
                (requestKey, bundle) -> {
                    // The new option is applied to the list now on screen and is also kept for
                    // later category loads through getStreamInfos.
                    sortOption = bundle.getInt("SortRequest");
                    // Sort the currently displayed videoList
                    IboRepositoryKt.getRepository(requireContext()).sortStreams(videoList, sortOption);
                    videoRecyclerViewAdapter.notifyDataSetChanged();
                    videoRecyclerView.requestFocus();

                    requireActivity().getSupportFragmentManager().clearFragmentResultListener("SortRequest");
                });
        SortOptionsFragment.newInstance().show(requireActivity().getSupportFragmentManager(),"ChangeTheme");
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        if (refreshThread == null) {
            refreshThread = new Thread(refreshRunnable);
        }
        try{
            // The refresh work runs off the main thread; refreshRunnable hands its results back
            // through the main executor.
            refreshThread.start();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // When coming back from an info, player or search screen, focus returns to the stream grid
        // and it scrolls to the last clicked stream.
        videoRecyclerView.requestFocus();
        videoRecyclerView.post(videoRunnable);
    }

    /**
     * This runs on a background thread. It rebuilds the category list only when the fragment is
     * visible and the count has changed. The new list and adapter are put in place on the main
     * thread, where the clicks read them. The selection is then reset to the first real category,
     * and that category is clicked again.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // With three rows or fewer there is no category beyond the fixed rows, so nothing is
            // refreshed.
            if (categoryModels != null && categoryModels.size() > 3) {
                ArrayList<StreamCategory> tempModels = BaseActivity.refreshedStreamCategoryList(categoryModels);
                // Only the counts are compared, so a rebuilt list with the same number of entries
                // is not applied even if its entries differ.
                if (visible && categoryModels.size() != tempModels.size()) {
                    ContextCompat.getMainExecutor(getContext()).execute(() -> {
                        categoryModels = tempModels;
                        IboRepositoryKt.getRepository(requireContext()).sortCategories(categoryModels);
                        categoryRecyclerViewAdapter = new CategoryRecyclerViewAdapterK(getContext(), categoryModels);
                        categoryRecyclerView.setAdapter(categoryRecyclerViewAdapter);
                        // The selection goes back to position 3, and the posted click reloads that
                        // row's streams from the new list.
                        currentCategoryPosition = 3;
                        categoryRecyclerView.post(runnable);
                    });
                }
            }
        }
    };

    ItemClickSupport.OnItemClickListener onVideoClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // Stored so videoRunnable can scroll back to this item after returning from the opened
            // screen.
            currentVideoPosition = position;
            if (isMovies) {
                openInfo(videoList.get(position).getTitle(), videoList.get(position).getUrl(), videoList.get(position).getImgUrl(), videoList.get(position).getStreamId(), videoList.get(position).getCatId());
            } else {
                // Xtream series open a series info screen keyed by the stream id as a string;
                // series from other playlists play their URL directly.
                if (BaseActivity.session.getIsXtreamPlaylist()) {
                    openSeriesInfo(videoList.get(position).getStreamId()+"", videoList.get(position).getImgUrl(), videoList.get(position).getTitle(), videoList.get(position).getCatId());
                } else {
                    playVideo(videoList.get(position).getUrl(), "TV_SERIES", videoList.get(position));
                }
            }
        }
    };

    ItemClickSupport.OnItemClickListener onItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // In edit mode a tap only ends editing; the posted click then reselects the current
            // row with catEditMode already false, so it loads normally.
            if (catEditMode){
                stopCategoryEditMode();
                categoryRecyclerView.post(runnable);
            }
            else {
                String categoryModelTitle = categoryModels.get(position).getTitle().toLowerCase();
                // Titles are matched by lowercase substring, so for example a title such as "Top
                // 18+ Films" needs the password.
                if (categoryModelTitle.contains("adult") || categoryModelTitle.contains("xxx") || categoryModelTitle.contains("+18") || categoryModelTitle.contains("18+")) {
                    // The grid is emptied before the dialog so the previous category's streams are
                    // not left on screen; they are only replaced if the password matches.
                    videoList = new ArrayList<>();
                    videoRecyclerViewAdapter = new VideoRecyclerViewAdapter(getContext(), videoList);
                    videoRecyclerView.setAdapter(videoRecyclerViewAdapter);

                    checkPassword(position);
                } else {
                    openCategories(position);
                }
            }
        }
    };

    private void openCategories(int position) {
        // The new row and the previous row are both redrawn before currentCategoryPosition is
        // updated, so the old highlight is cleared; updating first would notify the new row twice.
        categoryRecyclerViewAdapter.setCurrentPosition(position);
        categoryRecyclerViewAdapter.notifyItemChanged(position);
        categoryRecyclerViewAdapter.notifyItemChanged(currentCategoryPosition);

        currentCategoryPosition = position;

        if (isMovies) {
            // Positions 0 to 2 are the fixed rows and ignore sortOption; from position 3 on, the
            // row's category id selects streams with the current sort, and a non-numeric id throws
            // NumberFormatException.
            if (position == 0) {
                videoList = getVisibleStreams(IboRepositoryKt.getRepository(requireContext()).getMovieStreams());
            } else if (position == 1){
                videoList = getFavoriteMoviesList();
            } else if (position == 2){
                videoList = getRecentMoviesList();
            } else {
                videoList = BaseActivity.getStreamInfos(requireContext(), IboRepositoryKt.getRepository(requireContext()).getMovieStreams(), Integer.parseInt(categoryModels.get(position).getCategoryId()), sortOption);
            }
        } else {
            if (position == 0) {
                videoList = getVisibleStreams(IboRepositoryKt.getRepository(requireContext()).getSeriesStreams());
            } else if (position == 1){
                videoList = getFavoriteSeriesList();
            } else if (position == 2){
                videoList = getRecentSeriesList();
            } else {
                videoList = BaseActivity.getStreamInfos(requireContext(), IboRepositoryKt.getRepository(requireContext()).getSeriesStreams(), Integer.parseInt(categoryModels.get(position).getCategoryId()), sortOption);
            }
        }

        if (videoList != null && !videoList.isEmpty()) {
            searchButton.setNextFocusDownId(R.id.video_recycler_view);
        } else {
            searchButton.setNextFocusDownId(R.id.category_recycler_view);
        }

        // A new adapter is built because videoList is now a different list object from the one the
        // old adapter holds.
        videoRecyclerViewAdapter = new VideoRecyclerViewAdapter(getContext(), videoList);
        videoRecyclerView.setAdapter(videoRecyclerViewAdapter);
        videoRecyclerView.requestFocus();
    }

    /**
     * Keeps the source order and skips hidden streams; an empty source gives an empty list.
     */
    private ArrayList<StreamInfo> getVisibleStreams(List<StreamInfo> streams) {
        ArrayList<StreamInfo> visibleList = new ArrayList<>();
        for (StreamInfo stream : streams) {
            if (!stream.isHidden()) {
                visibleList.add(stream);
            }
        }
        return visibleList;
    }

    /**
     * Get favorite movie streams from database
     */
    private ArrayList<StreamInfo> getFavoriteMoviesList() {
        ArrayList<StreamInfo> favoriteList = new ArrayList<>();
        List<StreamInfo> allMovies = IboRepositoryKt.getRepository(requireContext()).getMovieStreams();

        for (StreamInfo stream : allMovies) {
            // Favorites are shown only if not hidden, the same rule as the all-streams row.
            if (stream.isFavorite() && !stream.isHidden()) {
                favoriteList.add(stream);
            }
        }

        return favoriteList;
    }

    /**
     * Get recently watched movie streams from database
     */
    private ArrayList<StreamInfo> getRecentMoviesList() {
        ArrayList<StreamInfo> recentList = new ArrayList<>();
        List<StreamInfo> allMovies = IboRepositoryKt.getRepository(requireContext()).getMovieStreams();

        for (StreamInfo stream : allMovies) {
            if (stream.isRecent() && !stream.isHidden()) {
                recentList.add(stream);
            }
        }
        // Recent streams take their order from sortRecentStreams rather than from the chosen sort
        // option.
        IboRepositoryKt.getRepository(requireContext()).sortRecentStreams(recentList);
        return recentList;
    }

    /**
     * Get favorite series streams from database
     */
    private ArrayList<StreamInfo> getFavoriteSeriesList() {
        ArrayList<StreamInfo> favoriteList = new ArrayList<>();
        List<StreamInfo> allSeries = IboRepositoryKt.getRepository(requireContext()).getSeriesStreams();

        for (StreamInfo stream : allSeries) {
            // Same filter as the movie favorites, applied to the series streams.
            if (stream.isFavorite() && !stream.isHidden()) {
                favoriteList.add(stream);
            }
        }

        return favoriteList;
    }

    /**
     * Get recently watched series streams from database
     */
    private ArrayList<StreamInfo> getRecentSeriesList() {
        ArrayList<StreamInfo> recentList = new ArrayList<>();
        List<StreamInfo> allSeries = IboRepositoryKt.getRepository(requireContext()).getSeriesStreams();

        for (StreamInfo stream : allSeries) {
            if (stream.isRecent() && !stream.isHidden()) {
                recentList.add(stream);
            }
        }
        // Same ordering rule as the recent movies list.
        IboRepositoryKt.getRepository(requireContext()).sortRecentStreams(recentList);
        return recentList;
    }

    private void playVideo(String url, String tag, StreamInfo streamInfo) {
        Gson gson = new Gson();
        ArrayList<StreamInfo> list = new ArrayList<>();
        list.add(streamInfo);
        // The player gets a one-item playlist as JSON starting at index 0, with type 2 for movies
        // and 3 for series, matching the search types.
        playerFragment = VLCPlayerFragment.newInstance(url, gson.toJson(list), 0, isMovies ? 2 : 3, "NA");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Adding to the back stack lets Back return here, where onResume restores focus and the
        // scroll position.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .replace(R.id.fragment_layout, playerFragment, tag)
                .commit();
    }

    MovieInfoFragment movieInfoFragment;
    private void openInfo(String title, String url, String imageUrl, int movieId, int catId) {
        // Replaces this fragment with the movie's info screen, passing the fields of the clicked
        // stream; Back returns here.
        movieInfoFragment = MovieInfoFragment.newInstance(title, url, imageUrl, movieId, catId);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .replace(R.id.fragment_layout, movieInfoFragment)
                .commit();
    }

    SeriesInfoFragment seriesInfoFragment;
    private void openSeriesInfo(String series_id, String imageUrl, String title, int catId) {
        // Series info is opened the same way as movie info, keyed by the series id string.
        seriesInfoFragment = SeriesInfoFragment.newInstance(series_id, imageUrl, title, catId);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .replace(R.id.fragment_layout, seriesInfoFragment)
                .commit();
    }

    /**
     * True from a long press on a category until the next category tap.
     */
    boolean catEditMode = false;

    ItemClickSupport.OnItemLongClickListener catLongClickListener = (recyclerView, position, v) -> {
        startCategoryEditMode();
        return true;
    };

    private void startCategoryEditMode() {
        catEditMode = true;
        // The stream grid is dimmed while editing; View.setForeground needs API 23, so older
        // devices get no dimming.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            videoRecyclerView.setForeground(ContextCompat.getDrawable(requireContext(), R.color.black_overlay));
        }
        categoryRecyclerView.setCategory(true);
        categoryRecyclerView.setSortMode(true);
    }

    private void stopCategoryEditMode() {
        catEditMode = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Clears the dimming overlay on API 23 and up and turns the grid's sort mode off.
            videoRecyclerView.setForeground(ContextCompat.getDrawable(requireContext(), R.color.transparent));
        }
        categoryRecyclerView.setSortMode(false);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // If the row is not laid out, for example scrolled out of view, no click happens and
            // the stream grid keeps its current list.
            if (categoryRecyclerView.findViewHolderForAdapterPosition(currentCategoryPosition) != null) {
                categoryRecyclerView.findViewHolderForAdapterPosition(currentCategoryPosition).itemView.performClick();
            }
        }
    };

    Runnable videoRunnable = new Runnable() {
        @Override
        public void run() {
            // scrollToPosition only moves the list; focus is set separately by the callers.
            videoRecyclerView.scrollToPosition(currentVideoPosition);
        }
    };

    private void openSearchFragment(int searchType) {
        // Search replaces this fragment under the tag LIVE_TV and is added to the back stack, so
        // Back returns here.
        searchFragment = SearchFragment.newInstance("", "", searchType);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_layout, searchFragment, "LIVE_TV")
                .addToBackStack(null)
                .commit();
    }

    private void applyCustomBranding() {
        if (customLogo != null) {
            // Glide loads the logo from the stored app settings into the header image without
            // blocking the main thread.
            Glide.with(requireContext()).load(IBOApplication.getIboOldUserInfoModel().getData().getSettings().getApp_logo()).into(customLogo);
        }
    }

    // Password protection methods
    private void checkPassword(int position) {
        // The vertical wrapper holds the single password field as the dialog's custom view.
        LinearLayout parent = new LinearLayout(requireContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setTop(15);
        parent.setBottom(15);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.parental_control));
        final EditText passInput = new EditText(requireContext());
        // Digits only, shown masked as a password.
        passInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passInput.setHint(getString(R.string.parental_control_pwd_hint));
        // On Fire TV devices the hint and text colors are set explicitly so they stay readable.
        if (requireContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            passInput.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.white_overlay));
            passInput.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        }
        parent.addView(passInput);
        builder.setView(parent);

        // AlertDialog closes after any button press, so an empty entry shows a toast and leaves
        // the grid empty until the category is picked again, while a wrong entry opens a new
        // dialog for the same position.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String celDNo = passInput.getText().toString();
            if (!celDNo.equals("")) {
                // The entry is compared with the stored password read fresh from preferences on
                // each check.
                if (celDNo.equals(getAppPassword())) {
                    dialog.dismiss();
                    openCategories(position);
                } else {
                    showToast(getString(R.string.wrong_password));
                    dialog.dismiss();
                    checkPassword(position);
                }
            } else {
                showToast(getString(R.string.enter_all_fields));
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    private String getAppPassword() {
        // Reads the saved password from private preferences each time and falls back to a fixed
        // default when none was saved.
        return requireActivity().getSharedPreferences("preibo", Context.MODE_PRIVATE).getString("APP_PASSWORD", "00000");
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
