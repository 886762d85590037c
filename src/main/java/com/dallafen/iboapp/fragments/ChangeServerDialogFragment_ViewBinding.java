/*
 * Binds ChangeServerDialogFragment's three views: the constructor looks up the grid, the exit
 * button and the device-info text by id in the inflated layout and stores them in the fragment's
 * fields. findRequiredViewAsType fails when a view is missing or of another type.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class ChangeServerDialogFragment_ViewBinding implements Unbinder {
  private ChangeServerDialogFragment target;

  public ChangeServerDialogFragment_ViewBinding(ChangeServerDialogFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.servers_recycler_view, "field 'recyclerView'", VerticalGridView.class);
    target.exitButton = Utils.findRequiredViewAsType(source, R.id.exit_button, "field 'exitButton'", AppCompatButton.class);
    target.deviceInfo = Utils.findRequiredViewAsType(source, R.id.device_info, "field 'deviceInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeServerDialogFragment target = this.target;
    // unbind may run once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.exitButton = null;
    target.deviceInfo = null;
  }
}
