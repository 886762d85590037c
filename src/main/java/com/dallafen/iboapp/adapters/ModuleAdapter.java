/*
 * Shows modules as tiles, each an image and a title taken from two parallel arrays at the same
 * position. The item count comes from the image array, so the title array must be at least as
 * long, or binding the higher positions throws ArrayIndexOutOfBoundsException. Focus on a tile
 * marks its title selected.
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

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleView>{

    Context context;
    int[] dResources;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    LayoutInflater layoutInflater;
    String[] titles;

    public ModuleAdapter(Context context, int[] dResources, String[] titles) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.dResources = dResources;
        this.titles = titles;
    }

    @NonNull
    @Override
    public ModuleView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.module_item, parent, false);
        return new ModuleView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleView holder, int position) {
        holder.imageView.setImageResource(dResources[position]);
        holder.textView.setText(titles[position]);
    }

    @Override
    public int getItemCount() {
        // The count follows the image array: with 5 images and 4 titles, binding position 4 fails
        // on titles[4].
        return dResources.length;
    }

    class ModuleView extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView textView;

        public ModuleView(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.module_image);
            textView = itemView.findViewById(R.id.module_title);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    textView.setSelected(hasFocus);
                }
            });
        }
    }
}
