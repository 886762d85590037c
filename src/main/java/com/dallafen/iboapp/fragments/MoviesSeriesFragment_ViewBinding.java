/*
 * Binds the six view fields of MoviesSeriesFragment from the inflated layout and clears them
 * again. The constructor looks up each id and throws if a view is missing or has another type;
 * unbind nulls every field and works only once.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;
import com.dallafen.iboapp.utility.CustomVerticalGridView;

public class MoviesSeriesFragment_ViewBinding implements Unbinder {
  private MoviesSeriesFragment target;

  public MoviesSeriesFragment_ViewBinding(MoviesSeriesFragment target, View source) {
    this.target = target;

    // Each lookup names its field in the error message, so a layout without that view fails at
    // bind time.
    target.customLogo = Utils.findRequiredViewAsType(source, R.id.custom_logo, "field 'customLogo'", ImageView.class);
    target.categoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_recycler_view, "field 'categoryRecyclerView'", CustomVerticalGridView.class);
    target.videoRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_recycler_view, "field 'videoRecyclerView'", VerticalGridView.class);
    target.moduleTitle = Utils.findRequiredViewAsType(source, R.id.module_title, "field 'moduleTitle'", TextView.class);
    target.searchButton = Utils.findRequiredViewAsType(source, com.google.android.material.R.id.search_button, "field 'searchButton'", ImageButton.class);
    target.sortButton = Utils.findRequiredViewAsType(source, R.id.sort_button, "field 'sortButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MoviesSeriesFragment target = this.target;
    // target is set to null below, so a second unbind call fails here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customLogo = null;
    target.categoryRecyclerView = null;
    target.videoRecyclerView = null;
    target.moduleTitle = null;
    target.searchButton = null;
    target.sortButton = null;
  }
}
