/*
 * Shows the user's playlist URLs in a four-column grid inside a regular fragment and restarts from
 * the splash screen when one is picked. onCreateView builds the displayed list with
 * getPlaylistModels, fills the grid and selects the current playlist's row. A click stores the
 * previous playlist in the repository, points BaseActivity.currentPlaylist at the clicked entry
 * and saves its id to shared preferences. It then empties the repository's cached categories and
 * streams, sets the Xtream refresh flag, starts SplashActivityK and finishes the hosting activity.
 */
package com.dallafen.iboapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallafen.iboapp.IBOApplication;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.activities.SplashActivityK;
import com.dallafen.iboapp.adapters.ChangeServerAdapter;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.models.PlaylistServerModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.utility.ItemClickSupport;

import java.util.ArrayList;

public class ChangeServerFragment extends Fragment {
    /**
     * Same preferences file and key as the dialog uses, so both screens write the chosen playlist
     * id to one slot.
     */
    private final String pPosition = "CURRENT_PLAYLIST_POSITION";
    @BindView(R.id.servers_recycler_view)
    VerticalGridView recyclerView;
    @BindView(R.id.device_info)
    TextView deviceInfo;
    ArrayList<PlaylistServerModel> playlistServerModels;
    ChangeServerAdapter changeServerAdapter;

    public static ChangeServerFragment newInstance() {
        ChangeServerFragment fragment = new ChangeServerFragment();
        return fragment;
    }

    public ChangeServerFragment() {
        // Required empty public constructor
    }

    ItemClickSupport.OnItemClickListener onItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            IboRepositoryKt.getRepository(requireContext()).setPreviousPlaylist(BaseActivity.currentPlaylist);
            // Taken before currentPlaylist changes, so it still points at the old row.
            int previousPosition = getPlaylistPosition(BaseActivity.currentPlaylist);
            // As in the dialog, position refers to the displayed list.
            BaseActivity.currentPlaylist = IBOApplication.getIboOldUserInfoModel().getData().getUrls().get(playlistServerModels.get(position).getUrlIndex()).get_id();
            saveCurrentPlaylistPosition(BaseActivity.currentPlaylist);
            if (changeServerAdapter != null) {
                changeServerAdapter.notifyItemChanged(previousPosition);
                changeServerAdapter.notifyItemChanged(position);
            }

            // Every cached category and stream list is emptied, for live TV, movies and series
            // alike, since the current playlist has just changed.
            IboRepositoryKt.getRepository(requireContext()).setLiveTVCategories(new ArrayList<>());
            IboRepositoryKt.getRepository(requireContext()).setMovieCategories(new ArrayList<>());
            IboRepositoryKt.getRepository(requireContext()).setSeriesCategories(new ArrayList<>());

            IboRepositoryKt.getRepository(requireContext()).setLiveTVStreams(new ArrayList<>());
            IboRepositoryKt.getRepository(requireContext()).setMovieStreams(new ArrayList<>());
            IboRepositoryKt.getRepository(requireContext()).setSeriesStreams(new ArrayList<>());
            XtreamServiceKt.setRefreshXtreamClient(true);

            // getActivity() must be non-null here; the hosting activity is finished only after the
            // splash activity is started.
            Intent intent = new Intent(getContext(), SplashActivityK.class);
            startActivity(intent);
            getActivity().finish();
        }
    };

    public ArrayList<PlaylistServerModel> getPlaylistModels() {
        ArrayList<PlaylistServerModel> arrayList = new ArrayList<>();
        int position = 1;
        int urlCount = IBOApplication.getIboOldUserInfoModel().getData().getUrls().size();
        int urlIndex = 0;
        for (IboOldUserInfoModel.Data.Urls url : IBOApplication.getIboOldUserInfoModel().getData().getUrls()) {
            if (url.getUrl() != null && url.getUrl().length() > 2) {
                if (urlCount > 1) {
                    if (!url.getPlaylist_name().equals("Demo Url")) {
                        arrayList.add(new PlaylistServerModel(url.getUrl(), url.getPlaylist_name(), position, urlIndex));
                        ++position;
                    }
                } else {
                    arrayList.add(new PlaylistServerModel(url.getUrl(), url.getPlaylist_name(), position, urlIndex));
                    ++position;
                }
            }
            // Counts every raw entry, kept or not.
            ++urlIndex;
        }
        return arrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_change_server, container, false);
        ButterKnife.bind(this, v);

        String macAndDeviceKey = "MAC - " + IBOApplication.getIboOldUserInfoModel().getData().getMac_address().toUpperCase() + "\nDevice Key - " + IBOApplication.getIboOldUserInfoModel().getData().getDevice_key();
        deviceInfo.setText(macAndDeviceKey);

        playlistServerModels = getPlaylistModels();
        changeServerAdapter = new ChangeServerAdapter(playlistServerModels, getContext());
        // Grid positions equal indices of playlistServerModels, which the click listener relies
        // on.
        recyclerView.setNumColumns(4);
        recyclerView.setAdapter(changeServerAdapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(onItemClickListener);
        recyclerView.requestFocus();
        recyclerView.setSelectedPosition(getPlaylistPosition(BaseActivity.currentPlaylist));
        return v;
    }

    private int getPlaylistPosition(String playlistId) {
        // Linear search by id through each entry's urlIndex. Returns 0 when no entry matches, the
        // same value as a match on the first row.
        for (int i = 0; i < playlistServerModels.size(); i++) {
            if (IBOApplication.getIboOldUserInfoModel().getData().getUrls().get(playlistServerModels.get(i).getUrlIndex()).get_id().equals(playlistId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the id under pPosition in the private "preibo" preferences; apply() writes
     * asynchronously, and getContext() must be non-null.
     */
    public void saveCurrentPlaylistPosition(String playlistId) {
        SharedPreferences sharedPref = getContext().getSharedPreferences("preibo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(pPosition, playlistId);
        editor.apply();
    }
}
