/*
 * Shows stream categories as rows of title plus check box, with the check reflecting each
 * category's hidden flag at bind time. The adapter keeps the list it was given rather than copying
 * it, so a changed hidden flag appears only after the rows are rebound. Nothing in the holder
 * listens to the check box, so the toggled state does not flow back into the categories from here.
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

import com.dallafen.iboapp.R;
import com.dallafen.iboapp.room.StreamCategory;

import java.util.ArrayList;

public class HideCategoriesAdapter extends RecyclerView.Adapter<HideCategoriesAdapter.HideCategoryViewHolder> {

    ArrayList<StreamCategory> categoryList;
    Context context;

    public HideCategoriesAdapter(ArrayList<StreamCategory> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context = context;
    }

    @NonNull
    @Override
    public HideCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.hide_category_item, parent, false);
        return new HideCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HideCategoryViewHolder holder, int position) {
        holder.categoryTitle.setText(categoryList.get(position).getTitle());
        // Setting the check on every bind, true or false, also clears any state left behind on a
        // reused holder.
        holder.checkBox.setChecked(categoryList.get(position).isHidden());
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class HideCategoryViewHolder extends RecyclerView.ViewHolder{
        TextView categoryTitle;
        AppCompatCheckBox checkBox;

        public HideCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.category_select_checkbox);
            categoryTitle = itemView.findViewById(R.id.category_title);
        }
    }
}
