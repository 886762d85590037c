/*
 * Binds nine views from the player fragment's layout onto its fields in the constructor, and
 * clears them again in unbind. The constructor needs the fragment's inflated view as source.
 * Unbind works only once for each binding, because the first call drops the held target.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;
import com.dallafen.iboapp.utility.CustomPlayerView;

public class IJKPlayerFragment_ViewBinding implements Unbinder {
  private IJKPlayerFragment target;

  /**
   * Each lookup throws an exception naming the field if the id is missing from source or the view
   * has another type. A layout change that removes one of these ids therefore breaks construction
   * instead of leaving a null field.
   */
  public IJKPlayerFragment_ViewBinding(IJKPlayerFragment target, View source) {
    this.target = target;

    target.playerView = Utils.findRequiredViewAsType(source, R.id.full_screen_player_view, "field 'playerView'", CustomPlayerView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
    target.channelInfoLayout = Utils.findRequiredViewAsType(source, R.id.channel_info_layout, "field 'channelInfoLayout'", FrameLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'channelTitle'", TextView.class);
    target.epgTitle = Utils.findRequiredViewAsType(source, R.id.epg_title, "field 'epgTitle'", TextView.class);
    target.epgSubTitle = Utils.findRequiredViewAsType(source, R.id.epg_sub_title, "field 'epgSubTitle'", TextView.class);
    target.currentDate = Utils.findRequiredViewAsType(source, R.id.current_date, "field 'currentDate'", TextView.class);
    target.channelResolution = Utils.findRequiredViewAsType(source, R.id.channel_resolution, "field 'channelResolution'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channelLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are nulled, so a
    // second call finds null and throws.
    IJKPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment live on without keeping its old views.
    target.playerView = null;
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
