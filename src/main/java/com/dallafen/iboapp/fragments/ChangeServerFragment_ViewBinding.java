/*
 * Binds ChangeServerFragment's grid and device-info text by id in the inflated layout, failing
 * when either view is missing or of another type; unbind nulls both fields.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class ChangeServerFragment_ViewBinding implements Unbinder {
  private ChangeServerFragment target;

  public ChangeServerFragment_ViewBinding(ChangeServerFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.servers_recycler_view, "field 'recyclerView'", VerticalGridView.class);
    target.deviceInfo = Utils.findRequiredViewAsType(source, R.id.device_info, "field 'deviceInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeServerFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.deviceInfo = null;
  }
}
