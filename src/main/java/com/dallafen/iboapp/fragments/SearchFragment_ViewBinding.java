/*
 * Connects a SearchFragment's input box and result grid to the views with those ids under a source
 * view, failing through Butter Knife's required lookup if either is missing. unbind nulls both
 * fields again and can run only once, because it clears the stored target first.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;

import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.searchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'searchInput'", SearchEditText.class);
    target.searchGridView = Utils.findRequiredViewAsType(source, R.id.search_grid_view, "field 'searchGridView'", VerticalGridView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchInput = null;
    target.searchGridView = null;
  }
}
