/*
 * Renders a list of option strings as checkable rows, checking only the row whose index equals
 * currentPosition. The checked row gets a check drawable and every other row gets a transparent
 * one. currentPosition is only read at bind time, so rows that are already on screen keep their
 * old mark until they are rebound.
 */
package com.dallafen.iboapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dallafen.iboapp.R

import java.util.ArrayList

class PlayerOptionsAdapter(
    private var context: Context?,
    var currentPosition: Int,
    private var optionTitleList: ArrayList<String>
) : RecyclerView.Adapter<PlayerOptionsAdapter.OptionViewHolder>() {
    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var optionTitle: CheckedTextView

        init {
            optionTitle = itemView.findViewById(R.id.option_title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val itemView: View = layoutInflater.inflate(R.layout.player_option_item, parent, false)
        return OptionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.optionTitle.text = optionTitleList.get(position)
        // With a null context only the title is set, and a recycled row keeps whatever check state
        // and drawable it had before.
        if (context != null) {
            holder.optionTitle.isChecked = position == currentPosition
            holder.optionTitle.checkMarkDrawable = ContextCompat.getDrawable(
                context!!,
                if (holder.optionTitle.isChecked) R.drawable.outline_check_white_20 else R.color.transparent
            )
        }
    }

    override fun getItemCount(): Int {
        return optionTitleList?.size ?: 0
    }
}
