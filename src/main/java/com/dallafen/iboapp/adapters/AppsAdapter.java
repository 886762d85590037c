/*
 * Shows app entries in a RecyclerView, each row with the app's name and an icon loaded by Glide,
 * and starts that app when a row is clicked. Items come either through the list constructor or one
 * at a time through addAppItem, which refreshes the whole list. The holder links keyboard or
 * remote focus to the icon's enabled state and the title's selected state, so the focused row can
 * be drawn differently from the rest.
 */
package com.dallafen.iboapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.models.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder>{

    Context context;
    /**
     * Starts empty so the context-only constructor can be followed by addAppItem calls; the other
     * constructor replaces it with the caller's own list, which addAppItem then appends to
     * directly.
     */
    List<AppModel> appsList = new ArrayList<>();

    public AppsAdapter(Context context) {
        this.context = context;
    }

    public AppsAdapter(List<AppModel> appsList, Context context) {
        this.appsList = appsList;
        this.context = context;
    }

    public void addAppItem(AppModel appModel)
    {
        appsList.add(appModel);
        // This redraws every row rather than only the one just added at the end.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        holder.itemTitle.setText(appsList.get(position).getAppName());
        Glide.with(holder.itemIcon.getContext())
                .load(appsList.get(position).getAppIcon())
                .into(holder.itemIcon);
        Log.i("app package name", "onBindViewHolder: "+appsList.get(position).getPackageName());
        // The launch intent is looked up at click time, not at bind time, through the package
        // manager for the stored package name; the leanback lookup runs twice, once as the test
        // and once as the argument.
        holder.itemView.setOnClickListener(view -> {
            // Prefer the TV (leanback) launcher entry, fall back to the regular one
            context.startActivity(context.getPackageManager().getLeanbackLaunchIntentForPackage(appsList.get(position).getPackageName())!=null ? context.getPackageManager().getLeanbackLaunchIntentForPackage(appsList.get(position).getPackageName()) : context.getPackageManager().getLaunchIntentForPackage(appsList.get(position).getPackageName()));
        });
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder{

        ImageView itemIcon;
        TextView itemTitle;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.app_item_icon);
            itemTitle = itemView.findViewById(R.id.app_item_title);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Toggling enabled and selected changes the views' drawable states, so
                    // state-based drawables or colors in the row layout can mark the focused row.
                    itemIcon.setEnabled(hasFocus);
                    itemTitle.setSelected(hasFocus);
                }
            });
        }
    }
}
