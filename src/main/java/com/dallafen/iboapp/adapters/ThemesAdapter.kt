/*
 * Lists the themes a user can pick, with a built-in default at index 0 followed by any themes held
 * in the application's IboOldUserInfoModel. Each row shows the theme's name and a preview image
 * loaded by Glide, and only the row at currentPosition is checked. The list is built once when the
 * adapter is constructed, so theme data that arrives later does not appear until a new adapter is
 * made.
 */
package com.dallafen.iboapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallafen.iboapp.IBOApplication
import com.dallafen.iboapp.R
import com.dallafen.iboapp.models.IboOldUserInfoModel

import java.util.ArrayList

class ThemesAdapter(private var context: Context?, var currentPosition: Int) :
    RecyclerView.Adapter<ThemesAdapter.ThemeViewHolder>() {
    private var themesList = ArrayList<IboOldUserInfoModel.Data.Theme>()

    inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var themeName: CheckedTextView = itemView.findViewById(R.id.option_title)
        var themeIcon: ImageView = itemView.findViewById(R.id.option_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val itemView: View = layoutInflater.inflate(R.layout.theme_item, parent, false)
        return ThemeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        holder.themeName.text = themesList.get(position).name
        if (context != null) {
            // The first entry is the built-in default theme
            Glide.with(context!!)
                .load(if (position == 0) R.drawable.gradient_one else themesList.get(position).url)
                .into(holder.themeIcon)
            // currentPosition counts the default entry as 0, so the first theme from the model is
            // at index 1.
            holder.themeName.isChecked = position == currentPosition
            holder.themeName.checkMarkDrawable = ContextCompat.getDrawable(
                context!!,
                if (holder.themeName.isChecked) R.drawable.outline_check_white_20 else R.color.transparent
            )
        }
    }

    override fun getItemCount(): Int {
        return themesList?.size ?: 0
    }

    init {
        // The URL of this entry is never loaded, because bind shows the gradient drawable for
        // position 0.
        themesList.add(IboOldUserInfoModel.Data.Theme("Default theme", "http://"))
        val data = IBOApplication.getIboOldUserInfoModel().data
        // If either data or its themes list is null, only the default entry is shown.
        if (data != null && data.themes != null) {
            for (theme in data.themes!!) {
                themesList.add(theme)
            }
        }
    }
}
