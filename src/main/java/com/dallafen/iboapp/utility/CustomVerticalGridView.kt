/*
 * Leanback vertical grid that, while sortMode is set, turns directional key presses into
 * reordering of the focused item instead of moving focus. focusSearch hands off to
 * swapItemsIfNeeded, which checks bounds with canMoveInDirection and then asks the adapter chosen
 * by isCategory to move the item one slot.
 */
package com.dallafen.iboapp.utility

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.dallafen.iboapp.adapters.CategoryRecyclerViewAdapterK
import com.dallafen.iboapp.adapters.ChannelRecyclerViewAdapterK

class CustomVerticalGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : VerticalGridView(context, attrs, defStyle) {
    var isCategory = false
    /**
     * When false, focus search behaves as in the base grid.
     */
    var sortMode = false

    override fun focusSearch(focused: View, direction: Int): View? {
        return if (focused.isFocused && sortMode) {
            swapItemsIfNeeded(focused, direction)
        } else {
            super.focusSearch(focused, direction)
        }
    }

    // In sort mode, directional keys move the focused item instead of moving focus.
    private fun swapItemsIfNeeded(focused: View, direction: Int): View {
        val position = getChildAdapterPosition(focused)
        // Presses that arrive while a move animation is still running are ignored, so moves never
        // overlap.
        if (!itemAnimator!!.isRunning) {
            itemAnimator!!.moveDuration = 250
            if (canMoveInDirection(position, direction)) {
                when (direction) {
                    View.FOCUS_LEFT -> moveChannel(position, position - 1)
                    View.FOCUS_UP -> moveChannel(position, position - 1)
                    View.FOCUS_RIGHT -> moveChannel(position, position + 1)
                    View.FOCUS_DOWN -> moveChannel(position, position + 1)
                }
            }
        }
        // Returning the focused view keeps focus where it is instead of moving it to a neighbour.
        return focused
    }

    private fun canMoveInDirection(position: Int, direction: Int): Boolean {
        return when (direction) {
            // With one column, position % 1 is always 0, so the left and right checks never pass
            // and only up and down reorder items.
            View.FOCUS_LEFT -> position % NUM_COLUMN > 0
            View.FOCUS_UP -> position - NUM_COLUMN >= 0
            View.FOCUS_RIGHT -> position % NUM_COLUMN < 0 && position < adapter!!.itemCount - 1
            // Example: with 5 items, position 3 can move down (4 <= 4) but position 4 cannot.
            View.FOCUS_DOWN -> position + NUM_COLUMN <= adapter!!.itemCount - 1
            else -> false
        }
    }

    private fun moveChannel(fromPosition: Int, toPosition: Int) {
        if (isCategory) {
            (adapter as CategoryRecyclerViewAdapterK).moveCategory(fromPosition, toPosition)
        } else {
            (adapter as ChannelRecyclerViewAdapterK).moveChannel(fromPosition, toPosition)
        }
    }

    companion object {
        private const val NUM_COLUMN = 1
    }
}
