/*
 * Lists playlist servers by title and URL, with a check box marking the one currently in use. The
 * check state is not stored in the list: each bind takes the model's url index, finds that entry
 * in the user info held by IBOApplication, and compares its id with BaseActivity.currentPlaylist.
 * That user info must already be loaded, and every url index must fall inside its url list, before
 * any row is bound.
 */
package com.dallafen.iboapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.IBOApplication;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.BaseActivity;
import com.dallafen.iboapp.models.PlaylistServerModel;

import java.util.ArrayList;

public class ChangeServerAdapter extends RecyclerView.Adapter<ChangeServerAdapter.ChangeServerViewHolder> {

    ArrayList<PlaylistServerModel> serverModelArrayList;
    Context context;

    public ChangeServerAdapter(ArrayList<PlaylistServerModel> serverModelArrayList, Context context) {
        this.serverModelArrayList = serverModelArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ChangeServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.change_server_item,parent,false);
        return new ChangeServerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeServerViewHolder holder, int position) {
        holder.serverTitle.setText(serverModelArrayList.get(position).getServerTitle());
        holder.serverUrl.setText(serverModelArrayList.get(position).getServerUrl());
        // The check compares against the id of the entry's own place in the user info's url list.
        holder.checkBox.setChecked(BaseActivity.currentPlaylist.equals(IBOApplication.getIboOldUserInfoModel().getData().getUrls().get(serverModelArrayList.get(position).getUrlIndex()).get_id()));
    }

    @Override
    public int getItemCount() {
        return serverModelArrayList.size();
    }

    /**
     * The holder only caches the three views; nothing here reacts when the check box is toggled,
     * so any selection handling has to be attached by the caller.
     */
    class ChangeServerViewHolder extends RecyclerView.ViewHolder {

        AppCompatCheckBox checkBox;
        TextView serverTitle, serverUrl;

        public ChangeServerViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.server_select_checkbox);
            serverTitle = itemView.findViewById(R.id.server_title);
            serverUrl = itemView.findViewById(R.id.server_url);
        }
    }
}
