/*
 * Turns a list of StreamInfo records into RecyclerView rows, inflating either a search row or a
 * normal row depending on isSearchView, and shows each record's title, a favorite marker and a
 * logo loaded by Glide. moveChannel swaps two entries in the shared list, exchanges their stored
 * listPosition values, writes both records back through the repository and then tells RecyclerView
 * to redraw. Both the list and the context are public mutable fields read on every bind, so they
 * must stay non-null while rows are on screen.
 */
package com.dallafen.iboapp.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallafen.iboapp.R
import com.dallafen.iboapp.room.getRepository
import com.dallafen.iboapp.room.StreamInfo

import java.util.ArrayList

class ChannelRecyclerViewAdapterK(
    var context: Context?, var channelModels: ArrayList<StreamInfo>?,
    private val isSearchView: Boolean
) : RecyclerView.Adapter<ChannelRecyclerViewAdapterK.ChannelViewHolder>() {
    private var layoutInflater: LayoutInflater? = null

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var channelTitle: TextView = itemView.findViewById(R.id.channel_item_title)
        var channelLogo: ImageView = itemView.findViewById(R.id.channel_logo)
        var favoriteIcon: ImageView = itemView.findViewById(R.id.favorite_icon)

        init {
            // Pressing right on a D-pad from any row sends focus to the player view.
            itemView.nextFocusRightId = R.id.player_view
            // Marquee the title while the row has focus
            itemView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                channelTitle.isSelected = hasFocus
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        layoutInflater = LayoutInflater.from(context)
        val view: View = if (isSearchView) {
            layoutInflater!!.inflate(R.layout.search_channel_item, parent, false)
        } else {
            layoutInflater!!.inflate(R.layout.channel_item, parent, false)
        }
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.channelTitle.text = channelModels!![position].title
        holder.favoriteIcon.visibility = if (channelModels!![position].isFavorite) View.VISIBLE else View.GONE
        Glide.with(context!!).load(channelModels!![position].imgUrl).into(holder.channelLogo)
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so no bind runs and the !! calls in onBindViewHolder are
        // not reached.
        return if (channelModels == null) 0 else channelModels!!.size
    }

    fun moveChannel(from: Int, to: Int) {
        // Both indexes must lie in 0..size-1; with 5 items a call of moveChannel(4, 5) does
        // nothing at all, not even a notify.
        if (from >= 0 && from <= channelModels!!.size - 1 && to >= 0 && to <= channelModels!!.size - 1) {
            Log.i("TAG", "moveChannel: from $from to $to")
            if (from != to) {
                // Swap the items and their stored list positions, then persist both
                val temp = channelModels!![to]
                channelModels!![to] = channelModels!![from]
                channelModels!![from] = temp
                // After the swap the record at `to` is the one that came from `from`, so swapping
                // listPosition makes each slot keep its own stored position: with A(pos 0), B(pos
                // 1) and a move from 0 to 1, the list becomes B, A with B at pos 0 and A at pos 1.
                val listPos = channelModels!![to].listPosition
                channelModels!![to].listPosition = channelModels!![from].listPosition
                channelModels!![from].listPosition = listPos
                getRepository(context!!).updateStream(
                    channelModels!![to]
                )
                getRepository(context!!).updateStream(
                    channelModels!![from]
                )
            }
            // The move is reported even when from equals to, and both rows are then rebound so
            // they show their new content.
            notifyItemMoved(from, to)
            notifyItemChanged(from)
            notifyItemChanged(to)
        }
    }
}
