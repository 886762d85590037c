/*
 * Binds HideCategoriesFragment's module and category grids by id in the inflated layout, failing
 * when either view is missing or not a VerticalGridView; unbind nulls both fields.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class HideCategoriesFragment_ViewBinding implements Unbinder {
  private HideCategoriesFragment target;

  public HideCategoriesFragment_ViewBinding(HideCategoriesFragment target, View source) {
    this.target = target;

    target.moduleListView = Utils.findRequiredViewAsType(source, R.id.module_list, "field 'moduleListView'", VerticalGridView.class);
    target.categoryListView = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'categoryListView'", VerticalGridView.class);
  }

  @Override
  public void unbind() {
    HideCategoriesFragment target = this.target;
    // Bindings clear only once; a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moduleListView = null;
    target.categoryListView = null;
  }
}
