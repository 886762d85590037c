/*
 * Connects the inflated series layout's views to the fragment's annotated fields and later clears
 * them. The constructor looks up seven views by id, each required and cast to its field's type, so
 * a missing or mismatched view fails at bind time rather than on first use.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class SeriesInfoFragment_ViewBinding implements Unbinder {
  private SeriesInfoFragment target;

  /**
   * Runs from ButterKnife.bind in onCreateView, before any of these fields is read there.
   */
  public SeriesInfoFragment_ViewBinding(SeriesInfoFragment target, View source) {
    this.target = target;

    target.seasonsListView = Utils.findRequiredViewAsType(source, R.id.seasons_list_view, "field 'seasonsListView'", ListView.class);
    target.episodeListView = Utils.findRequiredViewAsType(source, R.id.episodes_list_view, "field 'episodeListView'", ListView.class);
    target.seriesInfo = Utils.findRequiredViewAsType(source, R.id.series_info, "field 'seriesInfo'", TextView.class);
    target.seriesDescription = Utils.findRequiredViewAsType(source, R.id.series_description, "field 'seriesDescription'", TextView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.background_poster, "field 'backgroundImageView'", ImageView.class);
    target.mainPoster = Utils.findRequiredViewAsType(source, R.id.main_poster, "field 'mainPoster'", ImageView.class);
    target.favoriteButton = Utils.findRequiredViewAsType(source, R.id.favorite_button, "field 'favoriteButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    SeriesInfoFragment target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.seasonsListView = null;
    target.episodeListView = null;
    target.seriesInfo = null;
    target.seriesDescription = null;
    target.backgroundImageView = null;
    target.mainPoster = null;
    target.favoriteButton = null;
  }
}
