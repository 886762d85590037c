/*
 * Lists settings entries as icon and title pairs, taken from two parallel arrays at the same
 * position. The count follows itemList, so itemResources must have at least as many entries or
 * binding throws ArrayIndexOutOfBoundsException. Rows have no click or focus handling here, so the
 * caller attaches any selection behaviour.
 */
package com.dallafen.iboapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    Context context;
    String[] itemList;
    int[] itemResources;

    public SettingsAdapter(String[] itemList, int[] itemResources, Context context) {
        this.itemList = itemList;
        this.itemResources = itemResources;
        this.context = context;
    }

    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
        return new SettingsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsViewHolder holder, int position) {
        holder.itemTitle.setText(itemList[position]);
        holder.itemIcon.setImageResource(itemResources[position]);
    }

    @Override
    public int getItemCount() {
        // With 6 titles and 5 icons, binding position 5 fails on itemResources[5].
        return itemList.length;
    }

    class SettingsViewHolder extends RecyclerView.ViewHolder{

        ImageView itemIcon;
        TextView itemTitle;
        public SettingsViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.settings_item_icon);
            itemTitle = itemView.findViewById(R.id.settings_item_title);
        }
    }
}
