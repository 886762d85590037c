/*
 * Binds eight views of the player layout to VLCPlayerFragment's fields by id and releases them
 * again. Each lookup is required and typed (two frame layouts, five text views and one image
 * view), so a layout lacking any of these ids or holding a different view type fails as soon as
 * binding runs.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class VLCPlayerFragment_ViewBinding implements Unbinder {
  private VLCPlayerFragment target;

  /**
   * Keeps the target so unbind can clear the same fields later.
   */
  public VLCPlayerFragment_ViewBinding(VLCPlayerFragment target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
    target.channelInfoLayout = Utils.findRequiredViewAsType(source, R.id.channel_info_layout, "field 'channelInfoLayout'", FrameLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'channelTitle'", TextView.class);
    target.epgTitle = Utils.findRequiredViewAsType(source, R.id.epg_title, "field 'epgTitle'", TextView.class);
    target.epgSubTitle = Utils.findRequiredViewAsType(source, R.id.epg_subtitle, "field 'epgSubTitle'", TextView.class);
    target.currentDate = Utils.findRequiredViewAsType(source, R.id.current_date, "field 'currentDate'", TextView.class);
    target.channelResolution = Utils.findRequiredViewAsType(source, R.id.channel_resolution, "field 'channelResolution'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channelLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    VLCPlayerFragment target = this.target;
    // Bindings can be cleared once; a repeat call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Afterwards every bound view field of the fragment reads null.
    target.rootLayout = null;
    target.channelInfoLayout = null;
    target.channelTitle = null;
    target.epgTitle = null;
    target.epgSubTitle = null;
    target.currentDate = null;
    target.channelResolution = null;
    target.channelLogo = null;
  }
}
