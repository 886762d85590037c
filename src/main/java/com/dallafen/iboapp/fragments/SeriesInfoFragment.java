/*
 * Shows one series' details and episodes, and starts playback of a chosen episode. The arguments
 * give the series id, poster URL, title and category id, and the title finds the locally stored
 * series whose favorite flag the heart button toggles. When no episodes are cached, an
 * asynchronous Xtream series-info request fills the text fields, a season list and a flat list of
 * all episodes, then shows them. Clicking a season filters that flat list by season number, and
 * clicking an episode records a progress title on the stored series and swaps in a player
 * fragment. The season and episode positions and the episode lists live on the instance, so they
 * survive returning from the player, and a back-press callback clears them on leaving.
 */
package com.dallafen.iboapp.fragments;

import static com.dallafen.iboapp.activities.BaseActivity.currentPlaylist;
import static com.dallafen.iboapp.activities.BaseActivity.password;
import static com.dallafen.iboapp.activities.BaseActivity.userName;
import static com.dallafen.iboapp.network.XtreamServiceKt.getXtreamApi;
import static com.dallafen.iboapp.network.XtreamServiceKt.getXtream_PASSWORD;
import static com.dallafen.iboapp.network.XtreamServiceKt.getXtream_USERNAME;
import static com.dallafen.iboapp.room.IboRepositoryKt.getRepository;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.MainActivity;
import com.dallafen.iboapp.adapters.EpisodeAdapter;
import com.dallafen.iboapp.adapters.SeasonsAdaptor;
import com.dallafen.iboapp.models.EpisodeModel;
import com.dallafen.iboapp.models.SeasonModel;
import com.dallafen.iboapp.models.XtreamSeriesInfoModel;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.url.Xtream_API;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesInfoFragment extends Fragment {

    /**
     * Keys shared by newInstance and onCreate; a value written under one key must be read back
     * under the same key.
     */
    private static final String ARG_SERIES_ID = "param1";
    private static final String ARG_IMG_URL = "param2";
    private static final String ARG_SERIES_TITLE = "param3";
    private static final String ARG_CAT_ID = "param4";
    private String seriesId;
    private String imgUrl;
    private String seriesTitle;
    private int catId;
    /**
     * Filled from the series-info response and read by setSeriesInfo; they stay null until the
     * first response, and string concatenation then prints them as "null".
     */
    String title;
    String year;
    String cast;
    String director;
    String genre;
    String plot;
    @BindView(R.id.seasons_list_view)
    ListView seasonsListView;
    @BindView(R.id.episodes_list_view)
    ListView episodeListView;
    @BindView(R.id.series_info)
    TextView seriesInfo;
    @BindView(R.id.series_description)
    TextView seriesDescription;
    @BindView(R.id.background_poster)
    ImageView backgroundImageView;
    @BindView(R.id.main_poster)
    ImageView mainPoster;
    @BindView(R.id.favorite_button)
    ImageView favoriteButton;
    /**
     * Both use -1 for "none chosen"; currentSeason indexes seasonModels while currentEpisode
     * indexes episodeModels, the current season's filtered list, so an episode index means nothing
     * without its season.
     */
    int currentSeason = -1;
    int currentEpisode = -1;
    /**
     * seasonModels holds one entry per season key of the response, allEpisodeModels every episode
     * of every season, and episodeModels only those of the clicked season.
     */
    ArrayList<SeasonModel> seasonModels;
    ArrayList<EpisodeModel> episodeModels;
    ArrayList<EpisodeModel> allEpisodeModels;
    SeasonsAdaptor seasonsAdaptor;
    EpisodeAdapter episodeAdapter;
    /**
     * Locally stored series matched by title in onCreateView; null when no stored series has that
     * exact title, and then neither favorites nor progress titles are saved.
     */
    StreamInfo model;
    boolean visible;
    PlayerFragment playerFragment;
    VLCPlayerFragment vlcPlayerFragment;
    /**
     * Flips the stored favorite flag and its icon, moves the stream count of the series category
     * at index 1 by one in the same direction, then saves both the stream and that category so the
     * count follows the flags.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model != null) {
                if (model.isFavorite()) {
                    //remove favorite
                    favoriteButton.setImageResource(R.drawable.outline_favorite_border_white_24);
                    model.setFavorite(false);
                    getRepository(requireContext()).getSeriesCategories().get(1).setStreamCount(getRepository(requireContext()).getSeriesCategories().get(1).getStreamCount() - 1);
                } else {
                    //add to favorite
                    favoriteButton.setImageResource(R.drawable.outline_favorite_white_24);
                    model.setFavorite(true);
                    getRepository(requireContext()).getSeriesCategories().get(1).setStreamCount(getRepository(requireContext()).getSeriesCategories().get(1).getStreamCount() + 1);
                }
                getRepository(requireContext()).updateStream(model);
                getRepository(requireContext()).updateStreamCategory(getRepository(requireContext()).getSeriesCategories().get(1));



            } else {
                Log.i("TAG", "onClick: favorite series model null");
            }
        }
    };
    /**
     * Rebuilds episodeModels by comparing each episode's season with the clicked season's number,
     * keeping the flat list's order; with seasons numbered 1 and 3, a click on position 1 keeps
     * the episodes whose season is 3.
     */
    AdapterView.OnItemClickListener seasonClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            episodeModels = new ArrayList<EpisodeModel>();
            // Stored before the size check, so a click on an empty season list still sets
            // currentSeason while leaving the old episode adapter in place.
            currentSeason = position;
            if (seasonModels.size() > 0) {
                //set adapter here
                for (EpisodeModel model : allEpisodeModels) {
                    if (model.getSeason() == seasonModels.get(position).getSeasonNumber()) {
                        episodeModels.add(model);
                    }
                }
                episodeAdapter = new EpisodeAdapter(episodeModels, getContext());
                episodeListView.setAdapter(episodeAdapter);
                // Restores the episode chosen before leaving for the player; an index the new
                // season's list cannot hold, such as 5 in a three-episode season, is ignored.
                if (currentEpisode != -1 && currentEpisode < episodeModels.size()) {
                    episodeListView.setSelection(currentEpisode);
                }
                episodeListView.requestFocus();

            }
        }
    };
    Gson gson = new Gson();
    /**
     * Plays the clicked episode of the current season; currentSeason was set by the season click
     * that filled this list. The series id is parsed as an int, so a non-numeric id throws here.
     */
    AdapterView.OnItemClickListener episodeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentEpisode = position;
            ArrayList<StreamInfo> cList = new ArrayList<>();

            EpisodeModel selectedEpisode = episodeModels.get(position);
            // The one-item list carries the episode title and URL, the poster and the category,
            // and is serialized to JSON for the player in playVideo.
            StreamInfo seriesEpisode = new StreamInfo(Integer.parseInt(seriesId), 1, selectedEpisode.getEpisodeTitle(), selectedEpisode.getEpisodeUrl(), imgUrl, catId, currentPlaylist, "1", "1", 3, false, false, false, 0, 0, Calendar.getInstance().getTimeInMillis(), 0, "");
            cList.add(seriesEpisode);
            // The season title is passed on as the player's category name.
            playVideo(selectedEpisode.getEpisodeUrl(), cList, "SERIES", seasonModels.get(currentSeason).getSeasonTitle());
        }
    };

    /**
     * Clears the cached episodes and both positions so opening a series again starts with a fresh
     * request and the first season.
     */
    OnBackPressedCallback resetEpisodeData = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Handle the back button event
            allEpisodeModels = null;
            currentSeason = -1;
            currentEpisode = -1;
            // The callback removes itself before handing the press back to the activity; otherwise
            // the dispatcher would route that press into this callback again instead of performing
            // the normal back action.
            remove(); // Remove the callback after use
            requireActivity().onBackPressed();
        }

    };

    /**
     * Linear scan of all stored series that returns the first exact, case-sensitive title match,
     * or null when none matches.
     */
    StreamInfo getSeriesModel(String title) {
        for (StreamInfo streamInfo : getRepository(requireContext()).getSeriesStreams()) {
            if (streamInfo.getTitle().equals(title)) {
                return streamInfo;
            }
        }
        return null;
    }

    public SeriesInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with its four arguments for onCreate to read back; the id must be a
     * decimal integer because onCreateView and the episode click parse it.
     */
    public static SeriesInfoFragment newInstance(String series_id, String imgUrl, String title, int catId) {
        SeriesInfoFragment fragment = new SeriesInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERIES_ID, series_id);
        args.putString(ARG_IMG_URL, imgUrl);
        args.putString(ARG_SERIES_TITLE, title);
        args.putInt(ARG_CAT_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and parsing seriesId in onCreateView throws, so
        // instances should come from newInstance.
        if (getArguments() != null) {
            seriesId = getArguments().getString(ARG_SERIES_ID);
            imgUrl = getArguments().getString(ARG_IMG_URL);
            seriesTitle = getArguments().getString(ARG_SERIES_TITLE);
            catId = getArguments().getInt(ARG_CAT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_series_info, container, false);
        // Binding must come before every view access below, since it fills the annotated view
        // fields by id.
        ButterKnife.bind(this, view);
        episodeListView.setOnItemClickListener(episodeClickListener);
        // Looked up on every view creation so the heart reflects the stored flag even after
        // returning from the player.
        model = getSeriesModel(seriesTitle);
        if (model != null) {
            if (model.isFavorite()) {
                favoriteButton.setImageResource(R.drawable.outline_favorite_white_24);
            } else {
                favoriteButton.setImageResource(R.drawable.outline_favorite_border_white_24);
            }
        } else {
            favoriteButton.setImageResource(R.drawable.outline_favorite_border_white_24);
        }
        favoriteButton.setOnClickListener(favoriteClickListener);

        Glide.with(getContext()).load(imgUrl).into(backgroundImageView);
        Glide.with(getContext()).load(imgUrl).into(mainPoster);
        // The call is created in both branches but only sent when no episodes are cached.
        Call<XtreamSeriesInfoModel> call = getXtreamApi().getService().getSeriesInfo(getXtream_USERNAME(), getXtream_PASSWORD(), Integer.parseInt(seriesId));
        // A non-empty list from an earlier response on this instance is reused, for example when
        // the view is recreated after the player is popped, so no new request is made.
        if (allEpisodeModels == null || allEpisodeModels.isEmpty()) {
            call.enqueue(new Callback<XtreamSeriesInfoModel>() {
                @Override
                public void onResponse(Call<XtreamSeriesInfoModel> call, Response<XtreamSeriesInfoModel> response) {
                    // Retrofit leaves the body null for unsuccessful HTTP responses, and then none
                    // of the fields or lists are updated.
                    XtreamSeriesInfoModel model = response.body();
                    if (model != null) {
                        title = model.getInfo().getTitle();
                        year = model.getInfo().getYear();
                        cast = model.getInfo().getCast();
                        director = model.getInfo().getDirector();
                        genre = model.getInfo().getGenre();
                        plot = model.getInfo().getPlot();
                        // Seasons with no matching entry in the seasons list get ids counting up
                        // from this value: the first gets -256, the next -255, and so on.
                        int season_category_id = -256;
                        ArrayList<SeasonModel> seasonModelArrayList = new ArrayList<>();
                        ArrayList<EpisodeModel> episodeArrayList = new ArrayList<>();
                        if (model.getEpisodes() != null) {
                            // Each key of the episodes map is a season number as text, and the
                            // season list follows the map's key order.
                            for (String seasonKey : model.getEpisodes().keySet()) {

                                SeasonModel seas = new SeasonModel();
                                boolean matchInRealSeason = false;
                                if (model.getSeasons() != null && model.getSeasons().size() > 0) {
                                    for (XtreamSeriesInfoModel.Season season : model.getSeasons()) {
                                        // The key is parsed per season entry inside the try, so a
                                        // parse failure is logged and that entry skipped; it is
                                        // parsed again outside the try when no entry matched.
                                        try {
                                            if (season.getSeason_number() == Integer.parseInt(seasonKey)) {
                                                seas.setSeasonId(season.getId());
                                                seas.setSeasonTitle(season.getName());
                                                seas.setEpisodeCount(season.getEpisode_count());
                                                seas.setSeasonNumber(season.getSeason_number());
                                                seasonModelArrayList.add(seas);
                                                matchInRealSeason = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Fallback built from the key alone: key "2" with ten episodes
                                // gives title "Season 2", episode count 10 and season number 2.
                                if (!matchInRealSeason) {
                                    seas.setSeasonId(season_category_id++);
                                    seas.setSeasonTitle("Season " + seasonKey);
                                    seas.setEpisodeCount(model.getEpisodes().get(seasonKey).size());
                                    seas.setSeasonNumber(Integer.parseInt(seasonKey));
                                    seasonModelArrayList.add(seas);
                                }

                            }
                        }
                        // A second pass over the same keys flattens every season's episodes into
                        // one list, skipping null lists.
                        if (model.getEpisodes() != null) {
                            for (String seasonNumber : model.getEpisodes().keySet()) {

                                if (model.getEpisodes().get(seasonNumber) != null) {
                                    for (XtreamSeriesInfoModel.Item episode : model.getEpisodes().get(seasonNumber)) {
                                        EpisodeModel episo = new EpisodeModel();
                                        // Episode id and season arrive as text and are parsed to
                                        // ints; custom_sid is parsed only when present and
                                        // non-empty.
                                        episo.setEpisodeId(Integer.parseInt(episode.getId()));
                                        episo.setEpisodeTitle(episode.getTitle());
                                        episo.setExtension(episode.getContainer_extension());
                                        episo.setSeason(Integer.parseInt(episode.getSeason()));
                                        if (episode.getCustom_sid() != null && !episode.getCustom_sid().isEmpty()) {
                                            episo.setCustomSId(Integer.parseInt(episode.getCustom_sid()));
                                        }
                                        // The stream URL uses the user name and password from
                                        // BaseActivity, while the request above used the Xtream
                                        // credential getters.
                                        episo.setEpisodeUrl(Xtream_API.getEpisodeStreamUrl(userName, password, episo.getEpisodeId(), episo.getExtension()));
                                        episodeArrayList.add(episo);
                                    }
                                }
                            }
                        }
                        // Both lists are published only after they are fully built.
                        seasonModels = seasonModelArrayList;
                        allEpisodeModels = episodeArrayList;
                        Log.i("TAG", "onPostExecute: showing series info + visible: " + isVisible());
                        // When the fragment is not visible the data is only stored; the next
                        // onCreateView finds allEpisodeModels filled and shows it through
                        // setSeriesInfo.
                        if (isVisible()) {
                            setSeriesInfo();
                            performClickOnSeason(0);
                        }
                    }
                    Log.i("TAG", "onResponse: RAW: " + response.raw().body());
                }

                @Override
                public void onFailure(Call<XtreamSeriesInfoModel> call, Throwable t) {
                    t.printStackTrace();
                    // The failure can arrive after the fragment is detached, when getContext()
                    // returns null.
                    if (getContext() != null)
                        Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            setSeriesInfo();
        }

        return view;
    }

    /**
     * Simulates a tap, which runs seasonClickListener with the given position; the id passed is
     * always that of item 0, and the listener does not read it.
     */
    void performClickOnSeason(int position) {
        seasonsListView.performItemClick(seasonsListView, position, seasonsListView.getItemIdAtPosition(0));
    }

    /**
     * Picks the player from MainActivity's setting, 0 for PlayerFragment and any other value for
     * VLCPlayerFragment, and replaces this fragment on the back stack so back returns here; the
     * host activity must be MainActivity for the cast.
     */
    private void playVideo(String url, ArrayList<StreamInfo> cList, String flag, String catName) {

        int playerType = ((MainActivity) requireActivity()).getCurrentPlayerPosition();
        // the series may be missing from the local streams; progress is only stored when it is known
        if (model != null) {
            // Needs an uppercase S and E around digits, so "Show S02E07 Finale" gives "S02E07"
            // while "s02e07" falls through to the built title.
            Pattern pattern = Pattern.compile("S[0-9]+E[0-9]+");
            EpisodeModel episode = episodeModels.get(currentEpisode);
            Matcher matcher = pattern.matcher(episode.getEpisodeTitle());
            // An "SxxEyy" token in the title is used as it stands.
            if (matcher.find()) {
                model.setProgressTitle(matcher.group(0));
            } else {
                // The fallback is built from the season's own number and the episode's list
                // position plus one, zero padded. For example, season 1 with episode index 4 gives
                // "S01E05".
                String season = String.format("%02d", seasonModels.get(currentSeason).getSeasonNumber());
                String episodeNo = String.format("%02d", (currentEpisode + 1));
                model.setProgressTitle("S" + season + "E" + episodeNo);
            }
            // Saved before the player fragment is created.
            getRepository(requireContext()).updateStreamProgressTitle(model,3);
        }
        if (playerType == 0) {
            playerFragment = PlayerFragment.newInstance(url, gson.toJson(cList), 0, 3, catName);
            // addToBackStack keeps this fragment's instance and its cached lists, so popping the
            // player recreates only the view.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_layout, playerFragment, flag).commit();
        } else {
            vlcPlayerFragment = VLCPlayerFragment.newInstance(url, gson.toJson(cList), 0, 3, catName);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_layout, vlcPlayerFragment, flag).commit();
        }
    }

    /**
     * Builds the four-line summary from string labels and the stored fields, then attaches a fresh
     * season adapter and listener; the closing click restores the remembered season, or the first
     * when none was chosen, which in turn fills the episode list.
     */
    public void setSeriesInfo() {
        seriesInfo.setText(getString(R.string.released) + year + "." + '\n' + getString(R.string.genre) + genre + "." + '\n' + getString(R.string.director) + director + "." + '\n' + getString(R.string.cast) + cast + "." + '\n');
        seriesDescription.setText(plot);
        seasonsAdaptor = new SeasonsAdaptor(seasonModels, getContext());
        seasonsListView.setAdapter(seasonsAdaptor);
        seasonsListView.setOnItemClickListener(seasonClickListener);
        performClickOnSeason((currentSeason == -1) ? 0 : currentSeason);
    }

    @Override
    public void onPause() {
        super.onPause();
        visible=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with this fragment as lifecycle owner, so it only receives back presses while
        // the fragment is started and is dropped when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, resetEpisodeData);
        visible=true;
    }
}
