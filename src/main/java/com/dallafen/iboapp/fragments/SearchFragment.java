/*
 * Lets the user search one stream catalogue by title and open the entry they pick. When the view
 * is built, the search type from the arguments chooses the catalogue, the grid layout and the
 * adapter. Each non-blank text change then filters the full repository list into cmList and shows
 * it through a fresh adapter. A click reads the entry at that position in cmList and replaces the
 * content of fragment_layout with a movie info, series info or player screen, keeping the search
 * on the back stack.
 */
package com.dallafen.iboapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.adapters.ChannelRecyclerViewAdapterK;
import com.dallafen.iboapp.adapters.VideoRecyclerViewAdapter;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamInfo;
import com.dallafen.iboapp.utility.ItemClickSupport;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Keys under which newInstance stores its values in the arguments bundle and onCreate reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_SEARCH_TYPE = "searchType";

    private String mParam1;
    private String mParam2;
    /**
     * Read once in onCreate, it decides both which repository list is searched and what a click on
     * a result opens.
     */
    private int searchType;

    @BindView(R.id.search_input)
    SearchEditText searchInput;

    @BindView(R.id.search_grid_view)
    VerticalGridView searchGridView;

    /**
     * Results currently shown in the grid. It is swapped for a new list on each search, and click
     * positions index into it.
     */
    ArrayList<StreamInfo> cmList;

    ChannelRecyclerViewAdapterK channelAdapter;

    VideoRecyclerViewAdapter videoAdapter;

    MovieInfoFragment movieInfoFragment;

    SeriesInfoFragment seriesInfoFragment;

    PlayerFragment playerFragment;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2, int searchType) {
        // The values go into the arguments bundle rather than into fields, so the fragment manager
        // can restore them when it recreates the fragment.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_SEARCH_TYPE, searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so searchType stays 0 and
        // the live-channel search is used.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            searchType = getArguments().getInt(ARG_SEARCH_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this,view);
        {
            // The list starts empty, so the grid shows nothing until the user types.
            cmList =new ArrayList<>();
            // The listener is attached once here. Later searches replace only the adapter, so it
            // keeps working for new results.
            ItemClickSupport.addTo(searchGridView).setOnItemClickListener(onItemClickListener);
            // 2 = movies, 3 = series, anything else = live channels
            switch (searchType){
                case 2:
                    loadMovies();
                    break;
                case 3:
                    loadSeries();
                    break;
                default:
                    loadChannels();
                    break;
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves to the grid only when results exist. With none, focus stays where the load
        // method put it, on the input.
        if (cmList !=null && cmList.size()>0)
            searchGridView.requestFocus();
    }

    private void loadChannels(){
        channelAdapter = new ChannelRecyclerViewAdapterK(getContext(),cmList,true);
        // Channels use two columns, while movies and series use six.
        searchGridView.setNumColumns(2);
        searchGridView.setAdapter(channelAdapter);
        searchInput.setHint(R.string.search_by_title);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only input is ignored, so clearing the box leaves the last
                // results on screen.
                if (editable.toString().trim().length()>0){
                    // Each change filters the complete live list again instead of narrowing the
                    // previous results, so deleting characters widens the match. For example,
                    // typing "ne" and then "new" runs two full scans.
                    cmList = getStreams(IboRepositoryKt.getRepository(requireContext()).getLiveTVStreams(), editable.toString().trim());
                    // A new adapter is built for the new list rather than updating the old one, so
                    // the grid and cmList stay on the same data.
                    channelAdapter = new ChannelRecyclerViewAdapterK(getContext(), cmList, true);
                    searchGridView.setAdapter(channelAdapter);
                }
            }
        });
        searchInput.requestFocus();
    }

    private void loadMovies(){
        videoAdapter = new VideoRecyclerViewAdapter(getContext(),cmList);
        searchGridView.setNumColumns(6);
        searchGridView.setAdapter(videoAdapter);
        searchInput.setHint(R.string.search_by_title);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length()>0){
                    // Same flow as the channel search, over the movie list.
                    cmList = getStreams(IboRepositoryKt.getRepository(requireContext()).getMovieStreams(), editable.toString().trim());
                    videoAdapter = new VideoRecyclerViewAdapter(getContext(),cmList);
                    searchGridView.setAdapter(videoAdapter);
                }
            }
        });
        searchInput.requestFocus();
    }

    private void loadSeries(){
        videoAdapter = new VideoRecyclerViewAdapter(getContext(),cmList);
        searchGridView.setNumColumns(6);
        searchGridView.setAdapter(videoAdapter);
        searchInput.setHint(R.string.search_by_title);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length()>0){
                    // Same flow again, over the series list.
                    cmList = getStreams(IboRepositoryKt.getRepository(requireContext()).getSeriesStreams(), editable.toString().trim());
                    videoAdapter = new VideoRecyclerViewAdapter(getContext(),cmList);
                    searchGridView.setAdapter(videoAdapter);
                }
            }
        });
        searchInput.requestFocus();
    }

    ItemClickSupport.OnItemClickListener onItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // The position is checked against the current list, since a search may have replaced
            // it with a shorter one.
            if (cmList != null){
                if (cmList.size()>position){
                    StreamInfo channelInfo = cmList.get(position);
                    Gson gson = new Gson();
                    // The whole result list goes to the player as JSON together with the clicked
                    // position, so the player receives the search results, not the full catalogue.
                    String channelString = gson.toJson(cmList);

                    switch (searchType){
                        case 2:
                            // Movies open an info screen built from the entry's details rather
                            // than playing directly.
                            openMovieInfo(channelInfo.getTitle(),channelInfo.getUrl(),channelInfo.getImgUrl(),channelInfo.getStreamId(),channelInfo.getCatId());
                            break;
                        case 3:
                            // The series screen takes its id as a string, so the numeric stream id
                            // is turned into text. Other playlists play the series entry, as the
                            // browse screen does.
                            if (BaseActivity.session.getIsXtreamPlaylist()) {
                                openSeriesInfo(channelInfo.getStreamId()+"",channelInfo.getImgUrl(),channelInfo.getTitle(),channelInfo.getCatId());
                            } else {
                                playChannel(channelInfo.getUrl(),channelString,position);
                            }
                            break;
                        default:
                            // Live channels and any other type start playing at once.
                            playChannel(channelInfo.getUrl(),channelString,position);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Returns, in input order, the entries whose title contains keyword regardless of case and
     * that are not hidden. Both sides are lowercased, so the keyword "news" matches the title
     * "World NEWS HD". An empty input list gives an empty result.
     */
    private ArrayList<StreamInfo> getStreams(ArrayList<StreamInfo> streamInfos,String keyword){
        ArrayList<StreamInfo> foundStreams = new ArrayList<>();
        for (StreamInfo streamInfo :streamInfos){
            if (streamInfo.getTitle().toLowerCase().contains(keyword.toLowerCase())){
                if (!streamInfo.isHidden()){
                    foundStreams.add(streamInfo);
                }
            }
        }
        return foundStreams;
    }

    private void playChannel(String url , String channelList , int currentPosition){
        playerFragment = PlayerFragment.newInstance(url,channelList,currentPosition,searchType,"NA");
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Replacing the content of fragment_layout and adding the step to the back stack lets Back
        // return to this search.
        transaction.replace(R.id.fragment_layout,playerFragment,"LIVE_TV");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openMovieInfo( String title, String url, String imageUrl, int streamId,int catId) {
        movieInfoFragment = MovieInfoFragment.newInstance(title,url,imageUrl,streamId,catId);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The back-stack call can come before replace because a transaction applies its steps
        // together at commit.
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragment_layout,movieInfoFragment);
        transaction.commit();
    }

    private void openSeriesInfo( String series_id, String imageUrl, String title, int catId) {
        // The id arrives as text, and the click handler builds it from the numeric stream id.
        seriesInfoFragment = SeriesInfoFragment.newInstance(series_id,imageUrl,title,catId);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragment_layout,seriesInfoFragment);
        transaction.commit();
    }

}
