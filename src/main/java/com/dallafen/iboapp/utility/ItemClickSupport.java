/*
 * Lets a caller register item-level click, long-click and focus callbacks on a RecyclerView once,
 * rather than in each adapter. addTo finds or creates the single instance stored in the view's
 * tag. Each setter saves its listener and at once wires the shared View listeners onto the rows
 * already shown, and attachListener wires rows that attach later. Every event is turned into the
 * row's adapter position and dropped when there is no position or no listener.
 */
package com.dallafen.iboapp.utility;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallafen.iboapp.R;

/**
 * Click, long click and focus listeners for the rows of a RecyclerView, reported with the row's
 * adapter position. One instance per view, kept in the view's tag under R.id.item_click_support.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemFocusChangeListener onItemFocusChangeListener;

    /**
     * One listener object serves all rows. The row is found from the view when the event fires, so
     * recycled rows need no rebinding.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = positionOf(v);
            // getAdapterPosition gives NO_POSITION for a row that has been removed or is waiting
            // for a layout pass, and such clicks are dropped.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = positionOf(v);
            if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                return onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
            }
            // Returning false leaves the long click unconsumed, so the view's normal handling goes
            // on.
            return false;
        }
    };

    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int position = positionOf(v);
            if (onItemFocusChangeListener != null && position != RecyclerView.NO_POSITION) {
                onItemFocusChangeListener.onItemFocusChanged(recyclerView, position, v, hasFocus);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    attachListeners(view);
                }

                // Nothing is undone on detach. The row keeps its listeners, and they check the
                // current listener fields whenever they fire.
                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        // Repeated addTo calls on the same RecyclerView return the first instance, so setting a
        // listener again replaces the earlier one of that kind.
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Passing null does not take the shared listener off rows that already have it. Those rows
     * then ignore clicks, because onClickListener checks for null.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        attachToShownRows();
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        attachToShownRows();
        return this;
    }

    public ItemClickSupport setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        onItemFocusChangeListener = listener;
        attachToShownRows();
        return this;
    }

    // Rows laid out before a listener was set never pass through the attach callback again.
    private void attachToShownRows() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            attachListeners(recyclerView.getChildAt(i));
        }
    }

    /**
     * A row's own focus listener (set by several adapters) is replaced only when a focus listener
     * has been set here.
     */
    private void attachListeners(View view) {
        // A listener kind that is still null is never installed, so the row's own handler of that
        // kind stays in place.
        if (onItemClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        if (onItemLongClickListener != null) {
            view.setOnLongClickListener(onLongClickListener);
        }
        if (onItemFocusChangeListener != null) {
            view.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    private int positionOf(View v) {
        // Each view these listeners are set on came from getChildAt or from the attach callback,
        // so it is a direct child, as getChildViewHolder requires.
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
        return holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChanged(RecyclerView recyclerView, int position, View v, boolean hasFocus);
    }
}
