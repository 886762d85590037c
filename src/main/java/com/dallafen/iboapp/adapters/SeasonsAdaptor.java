/*
 * Supplies season rows to an AdapterView, each built anew with the season title and that season's
 * episode count.
 */
package com.dallafen.iboapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallafen.iboapp.R;
import com.dallafen.iboapp.models.SeasonModel;

import java.util.ArrayList;

public class SeasonsAdaptor extends BaseAdapter {

    ArrayList<SeasonModel> seasonModels;
    Context context;
    LayoutInflater layoutInflater;

    public SeasonsAdaptor(ArrayList<SeasonModel> seasonModels, Context context) {
        this.seasonModels = seasonModels;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before seasons are loaded.
        return seasonModels == null ? 0 : seasonModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = layoutInflater.inflate(R.layout.season_item,null);
        TextView seasonTitle = v.findViewById(R.id.season_title);
        TextView episodeCount = v.findViewById(R.id.episode_count);
        seasonTitle.setText(seasonModels.get(position).getSeasonTitle());
        // Concatenating with an empty string turns the count into text; passing the int to setText
        // directly would make it a string resource id.
        episodeCount.setText(""+seasonModels.get(position).getEpisodeCount());
        return v;
    }
}
