/*
 * Connects a PlayerFragment's nine view fields to the matching views inside a given source view,
 * and later clears them. The constructor resolves each field through Butter Knife's required
 * lookup, which names the field in its error when an id is missing or the view has another type.
 * unbind then nulls every field and forgets the target, so it can run only once per binding.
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

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    // Each lookup searches only below source, so the layout passed in must contain every one of
    // these ids.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.full_screen_player_view, "field 'playerView'", CustomPlayerView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
    target.channelInfoLayout = Utils.findRequiredViewAsType(source, R.id.channel_info_layout, "field 'channelInfoLayout'", FrameLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'channelTitle'", TextView.class);
    target.epgTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'epgTitle'", TextView.class);
    target.epgSubTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'epgSubTitle'", TextView.class);
    target.currentDate = Utils.findRequiredViewAsType(source, R.id.current_date, "field 'currentDate'", TextView.class);
    target.channelResolution = Utils.findRequiredViewAsType(source, R.id.channel_resolution, "field 'channelResolution'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channelLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    // The target is cleared before the fields, so a second call finds null here and throws instead
    // of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
