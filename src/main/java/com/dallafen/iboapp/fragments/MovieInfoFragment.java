/*
 * Shows one movie's details screen: newInstance packs the title, stream URL, poster URL, movie id
 * and category id into the fragment arguments, and onCreate reads them back. onCreateView binds
 * the views and loads the poster. It wires a play button that hands the movie to one of two player
 * fragments, and a favorite toggle that writes to the repository. For Xtream playlists it also
 * asks the info API for details. The asynchronous reply fills the title, year, cast, director,
 * genre and plot fields, which displayMovieInfo then renders.
 */
package com.dallafen.iboapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.models.XtreamMovieInfoModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MovieInfoFragment extends Fragment {
    private static final String ARG_MOVIE_TITLE = "movieTitle";
    private static final String ARG_MOVIE_URL = "movieUrl";
    private static final String ARG_POSTER_URL = "posterUrl";
    private static final String ARG_MOVIE_ID = "movieId";
    private static final String ARG_CATEGORY_ID = "categoryId";
    VLCPlayerFragment vlcPlayerFragment;
    /**
     * Repository entry whose stream id equals movieId, looked up in onCreateView and shared with
     * favoriteClickListener; null when no movie stream has that id.
     */
    StreamInfo movieModel;
    String title;
    /**
     * Filled only by the Xtream info reply, and read by displayMovieInfo together with the fields
     * below.
     */
    String year;
    String cast;
    String director;
    String genre;
    String plot;
    PlayerFragment playerFragment;
    @BindView(R.id.movie_title1)
    TextView movieTitleTextView;
    @BindView(R.id.movie_poster)
    ImageView moviePoster;
    @BindView(R.id.movie_background)
    ImageView movieBackground;
    @BindView(R.id.play_movie_button)
    Button playButton;
    @BindView(R.id.addToFavoritesButton)
    Button favoriteButton;
    @BindView(R.id.movie_details)
    TextView movieDetails;
    @BindView(R.id.movie_synopsis)
    TextView movieDescription;
    private String movieTitle;
    private String movieUrl;
    private String posterUrl;
    private int movieId;
    private int categoryId;

    /**
     * Values travel in the argument Bundle, so the framework restores them when it recreates the
     * fragment, which a constructor argument would not survive.
     */
    public static MovieInfoFragment newInstance(String movieTitle, String movieUrl, String posterUrl, int movieId, int categoryId) {
        Log.i("TAG", "Movie Info newInstance: " + movieId);
        MovieInfoFragment fragment = new MovieInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOVIE_TITLE, movieTitle);
        args.putString(ARG_MOVIE_URL, movieUrl);
        args.putString(ARG_POSTER_URL, posterUrl);
        args.putInt(ARG_MOVIE_ID, movieId);
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults: null strings and zero ids.
        if (getArguments() != null) {
            movieTitle = getArguments().getString(ARG_MOVIE_TITLE);
            movieUrl = getArguments().getString(ARG_MOVIE_URL);
            posterUrl = getArguments().getString(ARG_POSTER_URL);
            movieId = getArguments().getInt(ARG_MOVIE_ID);
            categoryId = getArguments().getInt(ARG_CATEGORY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movie_info, container, false);
        // Must run before any bound view is touched, since the view fields stay null until
        // binding.
        ButterKnife.bind(this, v);
        // The same poster URL feeds both the poster and the background image.
        Glide.with(getContext()).load(posterUrl).into(moviePoster);
        Glide.with(getContext()).load(posterUrl).into(movieBackground);
        movieTitleTextView.setText(movieTitle);

        /**
         * On click listener to play the movie
         */
        playButton.setOnClickListener(view -> {
            // The player receives a JSON array holding just this one StreamInfo, looked up again
            // by movieId at click time.
            Gson gson = new Gson();
            ArrayList<StreamInfo> movieList = new ArrayList<>();
            movieList.add(getChannelModel(movieId));
            String jsonString = gson.toJson(movieList);

            // Position 0 selects PlayerFragment, and any other value selects VLCPlayerFragment;
            // both get the same arguments.
            if (((MainActivity) requireActivity()).getCurrentPlayerPosition() == 0) {
                playerFragment = PlayerFragment.newInstance(movieUrl, jsonString, 0, 2, "NA");
                // Added to the back stack, so Back returns from the player to this info screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.fragment_layout, playerFragment)
                        .commit();
            } else {
                vlcPlayerFragment = VLCPlayerFragment.newInstance(movieUrl, jsonString, 0, 2, "NA");
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.fragment_layout, vlcPlayerFragment)
                        .commit();
            }
        });

        /**
         * Setting onClick Listener for add to favorites button
         */
        movieModel = getChannelModel(movieId);
        // The favorite button only gets its listener and label when the movie is found in the
        // repository.
        if (movieModel != null) {
            if (movieModel.isFavorite()) {
                favoriteButton.setText(R.string.remove_from_favorites);
            } else {
                favoriteButton.setText(R.string.add_to_favorites);
            }
            favoriteButton.setOnClickListener(favoriteClickListener);
        }

        // Only Xtream playlists have an info API to ask.
        if (BaseActivity.session.getIsXtreamPlaylist()) {
            // Enqueued asynchronously; Retrofit on Android delivers the callback on the main
            // thread, so views can be set from it.
            XtreamServiceKt.getXtreamApi().getService().getMovieInfo(XtreamServiceKt.getXtream_USERNAME(), XtreamServiceKt.getXtream_PASSWORD(), movieId).enqueue(new Callback<XtreamMovieInfoModel>() {
                @Override
                public void onResponse(Call<XtreamMovieInfoModel> call, Response<XtreamMovieInfoModel> response) {
                    final XtreamMovieInfoModel movieInfo = response.body();
                    // An empty body leaves the detail fields unchanged, but displayMovieInfo still
                    // runs.
                    if (movieInfo != null) {
                        title = movieInfo.getInfo().getName();
                        year = movieInfo.getMovie_data().getYear();
                        cast = movieInfo.getInfo().getCast();
                        director = movieInfo.getInfo().getDirector();
                        genre = movieInfo.getInfo().getGenre();
                        plot = movieInfo.getInfo().getPlot();
                    }
                    displayMovieInfo();
                }

                @Override
                public void onFailure(Call<XtreamMovieInfoModel> call, Throwable t) {
                }
            });
        }

        return v;
    }

    /**
     * Display movie details
     */
    public void displayMovieInfo() {
        // The reply can arrive after the fragment has left the screen; the guard skips writing to
        // views then.
        if (isVisible()) {
            movieDescription.setText(plot);
            // Each line is a label string followed by its value, e.g. released label + year, then
            // genre, director and cast on their own lines.
            movieDetails.setText(requireContext().getString(R.string.released) +
                    year + "\n" +
                    getContext().getString(R.string.genre) +
                    genre + "\n" +
                    getContext().getString(R.string.director) +
                    director + "\n" +
                    getContext().getString(R.string.cast) +
                    cast);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the play button each time the fragment resumes.
        playButton.requestFocus();
    }

    /**
     * Add movie to favorites list
     */
    View.OnClickListener favoriteClickListener = view -> {
        // Flips the favorite flag and the button label together, then shifts the stream count of
        // the movie category at index 1 by one in the same direction.
        if (movieModel != null) {
            if (movieModel.isFavorite()) {
                favoriteButton.setText(R.string.add_to_favorites);
                movieModel.setFavorite(false);
                IboRepositoryKt.getRepository(requireContext()).getMovieCategories().get(1).setStreamCount(IboRepositoryKt.getRepository(requireContext()).getMovieCategories().get(1).getStreamCount() - 1);
            } else {
                favoriteButton.setText(R.string.remove_from_favorites);
                movieModel.setFavorite(true);
                IboRepositoryKt.getRepository(requireContext()).getMovieCategories().get(1).setStreamCount(IboRepositoryKt.getRepository(requireContext()).getMovieCategories().get(1).getStreamCount() + 1);
            }
            // The stream is saved first, then that category with its changed count.
            IboRepositoryKt.getRepository(requireContext()).updateStream(movieModel);
            IboRepositoryKt.getRepository(requireContext()).updateStreamCategory(IboRepositoryKt.getRepository(requireContext()).getMovieCategories().get(1));
        }
    };

    /**
     * Get movie model of a given movie Id
     *
     * @param streamId Get movie model with this Id
     * @return the matching StreamInfo, or null
     */
    StreamInfo getChannelModel(int streamId) {
        // Linear scan over all movie streams; the first stream with a matching id wins.
        for (StreamInfo x : IboRepositoryKt.getRepository(requireContext()).getMovieStreams()) {
            if (x.getStreamId() == streamId) {
                return x;
            }
        }
        return null;
    }

    /**
     * Get movie model of the given movie name
     *
     * @param name Get movie model with this name
     * @return the matching StreamInfo, or null
     */
    StreamInfo getChannelModel(String name) {
        for (StreamInfo x : IboRepositoryKt.getRepository(requireContext()).getMovieStreams()) {
            // Exact, case-sensitive title comparison; the first match is returned.
            if (x.getTitle().equals(name)) {
                return x;
            }
        }
        return null;
    }
}
