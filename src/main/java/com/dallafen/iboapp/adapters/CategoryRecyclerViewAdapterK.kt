/*
 * Binds StreamCategory items to category rows, showing each one's title, stream count and
 * listPosition, and highlights the row at currentPosition. moveCategory swaps two categories in
 * the backing list and exchanges their listPosition values. It then saves both through the
 * repository and tells the RecyclerView to redraw both rows.
 */
package com.dallafen.iboapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dallafen.iboapp.R
import com.dallafen.iboapp.room.StreamCategory
import com.dallafen.iboapp.room.getRepository

@Suppress("PrivatePropertyName")
class CategoryRecyclerViewAdapterK (private val context: Context?,
                                    private val categoryModelArrayList: ArrayList<StreamCategory>?
) : RecyclerView.Adapter<CategoryRecyclerViewAdapterK.CategoryViewHolder>() {
    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted.
     */
    var currentPosition = -1
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var innerLayout: LinearLayout = itemView.findViewById(R.id.inner_layout)
        var categoryTitle: TextView = itemView.findViewById(R.id.category_title)
        var categoryCount: TextView = itemView.findViewById(R.id.category_count)
        var categoryPosition: TextView = itemView.findViewById(R.id.category_position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.channel_category_item, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: CategoryViewHolder,
        position: Int
    ) {
        // A null list gives getItemCount 0, so binding only happens when the list exists.
        holder.categoryTitle.text = categoryModelArrayList!![position].title
        holder.categoryCount.text = ("" + categoryModelArrayList[position].streamCount)
        holder.categoryPosition.text = categoryModelArrayList[position].listPosition.toString()

        // Rows are recycled, so every bind sets the background: red overlay for the current row,
        // transparent for the rest.
        if (position == currentPosition) {
            holder.innerLayout.setBackgroundColor(ContextCompat.getColor(
                context!!, R.color.ibo_red_overlay)
            )
        } else {
            holder.innerLayout.setBackgroundColor(ContextCompat.getColor(
                context!!, R.color.transparent)
            )
        }
    }

    override fun getItemCount(): Int {
        return categoryModelArrayList?.size ?: 0
    }

    /**
     * Swaps the categories at from and to, persists both, and refreshes both rows; out-of-range
     * requests change nothing.
     */
    fun moveCategory(from: Int, to: Int) {
        // Positions 0 to 2 can neither move nor be targeted. With 10 items, from 3 to 9 is
        // allowed, but from 2 or to 10 returns at once.
        if (from <= 2 || from > categoryModelArrayList!!.size - 1 || to <= 2 || to > categoryModelArrayList.size - 1) return else if (from != to) {
            // The also block writes the old from item into slot to; the value read from slot to
            // beforehand then goes into slot from.
            categoryModelArrayList[from] = categoryModelArrayList[to].also { categoryModelArrayList[to] = categoryModelArrayList[from] }
            // Swapping listPosition back keeps the numbers tied to the slots. If A (3) sits at
            // slot 3 and B (5) at slot 5, after the swap B holds 3 and A holds 5.
            val listPos = categoryModelArrayList[from].listPosition
            categoryModelArrayList[from].listPosition = categoryModelArrayList[to].listPosition
            categoryModelArrayList[to].listPosition = listPos

            context!!.getRepository().updateStreamCategory(categoryModelArrayList[to])
            context.getRepository().updateStreamCategory(categoryModelArrayList[from])

        }
        // This runs even when from equals to, as long as both positions are in range.
        notifyItemMoved(from, to)
        notifyItemChanged(from)
        notifyItemChanged(to)
    }
}
