/*
 * Shows stored streams as a poster image and title, plus a watch-progress bar and an optional
 * progress label for streams that have been partly played. Each bind sets the visibility of both
 * progress views from the resume position, so a reused holder never shows the previous item's
 * progress. The list passed in is kept rather than copied, and a null list reports zero items.
 * Focus on a row marks its title selected.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.room.StreamInfo;

import java.util.ArrayList;

public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoViewHolder> {

    ArrayList<StreamInfo> videoList;
    Context context;
    /**
     * Assigned in onCreateViewHolder from the same context every time, rather than in the
     * constructor.
     */
    LayoutInflater layoutInflater;

    public VideoRecyclerViewAdapter(Context context, ArrayList<StreamInfo> videoList) {
        this.videoList = videoList;
        this.context = context;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.videoTitle.setText(videoList.get(position).getTitle());
        Log.i("VideoRecyclerView", "onBindViewHolder: Video: "+videoList.get(position).getTitle()+" resume position: "+videoList.get(position).getResumePosition()+" duration: "+videoList.get(position).getDuration());
        // Only a positive resume position counts as started; zero or a negative value hides both
        // progress views.
        if(videoList.get(position).getResumePosition() > 0){
            holder.videoProgressIndicator.setVisibility(View.VISIBLE);
            // Watched percentage of the video
            holder.videoProgressIndicator.setProgressCompat((int)((float) videoList.get(position).getResumePosition()/videoList.get(position).getDuration() * 100.0F), false);
            // getProgressTitle is dereferenced here, so a started stream needs a non-null progress
            // title.
            if(!videoList.get(position).getProgressTitle().isEmpty()){
                holder.videoProgressTitle.setText(videoList.get(position).getProgressTitle());
                holder.videoProgressTitle.setVisibility(View.VISIBLE);
            }else{
                holder.videoProgressTitle.setVisibility(View.GONE);
            }
        }else{
            holder.videoProgressIndicator.setVisibility(View.GONE);
            holder.videoProgressTitle.setVisibility(View.GONE);
        }
        // The poster is loaded on every bind, whether or not progress is shown, using the
        // adapter's context.
        Glide.with(context).load(videoList.get(position).getImgUrl()).into(holder.videoImageView);
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{

        TextView videoTitle;
        ImageView videoImageView;
        LinearProgressIndicator videoProgressIndicator;
        TextView videoProgressTitle;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.video_title);
            videoImageView = itemView.findViewById(R.id.video_image_view);
            videoProgressIndicator = itemView.findViewById(R.id.video_progress);
            videoProgressTitle = itemView.findViewById(R.id.progress_title);
            itemView.setOnFocusChangeListener((v, hasFocus) -> videoTitle.setSelected(hasFocus));
        }
    }
}
