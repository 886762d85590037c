package com.dallafen.iboapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dallafen.iboapp.R

import java.util.ArrayList

/**
 * Shows a fixed set of five sort choices, each with a title and an icon, and checks only the row
 * at currentPosition, in the same way as the other option adapters. Both lists are filled once in
 * init, and the row count comes from the title list alone.
 */
class SortOptionsAdapter(
    private var context: Context?,
    var currentPosition: Int
) : RecyclerView.Adapter<SortOptionsAdapter.OptionViewHolder>() {
    /**
     * Parallel to optionIconList: index i in both lists describes the same row.
     */
    private var optionTitleList = ArrayList<String>()
    private var optionIconList = ArrayList<Int>()

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var optionTitle: CheckedTextView = itemView.findViewById(R.id.option_title)
        var optionIcon: ImageView = itemView.findViewById(R.id.option_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val itemView: View = layoutInflater.inflate(R.layout.option_item, parent, false)
        return OptionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.optionTitle.text = optionTitleList.get(position)
        if (context != null) {
            // The icon is looked up by the same position, so a title added without a matching icon
            // would make this call go past the end of optionIconList.
            holder.optionIcon.setImageResource(optionIconList.get(position))
            holder.optionTitle.isChecked = position == currentPosition
            holder.optionTitle.checkMarkDrawable = ContextCompat.getDrawable(
                context!!,
                if (holder.optionTitle.isChecked) R.drawable.outline_check_white_20 else R.color.transparent
            )
        }
    }

    override fun getItemCount(): Int {
        // The count comes from the titles only, which is why both lists must stay the same length.
        return optionTitleList?.size ?: 0
    }

    /**
     * The lists declared above are already created when this runs, because property initializers
     * run in declaration order before this init block.
     */
    init {
        optionTitleList.add("Sort by Number")
        optionTitleList.add("Sort by Added")
        optionTitleList.add("Sort by Rating")
        optionTitleList.add("Sort by A-Z")
        optionTitleList.add("Sort by Z-A")
        optionIconList.add(R.drawable.outline_format_list_numbered_white_36)
        optionIconList.add(R.drawable.outline_published_with_changes_white_36)
        optionIconList.add(R.drawable.outline_star_half_white_36)
        optionIconList.add(R.drawable.outline_sort_by_alpha_white_36)
        // A-Z and Z-A share one drawable on purpose; only the title tells them apart.
        optionIconList.add(R.drawable.outline_sort_by_alpha_white_36)
    }
}
