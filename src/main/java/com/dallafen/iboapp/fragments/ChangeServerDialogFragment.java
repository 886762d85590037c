/*
 * Shows a full-screen dialog that lists the user's playlist URLs in a four-column grid and
 * switches the current playlist when one is picked. onCreateView builds the displayed list with
 * getPlaylistModels, fills the grid and selects the row of BaseActivity.currentPlaylist. A click
 * stores the previous playlist in the repository, points currentPlaylist at the clicked entry,
 * saves its id to shared preferences, sets the Xtream refresh flag, and posts the entry's URL
 * index under "PlaylistRequest" to the parent fragment manager before dismissing. The exit button
 * posts the same key with -1.
 */
package com.dallafen.iboapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallafen.iboapp.IBOApplication;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.adapters.ChangeServerAdapter;
import com.dallafen.iboapp.models.IboOldUserInfoModel;
import com.dallafen.iboapp.models.PlaylistServerModel;
import com.dallafen.iboapp.network.XtreamServiceKt;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.utility.ItemClickSupport;

import java.util.ArrayList;

public class ChangeServerDialogFragment extends DialogFragment {
    /**
     * Preference key under which saveCurrentPlaylistPosition stores the playlist id; despite its
     * name, the stored value is an id, not a grid position.
     */
    private final String pPosition = "CURRENT_PLAYLIST_POSITION";

    @BindView(R.id.servers_recycler_view)
    VerticalGridView recyclerView;

    @BindView(R.id.exit_button)
    AppCompatButton exitButton;
    @BindView(R.id.device_info)
    TextView deviceInfo;
    /**
     * Displayed list, built in onCreateView; the click listener and getPlaylistPosition index into
     * it, so neither may run before the view is created.
     */
    ArrayList<PlaylistServerModel> playlistServerModels;
    ChangeServerAdapter changeServerAdapter;

    public static ChangeServerDialogFragment newInstance() {
        ChangeServerDialogFragment fragment = new ChangeServerDialogFragment();
        return fragment;
    }

    public ChangeServerDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_IBO_Dialog_FullScreen);
    }

    ItemClickSupport.OnItemClickListener onItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            IboRepositoryKt.getRepository(requireContext()).setPreviousPlaylist(BaseActivity.currentPlaylist);
            // Read before currentPlaylist is reassigned; done afterwards, it would find the new
            // row and the old highlight would never be redrawn.
            int previousPosition = getPlaylistPosition(BaseActivity.currentPlaylist);
            // The position is one of the displayed list, which can drop "Demo Url" entries and
            // short URLs; its entry knows its index in the raw URL list.
            int urlIndex = playlistServerModels.get(position).getUrlIndex();
            BaseActivity.currentPlaylist = IBOApplication.getIboOldUserInfoModel().getData().getUrls().get(urlIndex).get_id();
            saveCurrentPlaylistPosition(BaseActivity.currentPlaylist);
            if (changeServerAdapter != null) {
                // Redraws the old and new rows so the adapter can move its highlight. If the same
                // entry is clicked again, both calls hit one row; if the old id was not listed,
                // row 0 is redrawn.
                changeServerAdapter.notifyItemChanged(previousPosition);
                changeServerAdapter.notifyItemChanged(position);
            }
            XtreamServiceKt.setRefreshXtreamClient(true);

            Bundle bundle = new Bundle();
            // The result carries the clicked entry's index in the URL list. The exit button sends
            // -1 instead, which no index can be, so the parent can tell a choice from a plain exit.
            bundle.putInt("PlaylistRequest", urlIndex);
            getParentFragmentManager().setFragmentResult("PlaylistRequest", bundle);

            dismiss();
        }
    };

    public ArrayList<PlaylistServerModel> getPlaylistModels() {
        ArrayList<PlaylistServerModel> arrayList = new ArrayList<>();
        int position = 1;
        // This is the total URL count, including any demo entry.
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
            // Incremented for skipped entries too, which keeps urlIndex equal to the entry's place
            // in the raw list.
            ++urlIndex;
        }
        return arrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_change_server_dialog, container, false);
        ButterKnife.bind(this, v);
        // With back presses and outside touches ignored, the dialog closes through an item click
        // or the exit button, and each of these posts a result first.
        setCancelable(false);

        String macAndDeviceKey = "MAC - " + IBOApplication.getIboOldUserInfoModel().getData().getMac_address().toUpperCase() + "\nDevice Key - " + IBOApplication.getIboOldUserInfoModel().getData().getDevice_key();
        deviceInfo.setText(macAndDeviceKey);

        playlistServerModels = getPlaylistModels();
        changeServerAdapter = new ChangeServerAdapter(playlistServerModels, getContext());
        // Four columns per row; grid positions still equal indices of playlistServerModels.
        recyclerView.setNumColumns(4);
        recyclerView.setAdapter(changeServerAdapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(onItemClickListener);

        recyclerView.requestFocus();
        recyclerView.setSelectedPosition(getPlaylistPosition(BaseActivity.currentPlaylist));

        exitButton.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putInt("PlaylistRequest", -1);
            getParentFragmentManager().setFragmentResult("PlaylistRequest", bundle);
            dismiss();
        });
        return v;
    }

    /**
     * Linear search of the displayed list by id. Returns 0 when nothing matches, which cannot be
     * told apart from a match at index 0.
     */
    private int getPlaylistPosition(String playlistId) {
        // Each displayed entry is mapped back through its urlIndex to the raw URL, whose _id is
        // compared with playlistId.
        for (int i = 0; i < playlistServerModels.size(); i++) {
            if (IBOApplication.getIboOldUserInfoModel().getData().getUrls().get(playlistServerModels.get(i).getUrlIndex()).get_id().equals(playlistId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Writes the id to the private "preibo" preferences; apply() updates memory at once and writes
     * to disk in the background. getContext() is non-null only while the fragment is attached.
     */
    public void saveCurrentPlaylistPosition(String playlistId) {
        SharedPreferences sharedPref = getContext().getSharedPreferences("preibo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(pPosition, playlistId);
        editor.apply();
    }
}
