/*
 * Assigns the fragment's seven view fields from views found by id in the inflated layout, and
 * unbind sets them all back to null.
 */
package com.dallafen.iboapp.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallafen.iboapp.R;

public class MovieInfoFragment_ViewBinding implements Unbinder {
  private MovieInfoFragment target;

  /**
   * findRequiredViewAsType throws if a view id is missing or the view has the wrong type; the
   * quoted field name appears in that error.
   */
  public MovieInfoFragment_ViewBinding(MovieInfoFragment target, View source) {
    this.target = target;

    target.movieTitleTextView = Utils.findRequiredViewAsType(source, R.id.movie_title1, "field 'movieTitleTextView'", TextView.class);
    target.moviePoster = Utils.findRequiredViewAsType(source, R.id.movie_poster, "field 'moviePoster'", ImageView.class);
    target.movieBackground = Utils.findRequiredViewAsType(source, R.id.movie_background, "field 'movieBackground'", ImageView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.play_movie_button, "field 'playButton'", Button.class);
    target.favoriteButton = Utils.findRequiredViewAsType(source, R.id.addToFavoritesButton, "field 'favoriteButton'", Button.class);
    target.movieDetails = Utils.findRequiredViewAsType(source, R.id.movie_details, "field 'movieDetails'", TextView.class);
    target.movieDescription = Utils.findRequiredViewAsType(source, R.id.movie_synopsis, "field 'movieDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    MovieInfoFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released before its fields are cleared, so the binding no longer holds the
    // fragment.
    this.target = null;

    target.movieTitleTextView = null;
    target.moviePoster = null;
    target.movieBackground = null;
    target.playButton = null;
    target.favoriteButton = null;
    target.movieDetails = null;
    target.movieDescription = null;
  }
}
