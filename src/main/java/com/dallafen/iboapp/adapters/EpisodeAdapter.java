/*
 * Supplies episode titles to an AdapterView through the BaseAdapter contract. Each getView call
 * builds a new episode row, sets its title, and marks the title selected while that row has focus.
 */
package com.dallafen.iboapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallafen.iboapp.R;
import com.dallafen.iboapp.models.EpisodeModel;

import java.util.ArrayList;

public class EpisodeAdapter extends BaseAdapter {

    ArrayList<EpisodeModel> episodeModels;
    Context context;
    LayoutInflater layoutInflater;

    public EpisodeAdapter(ArrayList<EpisodeModel> episodeModels, Context context) {
        this.episodeModels = episodeModels;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any episodes are
        // available.
        return episodeModels == null ? 0 : episodeModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached only by position: no item object or distinct id is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is built on every call, and the view passed in for reuse is never used.
        View v = layoutInflater.inflate(R.layout.episode_item, null);
        TextView episodeTitle = v.findViewById(R.id.episode_title);
        episodeTitle.setText(episodeModels.get(position).getEpisodeTitle());
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                episodeTitle.setSelected(b);
            }
        });
        return v;
    }
}
